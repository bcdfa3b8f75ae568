/*
 * Wraps the NodesData graph as the topology result; nodesData starts null.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 设备拓扑关系 **/
@Data
public class TopologicalRelationDto {
    private NodesData nodesData;
}
