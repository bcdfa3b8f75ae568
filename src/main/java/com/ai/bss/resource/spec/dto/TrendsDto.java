/*
 * Lombok holder for a day label and the count recorded for that day.
 */
package com.ai.bss.resource.spec.dto;

import lombok.Data;

/** 按天统计的数量 **/
@Data
public class TrendsDto {
    private String days;
    private Long count;
}
