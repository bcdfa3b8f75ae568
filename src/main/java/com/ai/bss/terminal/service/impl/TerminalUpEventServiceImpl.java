/*
 * Answers terminal up-event queries by handing them to two search services. The parsed-data page
 * query first copies the event filter into a TerminalDataPointDto for TerminalEventParseESService.
 * The raw event query goes to TerminalEventESService, and its total and result are repacked into a
 * JSON object. The two methods share only the injected services and need no call order.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.service.TerminalUpEventService;
import com.alibaba.fastjson.JSONObject;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalUpEventServiceImpl implements TerminalUpEventService {

    @Autowired
    TerminalEventESService terminalEventESService;

    @Autowired
    TerminalEventParseESService terminalEventParseESService;

    @Override
    public ResponseResult findTerminalEventParseForPage(TerminalEventDto terminalEventDto, PageInfo pageInfo) {
        TerminalDataPointDto terminalDataPointDto = new TerminalDataPointDto();
        // A null filter still runs the query, with an empty TerminalDataPointDto.
        if (terminalEventDto != null) {
            // Joins the single id and the id list with commas, dropping null or empty ones: "a"
            // and "b,c" give "a,b,c", and when both are empty the result is an empty string.
            terminalDataPointDto.setResourceId(Stream.of(terminalEventDto.getResourceId(), terminalEventDto.getResourceIds())
                .filter(StringUtils::isNotEmpty).collect(Collectors.joining(",")));
            terminalDataPointDto.setStartTime(terminalEventDto.getStartTime());
            terminalDataPointDto.setEndTime(terminalEventDto.getEndTime());
        }
        return terminalEventParseESService.findTerminalEventDataParseES(terminalDataPointDto, pageInfo);
    }

    @Override
    public JSONObject findTerminalEventData(TerminalEventDto terminalEventDto, PageInfo pageInfo) {
        ResponseResult events = terminalEventESService.findTerminalEventES(terminalEventDto, pageInfo);
        JSONObject result = new JSONObject();
        // Only the total and the result are copied into the JSON object; nothing else from the
        // ResponseResult is kept.
        result.put("total", events.getTotal());
        result.put("list", events.getResult());
        return result;
    }
}
