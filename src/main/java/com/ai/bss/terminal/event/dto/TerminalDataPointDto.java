/*
 * Criteria for data point queries by device, spec, event spec, message type and time window; every
 * field is a String, the ids included.
 */
package com.ai.bss.terminal.event.dto;

import lombok.Data;

/** 数据点查询条件 */
@Data
public class TerminalDataPointDto {

    /** 设备ID，可逗号分隔多个 */
    private String resourceId;

    private String resourceSpecId;

    private String eventSpecId;

    private String messageTypeId;

    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;

    /** yyyy-MM-dd HH:mm:ss */
    private String endTime;
}
