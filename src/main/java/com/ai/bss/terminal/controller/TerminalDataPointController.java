/*
 * Exposes HTTP endpoints under /dmp/terminalDataPoint. Most handlers log the incoming request body
 * at debug level and hand it to TerminalDataPointService. The POST data-point lookup goes instead
 * to TerminalEventParseESService. Handlers keep no state of their own; each call is a single
 * delegation whose result becomes the response body.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.TerminalCharDto;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.service.TerminalDataPointService;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dmp/terminalDataPoint")
public class TerminalDataPointController {

    private static final Logger  log = LoggerFactory.getLogger(TerminalDataPointController.class);

    @Autowired
    TerminalDataPointService terminalDataPointService;

    @Autowired
    TerminalEventParseESService terminalEventParseESService;

    @ResponseBody
    @RequestMapping(value="/findTerminalDataPoint", method=RequestMethod.GET)
    public ResponseResult findTerminalDataPoint(@RequestParam(required = false) Long customerId) {
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value="/saveTerminalDataPoint", method=RequestMethod.POST)
    public TerminalDataPoint saveTerminalDataPoint(@RequestBody TerminalDataPoint terminalDataPoint) {
        // The whole entity is serialized to JSON only for this log message. Spring requires a
        // @RequestBody by default, so terminalDataPoint is not null when this line runs.
        log.debug("saveTerminalDataPoint==================="+terminalDataPoint.toJSONString());
        // Returns the service's TerminalDataPoint directly rather than a ResponseResult, so the
        // caller receives the entity the service returned.
        return terminalDataPointService.saveTerminalDataPoint(terminalDataPoint);

    }

    @ResponseBody
    @RequestMapping(value="/findTargetValue", method=RequestMethod.POST)
    public List<TerminalCharDto> findTargetValue(@RequestBody TerminalCharDto terminalCharDto) {
        log.debug("findTargetValue==================="+terminalCharDto.toJSONString());
        // Like the save handler above, this returns the service's list bare instead of wrapping it
        // in a ResponseResult.
        return terminalDataPointService.findTargetValue(terminalCharDto);

    }

    @ResponseBody
    @RequestMapping(value="/saveTargetValue", method=RequestMethod.POST)
    public ResponseResult saveTargetValue(@RequestBody List<TerminalCharDto> terminalCharDto) {
        // A List has no toJSONString method of its own, so fastjson's static
        // JSONObject.toJSONString serializes it for the log.
        log.debug("saveTargetValue==================="+JSONObject.toJSONString(terminalCharDto));
        terminalDataPointService.saveTargetValue(terminalCharDto);
        // Success is reported only once the service call returns; an exception from
        // saveTargetValue propagates out of the handler instead.
        return ResponseResult.sucess();
    }

    /**
     * Shares the /findTerminalDataPoint path with the GET handler above. Spring tells them apart
     * by HTTP method, so this overload receives only POST requests with a JSON body.
     */
    @ResponseBody
    @RequestMapping(value="/findTerminalDataPoint", method=RequestMethod.POST)
    public ResponseResult findTerminalDataPoint(@RequestBody TerminalDataPointDto terminalDataPointDto) {
        return terminalEventParseESService.findTerminalDataPointESDetail(terminalDataPointDto);
    }

}
