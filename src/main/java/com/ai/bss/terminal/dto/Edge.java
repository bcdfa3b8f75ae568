/*
 * One topology edge: a source id plus target ids and states, both lists starting empty rather than
 * null.
 */
package com.ai.bss.terminal.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/** 拓扑图中的一条连线(起点及其下游设备) **/
@Data
public class Edge {
    private String from;
    private List<String> to = new ArrayList<>();
    private List<String> states = new ArrayList<>();
}
