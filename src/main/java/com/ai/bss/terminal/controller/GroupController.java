/*
 * Exposes the group HTTP endpoints under /dmp/group, each handing its request body or parameter to
 * one of three injected services and wrapping the result in a ResponseResult. Group create,
 * modify, delete and single lookup catch any exception, log it and return an error result with its
 * message; the listing and relation endpoints let exceptions propagate to Spring. Paged endpoints
 * share one pattern: build a PageInfo from the client's one-based page number, pass it to the
 * service, then report the total read back from that same PageInfo.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.CreateTerminalGroupRelaDto;
import com.ai.bss.terminal.dto.GroupDto;
import com.ai.bss.terminal.dto.ResourceFromGroupDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalGroupRelaDto;
import com.ai.bss.terminal.dto.TerminalGroupRespDto;
import com.ai.bss.terminal.model.Group;
import com.ai.bss.terminal.service.GroupService;
import com.ai.bss.terminal.service.TerminalGroupRelaService;
import com.ai.bss.terminal.service.TerminalService;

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
@RequestMapping(value = "/dmp/group")
public class GroupController {

    /**
     * Used only by the four handlers with try/catch blocks, to log failures with their stack
     * traces.
     */
    private static final Logger log = LoggerFactory.getLogger(GroupController.class);

    @Autowired
    GroupService groupService;

    @Autowired
    TerminalGroupRelaService terminalGroupRelaService;

    @Autowired
    TerminalService terminalService;

    /**
    * @Description 获取所有分组的平行列表
    * @Title findAllGroupList
    * @return com.ai.bss.infrastructure.protocol.ResponseResult
    */
    @ResponseBody
    @RequestMapping(value = "/findAllGroupList", method = RequestMethod.GET)
    public ResponseResult findAllGroupList() {
        // Returns groups as one flat list with no paging, unlike findGroupsByUpGroupId which
        // pages.
        List<GroupDto> list = groupService.findAllGroupList();
        return ResponseResult.sucess(list);
    }


    /**
    * @Description 获取所有分组的树形列表
    * @Title findAllGroupTree
    * @return com.ai.bss.infrastructure.protocol.ResponseResult
    */
    @ResponseBody
    @RequestMapping(value = "/findAllGroupTree", method = RequestMethod.GET)
    public ResponseResult findAllGroupTree() {
        // The nesting is built by the service; the controller only wraps the list.
        List<GroupDto> list = groupService.findAllGroupTree();
        return ResponseResult.sucess(list);
    }

    /**
    * @Description create Group
    * @Title createGroup
    * @param groupDto
    * @return com.ai.bss.infrastructure.protocol.ResponseResult
    */
    @ResponseBody
    @RequestMapping(value = "/createGroup", method = RequestMethod.POST)
    public ResponseResult createGroup(@RequestBody GroupDto groupDto) {
        try{
            Group group=groupService.createGroup(groupDto);
            // The Group returned by the service is sent back rather than the incoming DTO.
            return ResponseResult.sucess(group);
        }catch (Exception e){
            log.error("创建分组失败", e);
            // e.getMessage() can be null for some exceptions, in which case the error result
            // carries no message text; the full stack trace is only in the log.
            return ResponseResult.error(e.getMessage());
        }
    }

    /**
     * @Description update Group 修改分组
     * @Title modifyGroup
     * @param groupDto
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/modifyGroup", method = RequestMethod.POST)
    public ResponseResult modifyGroup(@RequestBody GroupDto groupDto) {
        try{
            Group group=groupService.updateGroup(groupDto);
            return ResponseResult.sucess(group);
        }catch (Exception e){
            log.error("修改分组失败", e);
            return ResponseResult.error(e.getMessage());
        }
    }

    /**
     * @Description delete Group
     * @Title deleteGroup
     * @param groupDto
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/deleteGroup", method = RequestMethod.POST)
    public ResponseResult deleteGroup(@RequestBody GroupDto groupDto) {
        try{
            // Only the id is taken from the body; other GroupDto fields are ignored here.
            groupService.deleteGroup(groupDto.getGroupId());
            return ResponseResult.sucess();
        }catch (Exception e){
            log.error("删除分组失败", e);
            return ResponseResult.error(e.getMessage());
        }
    }

    /**
     * @Description find Group
     * @Title findGroupInfoById
     * @param groupId
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/findGroupInfoById", method = RequestMethod.GET)
    public ResponseResult findGroupInfoById(@RequestParam Long groupId) {
        // Any exception from the lookup is caught, logged and returned as an error result, as in
        // createGroup.
        try{
            GroupDto group=groupService.queryGroupInfoById(groupId);
            return ResponseResult.sucess(group);
        }catch (Exception e){
            log.error("查询单个分组失败", e);
            return ResponseResult.error(e.getMessage());
        }
    }


    /**
    * @Description find groups by group Id 根据单个分组的ID来获取其下的直接子分组列表
    * @Title findGroupsByUpGroupId
    * @param requestParams
    * @return com.ai.bss.infrastructure.protocol.ResponseResult
    */
    @ResponseBody
    @RequestMapping(value = "/findGroupsByUpGroupId", method = RequestMethod.POST)
    public ResponseResult findGroupsByUpGroupId(@RequestBody RequestParams<GroupDto> requestParams ) {
        // Clients send a one-based page number, converted here to zero-based: page 3 becomes 2, a
        // missing page becomes 0, and a client-sent 0 becomes -1 and is passed on as is; a missing
        // size defaults to 10.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        List<Group> list = groupService.queryGroupByUpGroupId(requestParams.getBusinessParams(),page);
        // The total is read after the query from the same PageInfo the service received, so any
        // count the service stored there is what the client sees; reading it before the call would
        // give only the constructor's state.
        return ResponseResult.sucess(page.getTotalNumber(), list);
    }


    /**
    * @Description add relation 为设备创建分组关系
    * @Title addTerminalGroupRela
    * @param terminalGroupRelation
    * @return com.ai.bss.infrastructure.protocol.ResponseResult
    */
    @ResponseBody
    @RequestMapping(value = "/addTerminalGroupRela",method = RequestMethod.POST)
    public ResponseResult addTerminalGroupRela(@RequestBody CreateTerminalGroupRelaDto terminalGroupRelation){
        // No try/catch here, so a failure in the service propagates to Spring's error handling
        // instead of producing a ResponseResult.error.
        terminalGroupRelaService.createTerminalGroupRelation(terminalGroupRelation);
        return ResponseResult.sucess();
    }


    /**
    * @Description delete relation 删除设备的分组关系
    * @Title deleteTerminalGroupRela
    * @param terminalGroupRelaDto
    * @return com.ai.bss.infrastructure.protocol.ResponseResult
    */
    @ResponseBody
    @RequestMapping(value = "/deleteTerminalGroupRela",method = RequestMethod.POST)
    public ResponseResult deleteTerminalGroupRela(@RequestBody TerminalGroupRelaDto terminalGroupRelaDto){
        // Only terminalGroupId from the body is passed to the service; other fields of the DTO are
        // ignored.
        terminalGroupRelaService.deleteTerminalGroupRelation(terminalGroupRelaDto.getTerminalGroupId());
        return ResponseResult.sucess();
    }
    

    /**
     * @Description find terminal-group relation 根据端组获取设备列表
     * @Title findTerminalGroupRelations
     * @param requestParams
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalGroupRelations", method = RequestMethod.POST)
    public ResponseResult findTerminalGroupRelations(@RequestBody RequestParams<TerminalGroupRelaDto> requestParams ) {
        // Same paging conversion and total read-back as findGroupsByUpGroupId.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        List<TerminalGroupRespDto> list = terminalGroupRelaService.queryTerminalGroupRelation(requestParams.getBusinessParams(),page);
        return ResponseResult.sucess(page.getTotalNumber(), list);
    }


    /**
     * @Description find terminal-group leaf relation  通过分组获取设备列表,含自身
     * @Title findTerminalByGroup
     * @param requestParams
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalByGroup",method = RequestMethod.POST)
    public ResponseResult findTerminalByGroup(@RequestBody RequestParams<TerminalGroupRelaDto> requestParams){
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        List<ResourceFromGroupDto> list = terminalGroupRelaService.findTerminalByGroup(requestParams.getBusinessParams(),page);
        return ResponseResult.sucess(page.getTotalNumber(), list);
    }


    /**
     * @Description find terminal List 根据条件获取设备列表，用于设备与分组中间的筛选
     * @Title findTerminalByAddList
     * @param terminalDto
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalByAddList",method = RequestMethod.POST)
    public ResponseResult findTerminalByAddList(@RequestBody RequestParams<TerminalDto> terminalDto){
        // The paging values come from the wrapper named terminalDto, while the filter passed on is
        // its business params, a TerminalDto.
        int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
        int pageSize = terminalDto.getPageSize() == null ? 10 : terminalDto.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        List<TerminalDto> terminalList = terminalService.findTerminalByAddList(terminalDto.getBusinessParams(),page);
        return ResponseResult.sucess(page.getTotalNumber(), terminalList);
    }

}
