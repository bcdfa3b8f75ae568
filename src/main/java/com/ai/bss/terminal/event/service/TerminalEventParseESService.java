/*
 * Contract for parsed data in the ES store. It saves data points, either typed or as a JSONObject,
 * along with their parse results and indicator documents. It queries data points by detail, newest
 * per device, page or event, and queries indicators by resource and task instance.
 */
package com.ai.bss.terminal.event.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface TerminalEventParseESService {

    void saveTerminalEventDataParseForES(TerminalDataPoint terminalDataPoint);

    /**
     * 保存数据点文档（数据点属性及解析参数）
     */
    void saveTerminalEventDataParseForES(JSONObject dataPoint);

    /**
     * 记录数据点的解析结果（字符串/数值参数JSON）
     */
    void saveParseTargeValue(JSONObject beanMap, String parseStringJson, String parseNumberJson);

    /**
     * Saves one indicator document; findEventTargetForEs reads these back by resourceId and
     * taskInstanceId.
     */
    void saveTerminalEventTargetForES(JSONObject target);

    /**
     * 按 resourceId、taskInstanceId 查询指标文档，最新在前
     */
    ResponseResult findEventTargetForEs(JSONObject eventTarget);

    ResponseResult findTerminalDataPointESDetail(TerminalDataPointDto terminalDataPointDto);

    /**
     * Returns a bare JSONArray rather than a ResponseResult, like the matching method of
     * TerminalEventESService.
     */
    JSONArray findTerminalEventDataParseInResourceIdsLastData(TerminalDataPointDto terminalDataPointDto);

    ResponseResult findTerminalEventDataParseES(TerminalDataPointDto terminalDataPointDto, PageInfo pageInfo);

    /**
     * 事件对应的解析数据
     */
    ResponseResult findTerminalDataStreamResolveDetail(TerminalEvent terminalEvent);
}
