// Stand-in for the platform framework library (com.ai.bss.infrastructure): builds the standard parameter error messages.
package com.ai.bss.infrastructure.constant;

/**
 * 异常提示信息
 */
public class ExceptionMsgConsts {

    public static String paramNotNull(String name) {
        return name + "不能为空";
    }

    public static String paramNotExist(String name) {
        return name + "不存在";
    }

    public static String duplicateParam(String name) {
        return name + "重复";
    }

    public static String paramNotPermissions(String name) {
        return "无权限操作该" + name;
    }
}
