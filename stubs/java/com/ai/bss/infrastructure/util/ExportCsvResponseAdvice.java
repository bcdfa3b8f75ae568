// Stand-in for the platform framework library (com.ai.bss.infrastructure): once ExportCsvUtils has written and closed a download, the controller's ResponseResult is not written after it.
package com.ai.bss.infrastructure.util;

import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import javax.servlet.http.HttpServletResponse;

/**
 * CSV 导出后的响应
 */
@RestControllerAdvice
public class ExportCsvResponseAdvice {

    @ExceptionHandler(HttpMessageNotWritableException.class)
    public void exported(HttpMessageNotWritableException e, HttpServletResponse response) {
        if (!response.isCommitted()) {
            throw e;
        }
    }
}
