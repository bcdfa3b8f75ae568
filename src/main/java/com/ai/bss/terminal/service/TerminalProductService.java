package com.ai.bss.terminal.service;

import com.ai.abc.metadata.model.AiMetaData;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.terminal.dto.TerminalMessageParsingDto;

import java.util.List;

/**
 * Products are resource specs. Listing comes in three forms: paged by specName, paged by a DTO
 * carrying an id or a name, and unpaged by specName. Message parsing returns AiMetaData, not a
 * DTO.
 */
public interface TerminalProductService {

    /**
     * 设备型号列表展示，支持分页
     * @param specName
     * @param pageInfo
     * @return List<ResourceSpecDto>
     */
    List<ResourceSpecDto> findResourceSpecAll(String specName, PageInfo pageInfo);

    /**
     * 设备型号列表展示，支持分页
     * @param resourceSpecDto
     * @param pageInfo
     * @return List<ResourceSpecDto>
     */
    List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo pageInfo);

    /**
     * 查询设备型号详情
     * @param specId
     * @return
     */
    ResourceSpecDto findResourceSpec(Long specId);

    /**
     * 设备型号列表展示，不分页
     * @param specName
     * @return List<ResourceSpecDto>
     */
    List<ResourceSpecDto> findResourceSpecAllNotPage(String specName);

    /**
     * 删除设备型号
     * @param resourceSpecDto
     */
    void deleteResourceSpec(ResourceSpecDto resourceSpecDto);

    /**
     *  用组件解析规则解析设备报文
     * @param terminalMessageParsingDto
     * @return
     */
    AiMetaData findTerminalMessageParsing(TerminalMessageParsingDto terminalMessageParsingDto);
}
