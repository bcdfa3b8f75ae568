// Stand-in for the platform framework library (com.ai.bss.infrastructure): the JSON request wrapper {pageNumber (1-based), pageSize, businessParams}.
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

/**
 * 请求参数，pageNumber 从 1 开始
 */
@Data
public class RequestParams<T> {
    private Integer pageNumber;
    private Integer pageSize;
    private T businessParams;
}
