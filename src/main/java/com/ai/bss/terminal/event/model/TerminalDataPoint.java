/*
 * A parsed data point from a device report, in the form saveTerminalEventDataParseForES accepts.
 * It holds identity and spec fields, the parsed values split into a Double map and a String map,
 * and eventTime both as a Timestamp and as text. toJSONString serializes the whole point with
 * fastjson, which leaves out null fields by default.
 */
package com.ai.bss.terminal.event.model;

import java.sql.Timestamp;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import lombok.Data;

/** 设备上报数据点（解析结果） */
@Data
public class TerminalDataPoint {

    private Timestamp eventTime;

    private String eventTimeStr;

    private String resourceId;

    private String resourceName;

    private String terminalEventId;

    private String dataPointId;

    private String messageTopic;

    private String eventSpecId;

    private String eventSpecName;

    private String assetModelId;

    private String assetName;

    private String assetId;

    private String resourceSpecId;

    private String specName;

    private String eventTypeName;

    private String messageTypeId;

    private Map<String, Double> parseNumberParamMap;

    private Map<String, String> parseStringParamMap;

    public String toJSONString() {
        return JSON.toJSONString(this);
    }
}
