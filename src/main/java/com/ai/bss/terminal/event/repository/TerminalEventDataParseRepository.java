/*
 * Spring Data repository for data points: CRUD from JpaRepository plus Specification queries.
 */
package com.ai.bss.terminal.event.repository;

import com.ai.bss.terminal.event.model.TerminalEventDataParse;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface TerminalEventDataParseRepository extends JpaRepository<TerminalEventDataParse, Long>, JpaSpecificationExecutor<TerminalEventDataParse> {

    /**
     * Derived query that returns the row with the highest id for this resource and data point, or
     * null when none matches.
     */
    TerminalEventDataParse findFirstByResourceIdAndDataPointIdOrderByDataParseIdDesc(String resourceId, String dataPointId);
}
