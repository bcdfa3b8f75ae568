/*
 * Declares software upgrade record operations: a filtered, paged query returning DTOs, a lookup by
 * numeric id, a save that hands back the stored entity, and a latest-version query that takes the
 * same filter DTO without paging.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;
import com.ai.bss.software.model.SoftwareUpdateRecord;

import java.util.List;

public interface SoftwareUpdateRecordService {
	// 根据查询条件返回升级记录
	public List<SoftwareUpdateRecordDto> findSoftwareUpdateRecordAll(
			SoftwareUpdateRecordDto softwareUpdateRecordDto,
			PageInfo pageInfo);

	// 根据Id 返回升级记录
	public SoftwareUpdateRecord findSoftwareUpdateRecord(Long id);
	
	// 保存升级记录
	public SoftwareUpdateRecord saveSoftwareUpdateRecord(SoftwareUpdateRecord softwareUpdateRecord);
	
	// 根据查询条件返回最新版本
	public LatestSoftwareDto findLatestSoftware(
			SoftwareUpdateRecordDto softwareUpdateRecordDto);
}
