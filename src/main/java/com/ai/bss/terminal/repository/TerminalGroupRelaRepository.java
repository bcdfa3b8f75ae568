/*
 * Spring Data repository for terminal-group links, including a derived delete of all links for one
 * group.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.TerminalGroupRelation;

import org.springframework.data.jpa.repository.JpaRepository;

/** 终端分组关系 **/
public interface TerminalGroupRelaRepository extends JpaRepository<TerminalGroupRelation, Long> {

    void deleteByGroupId(Long groupId);
}
