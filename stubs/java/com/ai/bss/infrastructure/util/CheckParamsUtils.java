// Stand-in for the platform framework library (com.ai.bss.infrastructure): throws when a required parameter is missing or empty.
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 参数检查
 */
public class CheckParamsUtils {

    public static void isEmpty(Object value, String paramName) {
        if (ObjectUtils.isEmpty(value) || (value instanceof CharSequence && StringUtils.isBlank((CharSequence) value))) {
            throw new BaseException("10013", ExceptionMsgConsts.paramNotNull(paramName));
        }
    }
}
