/*
 * Serves /dmp/terminal endpoints for terminal relation records: lookup by relation id, save,
 * delete by relation or by resource, paged listing, and a device topology query. Each handler
 * forwards its body or parameter to TerminalRelationService. Most wrap the result in a
 * ResponseResult themselves and convert BaseException (or, for topology, any exception) into an
 * error result. The paged listing instead returns the service's ResponseResult as is, and the id
 * lookup lets exceptions propagate.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.TerminalRelationDto;
import com.ai.bss.terminal.dto.TopologicalRelationDto;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.service.TerminalRelationService;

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
@RequestMapping("/dmp/terminal")
public class TerminalRelationController {
	
	private static final Logger log = LoggerFactory.getLogger(TerminalRelationController.class);
	
	/**
	 * Row count used when a paged request omits pageSize.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
		
	@Autowired
	TerminalRelationService terminalRelationService;
			
			
    /**
     * 根据ID查询关联关系
     * @param terminalRelationDto
     */
    @ResponseBody
    @RequestMapping(value="/findTerminalRelationById", method = RequestMethod.POST)
    public ResponseResult findTerminalRelation(@RequestBody TerminalRelationDto  terminalRelationDto) {    	    	
    	// Exceptions from the lookup are not caught here. The parameter is reused to hold the
    	// service's result, which becomes the success payload.
    	terminalRelationDto=terminalRelationService.findTerminalRelationByTerminalRelationId(terminalRelationDto);			
    	return ResponseResult.sucess(terminalRelationDto);
    	
    	}
 

    
	/**
     * 新增关联关系
     * @param terminalRelation
     */
    @ResponseBody
    @RequestMapping(value="/saveTerminalRelation", method = RequestMethod.POST)
    public ResponseResult saveTerminalRelation(@RequestBody(required = false) TerminalRelation terminalRelation) {
    	// The body is optional, so a request without one passes null to the service. Only
    	// BaseException is converted to an error result.
    	try {
    		terminalRelationService.saveTerminalRelation(terminalRelation);
    	}catch (BaseException e) {
    		return ResponseResult.error(e.getMessage());
    	}

    	return ResponseResult.sucess();
    }
    
	/**
     * 删除关联关系
     * @param terminalRelationDto
     */
    @ResponseBody
    @RequestMapping(value="/deleteTerminalRelation", method = RequestMethod.POST)
    public ResponseResult deleteTerminal(@RequestBody(required = false) TerminalRelationDto terminalRelationDto) {
    	
    	try {    		
    	// Success is returned from inside the try, so it is reached only when the delete did not
    	// throw.
    	terminalRelationService.deleteTerminalRelation(terminalRelationDto);
    	return ResponseResult.sucess();
    	}catch (BaseException e) {
    		return ResponseResult.error(e.getMessage());
    	}
    	
    }
    
	/**
     * 根据ResourceId删除关联关系
     * @param terminalRelation
     */
    @ResponseBody
    @RequestMapping(value="/deleteTerminalRelationByResourceId", method = RequestMethod.POST)
    public ResponseResult deleteTerminalRelationByResourceId(@RequestBody(required = false) TerminalRelation terminalRelation) {
    	try {
    	// The whole body is handed to the service, and it may be null because the body is
    	// optional.
    	terminalRelationService.deleteTerminalRelationByResourceId(terminalRelation);
    	return ResponseResult.sucess();
    	}catch (BaseException e) {
    		return ResponseResult.error(e.getMessage());
    	}
    	
    }
    
	/**
     * 通过分页及其他条件查询TerminalRelation
     * @param requestParams
     */
   @ResponseBody
   @RequestMapping(value = "/findTerminalRelationListForPage",method = RequestMethod.POST)
   public ResponseResult findTerminalRelationListForPage(@RequestBody RequestParams<TerminalRelationDto> requestParams) {
       
       // Client page numbers start at 1: page 1 maps to PageInfo page 0. Missing values give page
       // 0 and DEFAULT_PAGE_SIZE rows.
       int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
       int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();

       PageInfo page = new PageInfo(pageNumber, pageSize);
	   
       // The service's ResponseResult is returned unchanged, so the response shape, including any
       // paging total, is decided there.
       return terminalRelationService.findTerminalRelationList(requestParams.getBusinessParams(), page);
   }

   /**
	 * 根据设备Id获取拓扑信息
	 * @param deviceId 设备Id
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/getDeviceTopologicalRelation", method = RequestMethod.GET)
	public ResponseResult getDeviceTopologicalRelation(@RequestParam(required = false) String deviceId) {
		// deviceId is optional and may be null. Any exception, checked or unchecked, is reported
		// as an error result with its message.
		try {
			TopologicalRelationDto topologicalRelationDto = terminalRelationService.getDeviceTopologicalRelation(deviceId);
			return ResponseResult.sucess(topologicalRelationDto);
		}catch (Exception e){
			return ResponseResult.error(e.getMessage());
		}
	}
}
