/*
 * Spring Data repository for indicator rows: CRUD from JpaRepository plus Specification queries of
 * the kind EventQueryUtils.first and page accept.
 */
package com.ai.bss.terminal.event.repository;

import com.ai.bss.terminal.event.model.TerminalEventTarget;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface TerminalEventTargetRepository extends JpaRepository<TerminalEventTarget, Long>, JpaSpecificationExecutor<TerminalEventTarget> {
}
