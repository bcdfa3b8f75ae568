// Stand-in for the platform framework library (com.ai.ipu.script.rule): a rule input bound to an object of a given type and class.
package com.ai.ipu.script.rule.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 对象参数
 */
@Getter
@Setter
public class ObjectParam extends InputParam {
    private String type;
    private String clazz;
}
