/*
 * Contract for device events in the ES store. It saves one event, pages through matches newest
 * first, and fetches the newest match. It also fetches each device's newest event, returned as a
 * bare JSONArray rather than a ResponseResult.
 */
package com.ai.bss.terminal.event.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.alibaba.fastjson.JSONArray;

public interface TerminalEventESService {

    TerminalEvent saveTerminalEventES(TerminalEvent terminalEvent);

    /**
     * 分页查询设备事件，按事件时间倒序
     */
    ResponseResult findTerminalEventES(TerminalEventDto terminalEventDto, PageInfo pageInfo);

    /**
     * 符合条件的最新一条事件
     */
    ResponseResult findTerminalEventESDetail(TerminalEventDto terminalEventDto);

    /**
     * 各设备最新一条事件
     */
    JSONArray findTerminalEventESInResourceIdsLastData(TerminalEventDto terminalEventDto);
}
