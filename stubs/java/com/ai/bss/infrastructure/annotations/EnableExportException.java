// Stand-in for the platform framework library (com.ai.bss.infrastructure): an exception escaping a download before the file is written becomes ResponseResult.error(message) (see BaseExceptionAspect).
package com.ai.bss.infrastructure.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 导出方法异常转为错误响应
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableExportException {
}
