/*
 * One relation between a terminal and a group, returned to callers with the terminal's spec and
 * its state as code and display text.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 终端与分组关系查询结果 **/
@Data
public class TerminalGroupRespDto {
    private Long terminalGroupId;
    private Long groupId;
    private String resourceId;
    private Long specId;
    private String specName;
    private String resourceName;
    private String resourceState;
    private String resourceStateDisplay;
}
