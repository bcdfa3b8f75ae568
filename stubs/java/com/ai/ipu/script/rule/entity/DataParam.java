// Stand-in for the platform framework library (com.ai.ipu.script.rule): a rule input bound to a data value expression.
package com.ai.ipu.script.rule.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据参数
 */
@Getter
@Setter
public class DataParam extends InputParam {
    private String value;
}
