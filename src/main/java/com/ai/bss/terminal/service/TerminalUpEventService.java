package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.alibaba.fastjson.JSONObject;

/**
 * Both queries are paged. The parse list returns a raw ResponseResult, and the comparison data
 * returns a fastjson JSONObject.
 */
public interface TerminalUpEventService {
    /**
     * 设备事件参数解析监控列表查询
     * @param terminalEventDto
     * @param pageInfo
     * @return ResponseResult<List>
     */
    ResponseResult findTerminalEventParseForPage(TerminalEventDto terminalEventDto, PageInfo pageInfo);

    /**
     * 设备事件对比参数列表查询
     * @param terminalEventDto
     * @param pageInfo
     * @return JSONObject
     */
    JSONObject findTerminalEventData(TerminalEventDto terminalEventDto, PageInfo pageInfo);
}
