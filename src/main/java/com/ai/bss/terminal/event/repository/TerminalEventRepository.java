/*
 * Spring Data repository for TerminalEvent; JpaSpecificationExecutor lets EventQueryUtils.first
 * and page run Specification queries on it.
 */
package com.ai.bss.terminal.event.repository;

import com.ai.bss.terminal.event.model.TerminalEvent;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface TerminalEventRepository extends JpaRepository<TerminalEvent, Long>, JpaSpecificationExecutor<TerminalEvent> {
}
