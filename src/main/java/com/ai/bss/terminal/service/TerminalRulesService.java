/*
 * Declares terminal rule operations: save takes a TerminalRulesDto, state change and full update
 * both take the TerminalRules entity, delete takes a rule id string, and lookups return entities
 * by resourceId or DTOs by id, filter and page.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.dto.TerminalRulesDto;
import com.ai.bss.terminal.dto.TerminalRulesEntityDto;
import com.ai.bss.terminal.model.TerminalRules;

import java.util.List;

public interface TerminalRulesService {
	//保存终端规则
	public void saveTerminalRules(TerminalRulesDto terminalRulesDto);
	
	//修改终端规则状态
	public void updateTerminalRulestate(TerminalRules terminalRules);
    /**
     * 修改终端规则
     * @param terminalRules
     */
	public void updateTerminalRule(TerminalRules terminalRules);
    //删除终端规则
	public void deleteTerminalRules(String terminalRuleId);

    //查找终端规则
	public  TerminalRulesDto findTerminalRulesByTerminalRuleId(TerminalRulesDto terminalRulesDto);

    //根据条件进行查询
    public List<TerminalRules> findTerminalRulesByResourceId(String resourceId);
    /**
     * Paged query that uses a TerminalRulesDto as the filter; unlike the resourceId lookup above,
     * it returns DTOs rather than entities.
     */
    public List<TerminalRulesDto> findByTerminalRulesList(TerminalRulesDto terminalRulesDto, PageInfo pageInfo);
    /**
     * 批量查询是否有规则
     * @param terminalRulesDto
     * @return
     */
    List<TerminalRulesEntityDto> queryResourceHaveRules(TerminalRulesDto terminalRulesDto);
}
