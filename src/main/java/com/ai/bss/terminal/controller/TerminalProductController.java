/*
 * Serves the /dmp/terminal endpoints for terminal product definitions held as ResourceSpecDto:
 * paged and unpaged listing, lookup by spec id, export, deletion with an operation log entry, and
 * lookup of message-parsing metadata. Each handler unpacks the request, delegates to
 * TerminalProductService (or to TerminalProductExportService for export) and wraps the outcome in
 * a ResponseResult. Most handlers turn a thrown exception into an error result carrying its
 * message instead of letting it escape. The paged list converts the client's 1-based page number
 * to a 0-based PageInfo and reads the total back from that same object after the query.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.abc.metadata.model.AiMetaData;
import com.ai.bss.infrastructure.annotations.EnableExportException;
import com.ai.bss.infrastructure.annotations.EnableMethodBaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.terminal.dto.TerminalMessageParsingDto;
import com.ai.bss.terminal.service.TerminalProductExportService;
import com.ai.bss.terminal.service.TerminalProductService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dmp/terminal")
public class TerminalProductController {
	
    /**
     * Used only by the export handler, to record the failure's stack trace before it is turned
     * into an error result.
     */
    private static final Logger log = LoggerFactory.getLogger(TerminalProductController.class);

    @Autowired
    TerminalProductService terminalProductService;
    
    @Autowired
    TerminalProductExportService terminalProductExportService;
    
    @Autowired
    private LogInfoUtil logInfoUtil;

    /**
     * 查询终端定义列表
     * @param requestParams
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalProductList", method = RequestMethod.POST)
    public ResponseResult findResourceSpecBySpecIdOrName(@RequestBody RequestParams<ResourceSpecDto> requestParams) {

        // Client page numbers start at 1 while PageInfo is built 0-based, so page 3 becomes 2. A
        // missing page number selects page 0, and a missing size falls back to 10 rows.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();

        // The same PageInfo instance goes to the service and its total is read back below, so the
        // count reported to the client is whatever the query left on this object.
        PageInfo page = new PageInfo(pageNumber, pageSize);
        ResourceSpecDto resourceSpecDto = requestParams.getBusinessParams();
        List<ResourceSpecDto> resourceSpecDtos;
        try {
            resourceSpecDtos = terminalProductService.findResourceSpecBySpecIdOrName(resourceSpecDto, page);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(page.getTotalNumber(), resourceSpecDtos);
    }
    
	@ResponseBody
	@EnableExportException
	@RequestMapping(value = "/exportTerminalProductList", method = RequestMethod.GET)
	public ResponseResult exportTerminalProductList(
            @RequestParam(required=false) String specName,
			HttpServletResponse response) {
		try {
			// The export writes its output straight into the servlet response. The ResponseResult
			// returned afterwards only reports whether the export threw.
			terminalProductExportService.exportTerminalProductList(specName, response);
			return ResponseResult.sucess();
		} catch (Exception ex) {
			log.error("exportCardAllInfo error: ", ex);
			return ResponseResult.error(ex.getMessage());
		}
	}

    /**
     * 查询终端定义
     * @param resourceSpecDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalProduct", method = RequestMethod.POST)
    public ResponseResult findTerminalProduct(@RequestBody ResourceSpecDto resourceSpecDto) {
        ResourceSpecDto resourceSpecDto1 = new ResourceSpecDto();
        try {
            // Only the spec id from the request body is used for the lookup; other fields are
            // ignored.
            resourceSpecDto1 = terminalProductService.findResourceSpec(resourceSpecDto.getSpecId());
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(resourceSpecDto1);
    }

    /**
     * 查询终端定义列表不分页
     * @param resourceSpecDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalProductListNotPage", method = RequestMethod.POST)
    public ResponseResult findTerminalProductListNotPage(@RequestBody ResourceSpecDto resourceSpecDto) {
        List<ResourceSpecDto> resourceSpecDtoList = new ArrayList<>();
        try {
            // Only specName is taken from the body to filter the unpaged list.
            resourceSpecDtoList = terminalProductService.findResourceSpecAllNotPage(resourceSpecDto.getSpecName());
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(resourceSpecDtoList);
    }


    /***
     * 删除终端定义，并记录操作日志
     * @param resourceSpecDto
     * @return
     */
    @ResponseBody
    @PostMapping("/deleteResourceSpec")
    public ResponseResult deleteResourceSpec(@RequestBody ResourceSpecDto resourceSpecDto) {
        // The operation log is written after the delete attempt in both outcomes. It is written as
        // ERROR when the service throws and as NORMAL otherwise, each time with the request DTO as
        // the logged payload.
        try {
            terminalProductService.deleteResourceSpec(resourceSpecDto);
        } catch (BaseException e) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "产品删除", resourceSpecDto);
            return ResponseResult.error(e.getMessage());
        }
        logInfoUtil.insertLog(LogInfoState.NORMAL, "产品删除", resourceSpecDto);
        return ResponseResult.sucess();
    }

    @EnableMethodBaseException
    @ResponseBody
    @PostMapping("/findTerminalMessageParsing")
    public ResponseResult findTerminalMessageParsing(@RequestBody TerminalMessageParsingDto terminalMessageParsingDto) {
        // Nothing is caught here, so whatever the service throws leaves this method. Otherwise the
        // returned metadata object becomes the success payload.
        AiMetaData aiMetaData = terminalProductService.findTerminalMessageParsing(terminalMessageParsingDto);
        return ResponseResult.sucess(aiMetaData);
    }


}
