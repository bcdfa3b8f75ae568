/*
 * Group data used alike as request, result and tree node. children nests subgroups, id, pid and
 * label are separate node fields, and each date also has a String form.
 */
package com.ai.bss.terminal.dto;

import java.util.Date;
import java.util.List;

import lombok.Data;

/** 分组信息(请求参数、返回结果及树节点) **/
@Data
public class GroupDto {
    private Long groupId;
    private String groupName;
    private String remarks;
    private Long upGroupId;
    private String groupCode;
    private Date createDate;
    private String createDateStr;
    private Date doneDate;
    private String doneDateStr;
    private Integer countTerminal;
    private List<GroupDto> children;
    private Long id;
    private Long pid;
    private String label;
}
