/*
 * Request to add terminals to one group; terminalIds holds them all in a single String.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 新增终端与分组关系的请求参数 **/
@Data
public class CreateTerminalGroupRelaDto {
    private Long groupId;
    private String terminalIds;
}
