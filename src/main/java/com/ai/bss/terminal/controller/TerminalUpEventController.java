/*
 * Serves /dmp/terminalEvent endpoints for storing events reported by terminals and paging through
 * their parsed results. Saving delegates to TerminalEventUploadService and answers with the saved
 * event itself rather than a ResponseResult wrapper. The paged query builds a 0-based PageInfo and
 * returns whatever ResponseResult TerminalUpEventService produces.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.service.TerminalEventUploadService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.service.TerminalUpEventService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dmp/terminalEvent")
public class TerminalUpEventController {

    /**
     * Rows per page when the request leaves pageSize out.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    
    @Autowired
    TerminalEventUploadService terminalEventUploadService;
    
    @Autowired
    TerminalService terminalService;
    
    @Autowired
    TerminalUpEventService terminalUpEventService;

    /**
     * 保存终端上报事件
     *
     * @param terminalEvent
     */
    @ResponseBody
    @RequestMapping(value = "/saveTerminalEvent", method = RequestMethod.POST)
    public TerminalEvent saveTerminalEvent(@RequestBody TerminalEvent terminalEvent) {
        // The service's result, not the request object, is returned, so any values the save
        // assigns appear in the response. Exceptions are not caught.
        terminalEvent = terminalEventUploadService.saveTerminalEvent(terminalEvent);
        return terminalEvent;
    }

    /**
     * 查询事件上报报文解析结果
     *
     * @param requestParams
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalEventParseForPage", method = RequestMethod.POST)
    public ResponseResult findTerminalEventParseForPage(@RequestBody RequestParams<TerminalEventDto> requestParams) {
        final TerminalEventDto terminalEventDto = requestParams.getBusinessParams();
        // Client pages start at 1, so page 1 becomes PageInfo page 0. Missing values give page 0
        // and DEFAULT_PAGE_SIZE.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        return terminalUpEventService.findTerminalEventParseForPage(terminalEventDto, page);
    }

}
