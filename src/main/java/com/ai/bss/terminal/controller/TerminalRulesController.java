/*
 * Serves /dmp/terminalRules endpoints that list, read, save, update, change the state of and
 * delete terminal rules, and answer a per-resource rules query. Each handler delegates to
 * TerminalRulesService and returns a ResponseResult. The reads by resource or rule id, save and
 * delete convert BaseException into an error result with its message. The paged list, both updates
 * and the resource query let exceptions propagate. The paged list builds a 0-based PageInfo from
 * the client's 1-based page number and reports the total read back from it.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.TerminalRulesDto;
import com.ai.bss.terminal.dto.TerminalRulesEntityDto;
import com.ai.bss.terminal.model.TerminalRules;
import com.ai.bss.terminal.service.TerminalRulesService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dmp/terminalRules")
public class TerminalRulesController {

    private static final Logger log = LoggerFactory.getLogger(TerminalRulesController.class);

    /**
     * Page size applied when the list request omits pageSize.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    @Autowired
    TerminalRulesService terminalRulesService;


    /**
     * 查询规则信息
     * @param terminalRulesDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalRulesList", method = RequestMethod.POST)
    public ResponseResult findTerminalRulesList(@RequestBody RequestParams<TerminalRulesDto> terminalRulesDto) {

        // Page numbers arrive 1-based, so pageNumber 2 with pageSize 20 becomes PageInfo(1, 20).
        // Null values give page 0 and DEFAULT_PAGE_SIZE.
        int pageNumber = terminalRulesDto.getPageNumber() == null ? 0 : terminalRulesDto.getPageNumber() - 1;
        int pageSize = terminalRulesDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalRulesDto.getPageSize();

        PageInfo page = new PageInfo(pageNumber, pageSize);
        // There is no exception handling, so service failures propagate. The reported total is
        // read back from the same PageInfo after the query.
        List<TerminalRulesDto> terminalRulesList = terminalRulesService.findByTerminalRulesList(terminalRulesDto.getBusinessParams(), page);
        return ResponseResult.sucess(page.getTotalNumber(),terminalRulesList);
    }

    /**
     * 根据资源ID查询规则信息
     * @param terminalRulesDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalRulesByResoureId", method = RequestMethod.POST)
    public ResponseResult findTerminalRulesByResoureId(@RequestBody TerminalRulesDto terminalRulesDto) {
        try {
            // Only the resourceId field of the body is used, and the payload is the list of
            // TerminalRules entities the service returns.
            List<TerminalRules> terminalRulesList = terminalRulesService.findTerminalRulesByResourceId(terminalRulesDto.getResourceId());
            return ResponseResult.sucess(terminalRulesList);
        }catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }


    /**
     * 根据规则ID查询规则信息
     * @param terminalRulesDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalRulesByTerminalRuleId", method = RequestMethod.POST)
    public ResponseResult findTerminalRulesByTerminalRuleId(@RequestBody TerminalRulesDto terminalRulesDto) {
        try {
            // The whole DTO is handed to the service and replaced by its result, which is returned
            // as the payload.
            terminalRulesDto = terminalRulesService.findTerminalRulesByTerminalRuleId(terminalRulesDto);
            return ResponseResult.sucess(terminalRulesDto);
        }catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }

    /**
     * 保存终端规则
     */
    @ResponseBody
    @RequestMapping(value = "/addTerminalRulesDto", method = RequestMethod.POST)
    public ResponseResult addTerminalRulesDto(@RequestBody(required = false) TerminalRulesDto terminalRulesDto) {
        try {
            // The body is optional, so null can reach the service. A BaseException becomes an
            // error result with its message.
            terminalRulesService.saveTerminalRules(terminalRulesDto);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
		}
        return ResponseResult.sucess();
    }

    /**
     * 根据ID修改信息
     *
     * @param terminalRules
     */
    @ResponseBody
    @RequestMapping(value = "/updateTerminalRule", method = RequestMethod.POST)
    public ResponseResult updateTerminalRule(@RequestBody(required = false) TerminalRules terminalRules) {
        // Unlike save and delete, nothing is caught here. Success is returned only if the update
        // returns normally; otherwise the exception leaves the method.
        terminalRulesService.updateTerminalRule(terminalRules);
        return ResponseResult.sucess();
    }

    /**
     * 根据ID修改状态
     *
     * @param terminalRules
     */
    @ResponseBody
    @RequestMapping(value = "/updateTerminalRuleState", method = RequestMethod.POST)
    public ResponseResult updateTerminalRulestate(@RequestBody(required = false) TerminalRules terminalRules) {
        // Same contract as the update above: exceptions propagate and no result data is returned.
        terminalRulesService.updateTerminalRulestate(terminalRules);
        return ResponseResult.sucess();
    }

    /**
     * 根据Id删除信息
     *
     * @param terminalRulesDto
     */

    @ResponseBody
    @RequestMapping(value = "/deleteTerminalRules", method = RequestMethod.POST)
    public ResponseResult deleteTerminalRules(@RequestBody(required = false) TerminalRulesDto terminalRulesDto) {

        try {
            // A missing body is guarded, so the service receives null rule ids rather than this
            // method dereferencing null.
            terminalRulesService.deleteTerminalRules(terminalRulesDto == null ? null : terminalRulesDto.getTerminalRuleIds());

        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess();
    }


    /**
     * 根据资源实例的id查有无配置规则
     * @param terminalRulesDto
     */
    @ResponseBody
    @RequestMapping(value = "/queryResourceHaveRules", method = RequestMethod.POST)
    public ResponseResult queryResourceHaveRules(@RequestBody(required = false) TerminalRulesDto terminalRulesDto) {

            // A null body is passed through unchanged, and the list of entity DTOs the service
            // returns becomes the payload.
            List<TerminalRulesEntityDto> terminalRulesEntityDtoList = terminalRulesService.queryResourceHaveRules(terminalRulesDto);
        return ResponseResult.sucess(terminalRulesEntityDtoList);
    }
}
