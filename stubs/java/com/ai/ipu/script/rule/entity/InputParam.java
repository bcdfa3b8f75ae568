// Stand-in for the platform framework library (com.ai.ipu.script.rule): common supertype of a rule's input parameters.
package com.ai.ipu.script.rule.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 规则输入参数
 */
@Getter
@Setter
public abstract class InputParam {
    private String name;
}
