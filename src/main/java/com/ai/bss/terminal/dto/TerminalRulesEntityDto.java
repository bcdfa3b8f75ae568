/*
 * Pairs a terminal id with its rule script text.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 终端规则实体(规则脚本) **/
@Data
public class TerminalRulesEntityDto {
    private String resourceId;
    private String ruleContent;
}
