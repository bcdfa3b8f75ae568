/*
 * IotSoftwareApkServiceImpl.findLatestSoftwareApk fills this; name and softwareUrl come from the
 * owning IotSoftware, the other fields from the package.
 */
package com.ai.bss.software.dto;

import lombok.Data;

/** 产品最新的软件安装包 **/
@Data
public class LatestSoftwareDto {
    private Long softwareApkId;
    private String softwareApkName;
    private String apkVersion;
    private String name;
    private String softwareUrl;
}
