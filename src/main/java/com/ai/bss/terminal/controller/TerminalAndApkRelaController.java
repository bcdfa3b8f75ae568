/*
 * Exposes POST endpoints that assign an APK to a terminal, remove that assignment, and page
 * through APK records through the relation service. The save and delete handlers call the service
 * and then write an audit entry through LogInfoUtil. The entry is marked NORMAL on success, or
 * ERROR after any exception, which also becomes an error response. The list handler builds a
 * PageInfo from the request's paging fields and returns the service's list with the total held by
 * that PageInfo.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.terminal.dto.TerminalAndApkDto;
import com.ai.bss.terminal.model.TerminalAndApkRelation;
import com.ai.bss.terminal.service.TerminalAndApkRelaService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/terminal-and-apk-rela")
public class TerminalAndApkRelaController {

    private static final Logger log = LoggerFactory.getLogger(TerminalAndApkRelaController.class);

    /**
     * Page size used when the request gives none.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

	@Autowired
    TerminalAndApkRelaService terminalAndApkRelaService;

	@Autowired
	IotSoftwareApkService iotSoftwareApkService;

    @Autowired
    private LogInfoUtil logInfoUtil;

    /**
     *
     * 为设备分配apk
     */
    @PostMapping(value = "/save")
    public ResponseResult saveRelation(@RequestBody TerminalAndApkRelation param){
        try {
            terminalAndApkRelaService.saveRelation(param);
            // The NORMAL audit entry is written only after the service call returns; if either
            // call throws, the catch records an ERROR entry and returns an error instead of
            // success.
            logInfoUtil.insertLog(LogInfoState.NORMAL, "为设备分配apk", param);
        }catch (Exception e){
            log.error("为设备分配apk", e);
            logInfoUtil.insertLog(LogInfoState.ERROR, "为设备分配apk", param);
            return ResponseResult.error();
        }

        return ResponseResult.sucess();
    }

    @PostMapping(value = "/delete")
    public ResponseResult deleteRelation(@RequestBody TerminalAndApkRelation param) {
        try{
            terminalAndApkRelaService.deleteRelation(param);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "解除apk和设备的关系", param);
        }catch (Exception e){
            logInfoUtil.insertLog(LogInfoState.ERROR, "解除apk和设备的关系", param);
            log.error("解除apk和设备的关系", e);
            return ResponseResult.error();
        }

        return ResponseResult.sucess();
    }

    @PostMapping(value = "/findApkList")
    public ResponseResult findSoftwareApkList(@RequestBody RequestParams<TerminalAndApkDto> terminalAndApkDto) {

        // Clients send 1-based page numbers while PageInfo takes a 0-based index: pageNumber 3
        // becomes 2, and a missing number becomes 0, the first page.
        PageInfo page = new PageInfo(terminalAndApkDto.getPageNumber() == null ? 0 : terminalAndApkDto.getPageNumber()-1,
                terminalAndApkDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalAndApkDto.getPageSize());
        List<IotSoftwareApkDto> apkList = terminalAndApkRelaService.findApkList(terminalAndApkDto.getBusinessParams(), page);

        // The total is read from the PageInfo after findApkList has run with it.
        return ResponseResult.sucess(page.getTotalNumber(), apkList);
    }

}
