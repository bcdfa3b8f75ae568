package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.dto.GroupDto;
import com.ai.bss.terminal.model.Group;

import java.util.List;

/**
 * Groups form a tree: children are found by parent group. Group ids are Long here except in
 * queryTerminalIdInGroup, which takes a String, so callers holding a Long must convert it first.
 */
public interface GroupService {
    /**
     * 设备分组信息
     *
     * @return
     */
    List<Group> groupList();

    /**
     * 新增分组
     *
     * @param groupDto
     * @return
     */
    Group createGroup(GroupDto groupDto);

    /**
     * 更新分组信息
     *
     * @param groupDto
     * @return
     */
    Group updateGroup(GroupDto groupDto);

    /**
     * 删除分组
     *
     * @param groupId
     */
    void deleteGroup(Long groupId);

    /**
     * 查找分组信息
     *
     * @param groupId
     * @return
     */
    GroupDto queryGroupInfoById(Long groupId);

    /**
     * 根据上一级分组ID查找子分组
     *
     * @param groupDto
     * @param pageInfo
     * @return
     */
    List<Group> queryGroupByUpGroupId(GroupDto groupDto, PageInfo pageInfo);

    /**
     * 查看一个分组树下面的所有终端设备
     * @param groupId
     * @return
     */
    List<String> queryTerminalIdInGroup(String groupId);

    /**
     * 查询所有分组
     *
     * @return List<GroupDto>
     */
    List<GroupDto> findAllGroupList();

    /**
     * 查询所有顶层分组
     *
     * @return List<GroupDto>
     */
    List<GroupDto> findAllGroupTree();

}
