// Stand-in for the platform framework library (com.ai.bss.infrastructure): the advice behind @EnableMethodBaseException and @EnableExportException.
package com.ai.bss.infrastructure.annotations;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import lombok.extern.slf4j.Slf4j;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

import javax.servlet.http.HttpServletResponse;

/**
 * 异常转为 ResponseResult.error(message)
 */
@Slf4j
@Aspect
@Component
public class BaseExceptionAspect {

    @Around("@annotation(com.ai.bss.infrastructure.annotations.EnableMethodBaseException)")
    public Object methodBaseException(ProceedingJoinPoint pjp) throws Throwable {
        try {
            return pjp.proceed();
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }

    @Around("@annotation(com.ai.bss.infrastructure.annotations.EnableExportException)")
    public Object exportException(ProceedingJoinPoint pjp) throws Throwable {
        try {
            return pjp.proceed();
        } catch (Exception e) {
            for (Object arg : pjp.getArgs()) {
                if (arg instanceof HttpServletResponse && ((HttpServletResponse) arg).isCommitted()) {
                    log.error("导出失败", e);
                    return null;
                }
            }
            return ResponseResult.error(e.getMessage());
        }
    }
}
