package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.dto.CreateTerminalGroupRelaDto;
import com.ai.bss.terminal.dto.ResourceFromGroupDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalGroupRelaDto;
import com.ai.bss.terminal.dto.TerminalGroupRespDto;

import java.util.List;

/**
 * Group ids are Long here. deleteTerminalGroupRelation reports its outcome as a boolean.
 * queryResourceIdListByGroupTree returns only resource id strings. querySpec selects by specId
 * alone, and queryResourceBySpec narrows the same lookup by accountId.
 */
public interface TerminalGroupRelaService {
    /**
     * 创建终端与分组信息
     * @param createTerminalGroupRelaDto
     */
    void createTerminalGroupRelation(CreateTerminalGroupRelaDto createTerminalGroupRelaDto);

    /**
     * 删除终端与分组信息
     * @param createTerminalGroupRelaId
     * @return
     */
    boolean deleteTerminalGroupRelation(Long createTerminalGroupRelaId);

    /**
     * 查询终端与分组所有信息
     * @param terminalGroupRelaDto
     * @param pageInfo
     * @return
     */
    List<TerminalGroupRespDto> queryTerminalGroupRelation(TerminalGroupRelaDto terminalGroupRelaDto, PageInfo pageInfo);

    /**
     * 查找分组下的终端
     * @param terminalGroupRelaDto
     * @param pageInfo
     * @return
     */
    List<ResourceFromGroupDto> findTerminalByGroup(TerminalGroupRelaDto terminalGroupRelaDto, PageInfo pageInfo);

    /**
     * 通过一个groupId查找资源.
     * @param groupId
     * @return
     */
    List<String> queryResourceIdListByGroupTree(Long groupId);
    
    /**
	 * 通过specId获取对应的ResourceIds
	 * @param specId
	 * @return List<TerminalDto>
	 */
	public List<TerminalDto> querySpec(Long specId);
	
	/**
	 * 通过specId,accountId获取对应ResourceId
	 * @param specId
	 * @param accountId
	 * @return List<TerminalDto>
	 */
	public List<TerminalDto> queryResourceBySpec(Long specId, Long accountId);
    
    

}
