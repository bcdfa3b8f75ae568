/*
 * Response holder with a single customer id field; Lombok @Data supplies its accessors.
 */
package com.ai.bss.business.dto.adapter.card.response;

import lombok.Data;

/** 卡(用户)状态查询结果 **/
@Data
public class QuerySubscriberStatusRespDto {
    private Long customerId;
}
