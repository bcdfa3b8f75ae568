// Stand-in for the platform framework library (com.ai.bss.infrastructure): the JSON envelope {resultCode, resultMsg, total, result} every endpoint answers.
package com.ai.bss.infrastructure.protocol;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import lombok.Getter;

/**
 * 统一响应结果，resultCode "0" 成功，"-1" 失败
 */
@Getter
@JsonPropertyOrder({"resultCode", "resultMsg", "total", "result"})
public class ResponseResult<T> {

    private static final String SUCCESS_CODE = "0";
    private static final String ERROR_CODE = "-1";

    private final String resultCode;
    private final String resultMsg;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long total;
    private final T result;

    private ResponseResult(String resultCode, String resultMsg, Long total, T result) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.total = total;
        this.result = result;
    }

    public static <T> ResponseResult<T> sucess() {
        return new ResponseResult<>(SUCCESS_CODE, "成功", null, null);
    }

    public static <T> ResponseResult<T> sucess(T data) {
        return new ResponseResult<>(SUCCESS_CODE, "成功", null, data);
    }

    public static <T> ResponseResult<T> sucess(long total, T data) {
        return new ResponseResult<>(SUCCESS_CODE, "成功", total, data);
    }

    public static <T> ResponseResult<T> error() {
        return new ResponseResult<>(ERROR_CODE, "失败", null, null);
    }

    public static <T> ResponseResult<T> error(String msg) {
        return new ResponseResult<>(ERROR_CODE, msg, null, null);
    }
}
