/*
 * Carries an installation package's attributes for callers, with every field a String, the id
 * included; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.ai.bss.software.dto;

import lombok.Data;

/** 软件安装包 **/
@Data
public class IotSoftwareApkDto {
    private String softwareApkId;
    private String softwareApkName;
    private String apkVersion;
    private String name;
    private String developmentLanguage;
    private String cpu;
    private String commProtocolType;
    private String softwareUrl;
    private String dependency;
    private String apkStatus;
}
