/*
 * Stores terminal property values and finds one row that uses a given spec id, in no set order.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.TerminalCha;

import org.springframework.data.jpa.repository.JpaRepository;

/** 终端属性值 **/
public interface TerminalChaRepository extends JpaRepository<TerminalCha, Long> {

    TerminalCha findFirstByChaSpecId(Long chaSpecId);
}
