/*
 * Lombok data holder that pairs a product spec id with one attribute's type and code.
 */
package com.ai.bss.resource.spec.dto;

import lombok.Data;

/** 产品使用的特征(属性) **/
@Data
public class CharacteristicSpecDto {
    private Long specId;
    /** 1 静态属性, 2 测量属性, 3 计算属性 **/
    private String charSpecType;
    private String charSpecCode;
}
