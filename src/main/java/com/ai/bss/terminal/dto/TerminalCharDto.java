/*
 * One terminal's indicator texts for a task instance and event time; the fields match
 * TerminalEventTarget's apart from its id and saveTime.
 */
package com.ai.bss.terminal.dto;

import com.alibaba.fastjson.JSON;

import lombok.Data;

/** 终端指标值(静态、测量、计算属性) **/
@Data
public class TerminalCharDto {
    private String resourceId;
    private String taskInstanceId;
    private String eventTime;
    private String staticTarget;
    private String measureTarget;
    private String calculateTarget;

    /**
     * fastjson serializes through the getters and by default leaves out null fields.
     */
    public String toJSONString() {
        return JSON.toJSONString(this);
    }
}
