// Stand-in for the platform framework library (com.ai.ipu.script.rule): a script rule with its name, input parameters and script.
package com.ai.ipu.script.rule.entity;

import lombok.Data;

import java.util.List;

/**
 * 脚本规则
 */
@Data
public class RuleEntity {
    private String name;
    private List<InputParam> inputParams;
    private String script;
}
