/*
 * Plain request holder; Lombok @Data generates accessors, equals, hashCode and toString for both
 * fields.
 */
package com.ai.bss.business.dto.adapter.card.request;

import java.util.List;

import lombok.Data;

/** 按客户与卡号查询卡的请求 **/
@Data
public class CustomerIdAndCardIdReqDto {
    private List<Long> customerIdList;
    private String cardNo;
}
