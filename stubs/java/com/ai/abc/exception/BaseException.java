// Stand-in for the platform framework library (com.ai.abc): the unchecked business exception; the error code is accepted but not kept.
package com.ai.abc.exception;

/**
 * 业务异常
 */
public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String code, String message) {
        super(message);
    }
}
