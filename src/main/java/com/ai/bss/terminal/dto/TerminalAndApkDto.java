/*
 * Criteria for querying relations between terminals and packages by resource, software type, name
 * and version.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 终端与APK关系查询的请求参数 **/
@Data
public class TerminalAndApkDto {
    private String resourceId;
    private String resourceIdNoteq;
    private String softwareType;
    private String name;
    private String apkVersion;
}
