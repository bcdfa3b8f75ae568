/*
 * Topology payload: edges, plus vertices split into server and element lists. Every list and the
 * Vertices holder start empty, so callers can add to them without null checks.
 */
package com.ai.bss.terminal.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/** 拓扑图数据(连线及节点) **/
@Data
public class NodesData {
    private List<Edge> edges = new ArrayList<>();
    private Vertices vertices = new Vertices();

    /** 拓扑图节点: 网关(server)与其他终端(element) **/
    @Data
    public static class Vertices {
        private List<TopologicDto> server = new ArrayList<>();
        private List<TopologicDto> element = new ArrayList<>();
    }
}
