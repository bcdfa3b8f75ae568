/*
 * Serves, under /dmp/terminalEventInfluxDb, the same event endpoints as the /dmp/terminalEvent
 * controller, apart from the data-stream resolve query. It delegates to the same service types:
 * TerminalEventUploadService, TerminalEventESService and TerminalEventParseESService. Its
 * findTerminalEventES differs from the other controller's: it reads optional start and end time
 * strings, sends the paged query to TerminalEventESService, and returns a ResponseResult. Paging
 * converts a 1-based client page number to a 0-based PageInfo index and uses DEFAULT_PAGE_SIZE
 * when no size is given.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.service.TerminalEventUploadService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.service.TerminalUpEventService;
import com.alibaba.fastjson.JSONArray;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dmp/terminalEventInfluxDb")
public class TerminalEventInFluxDbController {

    /**
     * Fallback page size for any request whose pageSize is null.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    @Autowired
    TerminalEventUploadService terminalEventUploadService;

    @Autowired
    TerminalEventESService terminalEventESService;

    @Autowired
    TerminalEventParseESService terminalEventParseESService;
    @Autowired
    TerminalService terminalService;

    @Autowired
    TerminalUpEventService terminalUpEventService;

    @ResponseBody
    @RequestMapping(value="/saveTerminalEventES", method=RequestMethod.POST)
    public TerminalEvent saveTerminalEvent(@RequestBody TerminalEvent terminalEvent) {
        // The saved event returned by the upload service replaces the request object in the
        // response.
        terminalEvent = terminalEventUploadService.saveTerminalEventES(terminalEvent);
        return terminalEvent;
    }

    @ResponseBody
    @RequestMapping(value = "/findTerminalEventES", method = RequestMethod.POST)
    public ResponseResult findTerminalEventES(@RequestBody RequestParams<TerminalEventDto> requestParams) {
        // Both bounds stay null unless the matching time string is non-empty.
        Timestamp ts = null;
        Timestamp te = null;
        // The DTO is dereferenced just below, so a request without businessParams fails with a
        // NullPointerException instead of producing an error result.
        TerminalEventDto terminalEventDto = requestParams.getBusinessParams();
        // StringUtils.isEmpty treats null and an empty string alike, so either one skips parsing.
        // Any other text is handed to TimestampUtils to parse.
        if (!StringUtils.isEmpty(terminalEventDto.getStartTime())) {
            ts = TimestampUtils.dateTimeStringToTimestamp(terminalEventDto.getStartTime());
        }
        if (!StringUtils.isEmpty(terminalEventDto.getEndTime())) {
            te = TimestampUtils.dateTimeStringToTimestamp(terminalEventDto.getEndTime());
        }
        // Client page 1 becomes index 0. A null page number also maps to 0, and a sent 0 maps to
        // -1.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();
        PageInfo page = new  PageInfo(pageNumber,pageSize);
        // Only the DTO and the page reach the service; the query result comes back as the
        // service's ResponseResult.
        return terminalEventESService.findTerminalEventES(terminalEventDto,page);
    }

    @ResponseBody
    @RequestMapping(value="/findTerminalEventESDetail", method=RequestMethod.POST)
    public ResponseResult findTerminalEventESDetail(@RequestBody TerminalEventDto terminalEventDto) {
        return terminalEventESService.findTerminalEventESDetail(terminalEventDto);
    }

    @ResponseBody
    @RequestMapping(value="/findTerminalDataPointESDetail", method=RequestMethod.POST)
    public ResponseResult findTerminalDataPointESDetail(@RequestBody TerminalDataPointDto terminalDataPointDto) {
        return terminalEventParseESService.findTerminalDataPointESDetail(terminalDataPointDto);
    }
    @ResponseBody
    @RequestMapping(value="/findTerminalEventESInResourceIds", method=RequestMethod.POST)
    public ResponseResult findTerminalEventESInResourceIds(@RequestBody RequestParams<TerminalEventDto> requestParams) {
        TerminalEventDto terminalEventDto = requestParams.getBusinessParams();
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Same service and same page conversion as findTerminalEventES above, without the
        // time-string parsing.
        return terminalEventESService.findTerminalEventES(terminalEventDto, page);
    }
    @ResponseBody
    @RequestMapping(value="/findTerminalEventESInResourceIdsLatestRecord", method=RequestMethod.POST)
    public ResponseResult findTerminalEventESInResourceIdsLatestRecord(@RequestBody TerminalEventDto terminalEventDto) {
        // The latest-record array is wrapped in a success result. An empty array still yields
        // success.
        JSONArray terminalEventList = terminalEventESService.findTerminalEventESInResourceIdsLastData(terminalEventDto);
        return ResponseResult.sucess(terminalEventList);
    }

    //数据流最新一条记录
    @ResponseBody
    @RequestMapping(value="/findTerminalEventDataParseInResourceIdsLastData", method=RequestMethod.POST)
    public ResponseResult findTerminalEventDataParseInResourceIdsLastData(@RequestBody TerminalDataPointDto terminalDataPointDto) {
        JSONArray terminalEventList = terminalEventParseESService.findTerminalEventDataParseInResourceIdsLastData(terminalDataPointDto);
        // Parsed data-stream latest records are wrapped the same way, with no check on the array's
        // contents.
        return ResponseResult.sucess(terminalEventList);
    }

    @ResponseBody
    @RequestMapping(value="/findTerminalEventDataParseES", method=RequestMethod.POST)
    public ResponseResult findTerminalEventDataParseES(@RequestBody RequestParams<TerminalDataPointDto> requestParams) {
        TerminalDataPointDto terminalDataPointDto = requestParams.getBusinessParams();
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Pages over parsed data-stream records using the same 1-based to 0-based page conversion.
        return terminalEventParseESService.findTerminalEventDataParseES(terminalDataPointDto, page);
    }
}
