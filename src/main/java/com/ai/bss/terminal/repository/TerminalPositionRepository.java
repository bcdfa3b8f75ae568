/*
 * Spring Data repository for positions. findByPositionId returns a single entity, or null when
 * there is none.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.TerminalPosition;

import org.springframework.data.jpa.repository.JpaRepository;

/** 终端点位 **/
public interface TerminalPositionRepository extends JpaRepository<TerminalPosition, Long> {

    TerminalPosition findByPositionId(Long positionId);
}
