/*
 * Declares terminal-to-APK relation operations: save and delete take the same
 * TerminalAndApkRelation entity, while the APK list is queried with a TerminalAndApkDto filter and
 * PageInfo and comes back as software APK DTOs.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.terminal.dto.TerminalAndApkDto;
import com.ai.bss.terminal.model.TerminalAndApkRelation;

import java.util.List;

public interface TerminalAndApkRelaService {

    /**
     * 保存终端与APK的关系
     * @param relation
     */
    void saveRelation(TerminalAndApkRelation relation);

    /**
     * 修改终端与APK的关系为无效
     * @param relation
     */
    void deleteRelation(TerminalAndApkRelation relation);

    /**
     * 根据终端资源ID查找终端下面的APK列表
     * @param terminalAndApkDto
     * @param pageInfo
     * @return List<IotSoftwareApkDto>
     */
    List<IotSoftwareApkDto> findApkList(TerminalAndApkDto terminalAndApkDto, PageInfo pageInfo);

}
