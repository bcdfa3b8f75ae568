/*
 * Exposes software update record endpoints under /dmp/updateRecord: a paged record list, a lookup
 * by id, a save, and a latest-software query, each delegating to SoftwareUpdateRecordService and
 * wrapping its return in a ResponseResult. None of the handlers catch exceptions, so service
 * failures reach Spring's error handling rather than becoming error results.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;
import com.ai.bss.software.model.SoftwareUpdateRecord;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.terminal.service.SoftwareUpdateRecordService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dmp/updateRecord")
public class SoftwareUpdateRecordController {


    @Autowired
    SoftwareUpdateRecordService softwareUpdateRecordService;

    @Autowired
    IotSoftwareApkService iotSoftwareApkService;

    /**
     * @param softwareUpdateRecordDto
     * @Description find Software Update Record page list
     * @Title findSoftwareUpdateRecordAll
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/findSoftwareUpdateRecordList", method = RequestMethod.POST)
    public ResponseResult findSoftwareUpdateRecordAll(@RequestBody RequestParams<SoftwareUpdateRecordDto> softwareUpdateRecordDto) {

        // Page numbers arrive one-based and become zero-based, so page 1 maps to 0 and a missing
        // page also to 0; a missing size defaults to 10.
        int pageNumber = softwareUpdateRecordDto.getPageNumber() == null ? 0 : softwareUpdateRecordDto.getPageNumber() - 1;
        int pageSize = softwareUpdateRecordDto.getPageSize() == null ? 10 : softwareUpdateRecordDto.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        List<SoftwareUpdateRecordDto> softwareUpdateRecordDtos = softwareUpdateRecordService.findSoftwareUpdateRecordAll(softwareUpdateRecordDto.getBusinessParams(), page);
        // The total is read from the PageInfo after the service call, so it reflects whatever the
        // service recorded on it during the query.
        return ResponseResult.sucess(page.getTotalNumber(),softwareUpdateRecordDtos );

    }


    /**
     * @param softwareUpdateRecordDto
     * @Description find Software Update Record by id
     * @Title findSoftwareUpdateRecordById
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/findSoftwareUpdateRecordInfo", method = RequestMethod.POST)
    public ResponseResult findSoftwareUpdateRecordById(@RequestBody SoftwareUpdateRecordDto softwareUpdateRecordDto) {

        // Only the id field of the posted DTO is used, and the entity is returned directly rather
        // than mapped back to a DTO.
        SoftwareUpdateRecord softwareUpdateRecord = softwareUpdateRecordService.findSoftwareUpdateRecord(softwareUpdateRecordDto.getId());
        return ResponseResult.sucess(softwareUpdateRecord);

    }


    /**
     * @param softwareUpdateRecord
     * @Description save Software Update Record
     * @Title saveSoftwareUpdateRecord
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/saveSoftwareUpdateRecord", method = RequestMethod.POST)
    public ResponseResult saveSoftwareUpdateRecord(@RequestBody SoftwareUpdateRecord softwareUpdateRecord) {
        // The request body binds straight to the SoftwareUpdateRecord entity, so every field the
        // client sends is handed to the service unchanged.
        softwareUpdateRecordService.saveSoftwareUpdateRecord(softwareUpdateRecord);
        return ResponseResult.sucess();
    }

    /**
     * @param softwareUpdateRecordDto
     * @Description find Latest Software
     * @Title findLatestSoftware
     * @return com.ai.bss.infrastructure.protocol.ResponseResult
     */
    @ResponseBody
    @RequestMapping(value = "/findLatestSoftware", method = RequestMethod.POST)
    public ResponseResult findLatestSoftware(@RequestBody SoftwareUpdateRecordDto softwareUpdateRecordDto) {

        // Unlike the id lookup, the whole DTO is passed to the service rather than a single field.
        LatestSoftwareDto iotSoftwareApk=softwareUpdateRecordService.findLatestSoftware(softwareUpdateRecordDto);

        return ResponseResult.sucess(iotSoftwareApk);

    }





}
