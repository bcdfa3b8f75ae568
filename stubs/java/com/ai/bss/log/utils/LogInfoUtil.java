// Stand-in for the platform framework library (com.ai.bss.log): records an operation log as a log line; never throws.
package com.ai.bss.log.utils;

import com.ai.bss.log.constant.LogInfoState;
import com.alibaba.fastjson.JSON;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * 操作日志
 */
@Slf4j
@Component
public class LogInfoUtil {

    public void insertLog(LogInfoState state, String operation, Object params) {
        try {
            log.info("操作日志 state={} operation={} params={}", state, operation, JSON.toJSONString(params));
        } catch (Exception e) {
            log.warn("操作日志 state={} operation={} 参数无法记录: {}", state, operation, e.toString());
        }
    }
}
