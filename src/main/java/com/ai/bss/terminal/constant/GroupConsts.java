/*
 * Chinese validation messages for groups and terminal-group relations, kept as public constants so
 * callers report the same failed check with the same text.
 */
package com.ai.bss.terminal.constant;

public class GroupConsts {

    public static final String PARAM_GROUP_IS_NULL = "分组对象不能为空";

    public static final String PARAM_GROUP_NAME_IS_NULL = "分组名称不能为空";

    public static final String PARAM_GROUP_NAME_IS_EXIST = "分组名称已存在";

    public static final String PARAM_GROUP_ID_IS_NULL = "分组标识不能为空";

    public static final String PARAM_GROUP_NAME_CANNOT_MODIFY = "分组名称不能修改";

    public static final String PARAM_TERMINAL_GROUP_RELATION_IS_NULL = "设备分组关系对象不能为空";

    /**
     * Same text as PARAM_GROUP_ID_IS_NULL, so the two checks can't be told apart by message alone.
     */
    public static final String PARAM_RELATION_GROUP_ID_IS_NULL = "分组标识不能为空";

    public static final String PARAM_RELATION_TERMINAL_ID_IS_NULL = "设备标识不能为空";

    public static final String PARAM_GROUP_CHILDREN_IS_NOT_NULL = "分组对象的子组不为空";

}
