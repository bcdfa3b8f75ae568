/*
 * One terminal listed under a group, with the relation id, group id, name and state.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 分组下的终端 **/
@Data
public class ResourceFromGroupDto {
    private Long terminalGroupId;
    private Long groupId;
    private String resourceId;
    private String resourceState;
    private String resourceName;
}
