/*
 * One topology vertex in NodesData.Vertices, with a numeric state and a category id and name.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 拓扑图节点(终端) **/
@Data
public class TopologicDto {
    private String id;
    private String name;
    private Long state;
    private String type;
    private String categoryId;
    private String categoryName;
}
