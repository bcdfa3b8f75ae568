// Stand-in for the platform framework library (com.ai.bss.infrastructure): rejects values (or bean String fields) that could break concatenated SQL.
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * SQL 注入检查
 */
public class CheckSqlInjection {

    private static final Pattern ILLEGAL = Pattern.compile(
            "['\"\\\\;#]|--|/\\*|\\b(or|and|union|select|insert|update|delete|drop|truncate|alter|exec|execute|sleep)\\b",
            Pattern.CASE_INSENSITIVE);

    public static void checkObject(Object obj) {
        if (obj == null || checkValue(obj)) {
            return;
        }
        for (Class<?> c = obj.getClass(); c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    checkValue(field.get(obj));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** 检查字符串、集合、数组，返回 false 表示是需要逐字段检查的对象 */
    private static boolean checkValue(Object value) {
        if (value instanceof String) {
            if (ILLEGAL.matcher((String) value).find()) {
                throw new BaseException("10012", "参数含有非法字符");
            }
            return true;
        }
        if (value instanceof Collection || value instanceof Object[]) {
            Iterable<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            for (Object item : items) {
                if (item instanceof String) {
                    checkValue(item);
                }
            }
            return true;
        }
        return value == null || value.getClass().getName().startsWith("java.");
    }
}
