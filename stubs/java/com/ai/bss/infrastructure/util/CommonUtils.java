// Stand-in for the platform framework library (com.ai.bss.infrastructure): small checks and conversions (long integers, lists, id lists).
package com.ai.bss.infrastructure.util;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtils {

    public static boolean isInteger(String value) {
        if (value == null || !value.matches("[+-]?\\d+")) {
            return false;
        }
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static Long[] stringToLongArr(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        return Arrays.stream(value.split(",")).map(s -> Long.valueOf(s.trim())).toArray(Long[]::new);
    }
}
