/*
 * Holds one name and its count from a grouped statistic.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 统计结果(名称-数量) **/
@Data
public class CountDto {
    private String name;
    private Long countValue;
}
