/*
 * One row of state statistics: the state, its display text, its code and its count.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 终端状态统计 **/
@Data
public class TerminalStateDto {
    private String resState;
    private String resStateDisplay;
    private String resStateCode;
    private Long stateCount;
}
