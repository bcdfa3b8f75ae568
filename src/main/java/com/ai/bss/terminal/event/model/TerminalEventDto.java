/*
 * Criteria for event queries: one id, a comma-separated id String, a topic and a time window;
 * EventQueryUtils.splitIds can merge resourceId and resourceIds into one list.
 */
package com.ai.bss.terminal.event.model;

import lombok.Data;

/** 设备事件查询条件 */
@Data
public class TerminalEventDto {

    private String resourceId;

    /** 逗号分隔的设备ID */
    private String resourceIds;

    private String messageTopic;

    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;

    /** yyyy-MM-dd HH:mm:ss */
    private String endTime;
}
