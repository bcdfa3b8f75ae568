/*
 * Criteria for listing or deleting relations between terminals and groups, by relation id, group,
 * terminal name or spec.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 终端与分组关系的查询/删除参数 **/
@Data
public class TerminalGroupRelaDto {
    private Long terminalGroupId;
    private Long groupId;
    private String terminalName;
    private Long specId;
}
