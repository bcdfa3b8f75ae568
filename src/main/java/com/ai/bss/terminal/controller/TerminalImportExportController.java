/*
 * Handles bulk terminal data under /dmp/terminal. A multipart upload is imported through
 * TerminalImportService. Several GET endpoints build a TerminalDto from optional query parameters
 * and have TerminalExportService write either an export or a template into the servlet response.
 * Each export handler copies its filters into the DTO, converts the customerIds string to a Long
 * array with CommonUtils, and returns a success result once the service call has returned.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.business.importlog.model.ImportLog;
import com.ai.bss.infrastructure.annotations.EnableExportException;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.service.TerminalExportService;
import com.ai.bss.terminal.service.TerminalImportService;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/dmp/terminal")
public class TerminalImportExportController {

    private static final Logger log = LoggerFactory.getLogger(TerminalImportExportController.class);

    @Autowired
    private TerminalImportService terminalImportService;

    @Autowired
    private TerminalExportService terminalExportService;

    @RequestMapping(value = "/importTerminalInfo", method = RequestMethod.POST)
    public ResponseResult importTerminalInfo(@RequestParam("file") MultipartFile file) {
        // Stays null only when the import throws, and in that case the method returns before
        // reading it.
        ImportLog importLog = null;
        try {
            importLog = terminalImportService.importTerminalInfo(file);
        } catch (Exception ex) {
            log.error("importTerminalInfo error: ", ex);
            return ResponseResult.error(ex.getMessage());
        }
        return ResponseResult.sucess(importLog);
    }


    /**
     * Every query parameter is optional, so each filter left out of the request reaches the DTO as
     * null.
     */
    @EnableExportException
    @RequestMapping(value = "/downloadTerminalAllInfo", method = RequestMethod.GET)
    public ResponseResult downloadTerminalAllInfo(@RequestParam(required = false) Long mgmtState,
                                                  @RequestParam(required = false) String resourceState,
                                                  @RequestParam(required = false) String customerIds,
                                                  @RequestParam(required = false) String resourceIdOrNa,
                                                  @RequestParam(required = false) Long specId,
                                                  HttpServletResponse response) {
        TerminalDto terminalDto = new TerminalDto();
        terminalDto.setResourceState(resourceState);
        terminalDto.setMgmtState(mgmtState);
        terminalDto.setResourceIdOrNa(resourceIdOrNa);
        terminalDto.setSpecId(specId);
        // Customer ids arrive as a single string, while the DTO takes them as a Long array, so
        // they are converted here before being set.
        Long[] cids = CommonUtils.stringToLongArr(customerIds);
        terminalDto.setCustomerIdList(cids);
        // The service writes the export into response. The ResponseResult below is returned only
        // after that call completes without throwing.
        terminalExportService.downloadTerminalAllInfo(terminalDto, response);
        return ResponseResult.sucess();
    }

    @EnableExportException
    @RequestMapping(value = "/downloadBindingCardAndTerminalAllInfo", method = RequestMethod.GET)
    public ResponseResult downloadBindingCardAndTerminalAllInfo(@RequestParam(required = false) String startTime,
                                                                @RequestParam(required = false) String endTime,
                                                                @RequestParam(required = false) String customerIds,
                                                                @RequestParam(required = false) String resourceIdOrNa,
                                                                HttpServletResponse response) {
        // This export filters by a time window and by customer and resource text rather than by
        // spec and state. startTime and endTime are passed on as unparsed strings.
        TerminalDto terminalDto = new TerminalDto();
        terminalDto.setStartTime(startTime);
        terminalDto.setEndTime(endTime);
        terminalDto.setResourceIdOrNa(resourceIdOrNa);
        Long[] cids = CommonUtils.stringToLongArr(customerIds);
        terminalDto.setCustomerIdList(cids);
        terminalExportService.downloadBindingCardAndTerminalAllInfo(terminalDto, response);
        return ResponseResult.sucess();
    }

    @EnableExportException
    @RequestMapping(value = "/downloadTerminalDetails", method = RequestMethod.GET)
    public ResponseResult downloadTerminalDetails(@RequestParam(required = false) Long specId,
                                                  @RequestParam(required = false) Long mgmtState,
                                                  @RequestParam(required = false) String resourceState,
                                                  @RequestParam(required = false) String customerIds,
                                                  @RequestParam(required = false) String resourceIdOrNa,
                                                  HttpServletResponse response) {
        // Takes the same filters as downloadTerminalAllInfo, though in a different parameter
        // order, but calls the details export.
        TerminalDto terminalDto = new TerminalDto();
        terminalDto.setResourceState(resourceState);
        terminalDto.setResourceIdOrNa(resourceIdOrNa);
        terminalDto.setMgmtState(mgmtState);
        terminalDto.setSpecId(specId);
        Long[] cids = CommonUtils.stringToLongArr(customerIds);
        terminalDto.setCustomerIdList(cids);
        // Which export gets written is decided only by this service method; the DTO is filled the
        // same way as in downloadTerminalAllInfo.
        terminalExportService.downloadTerminalDetails(terminalDto, response);
        return ResponseResult.sucess();

    }

    @RequestMapping(value = "/downloadTemplate", method = RequestMethod.GET)
    public ResponseResult downloadTemplate(HttpServletResponse response) {
        // Takes no filters. The service writes the template directly into response.
        terminalExportService.downloadTemplate(response);
        return ResponseResult.sucess();
    }
}
