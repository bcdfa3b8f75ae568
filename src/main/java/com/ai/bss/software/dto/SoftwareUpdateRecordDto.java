/*
 * Carries a device software update record to callers, and also the criteria for finding such
 * records; deviceIdOrName, startTime and endTime have no column in SoftwareUpdateRecord.
 * findLatestSoftwareApk reads only productId from it.
 */
package com.ai.bss.software.dto;

import lombok.Data;

/** 设备软件升级记录 **/
@Data
public class SoftwareUpdateRecordDto {
    private Long id;
    private Long productId;
    private String productName;
    private String resourceId;
    private String resourceName;
    private String updateStatus;
    private String updateStatusDisplay;
    private Long originalApkId;
    private String originalVersion;
    private String updateVersion;
    private String updateRequestDate;
    private String updateDoneDate;
    /** 查询条件: 设备ID或设备名称 **/
    private String deviceIdOrName;
    private String startTime;
    private String endTime;
}
