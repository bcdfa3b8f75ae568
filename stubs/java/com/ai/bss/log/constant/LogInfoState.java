// Stand-in for the platform framework library (com.ai.bss.log): the outcome recorded with an operation log.
package com.ai.bss.log.constant;

/**
 * 操作日志状态
 */
public enum LogInfoState {
    NORMAL,
    ERROR
}
