/*
 * Terminal rule used as both criteria and result: the rule with its status code and display text,
 * the source terminal and topic, and a target terminal. The rule is carried both as ruleContent
 * and as ruleEntityXml, and createDate, startTime and endTime are Strings.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 终端规则 **/
@Data
public class TerminalRulesDto {
    private String resourceId;
    private String resourceIdOrNa;
    private String messageTopic;
    private Long messageSpecId;
    private String messageSpecName;
    private String targetResourceId;
    private String targetResourceName;
    private Long terminalRuleId;
    private String terminalRuleIds;
    private String terminalRuleName;
    private String ruleContent;
    private String ruleEntityXml;
    private String ruleStatus;
    private String ruleStatusDisplay;
    private String remarks;
    private String resourceName;
    private Long resourceSpecId;
    private String resourceSpecName;
    private String createDate;
    private String startTime;
    private String endTime;
}
