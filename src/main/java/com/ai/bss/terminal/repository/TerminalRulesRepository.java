/*
 * Stores terminal rules, found singly by rule id or as a list for one device resource id.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.TerminalRules;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/** 终端规则 **/
public interface TerminalRulesRepository extends JpaRepository<TerminalRules, Long> {

    TerminalRules findTerminalRulesByTerminalRuleId(Long terminalRuleId);

    List<TerminalRules> findTerminalRulesByResourceId(String resourceId);
}
