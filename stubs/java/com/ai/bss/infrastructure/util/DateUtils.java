// Stand-in for the platform framework library (com.ai.bss.infrastructure): the current time as yyyyMMddHHmmss for file names.
package com.ai.bss.infrastructure.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 日期工具
 */
public class DateUtils {

    private static final DateTimeFormatter FULL_DATE = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static String getCurFullDateString() {
        return LocalDateTime.now().format(FULL_DATE);
    }
}
