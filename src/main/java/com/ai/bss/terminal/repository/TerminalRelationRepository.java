/*
 * Spring Data repository for terminal relations. It offers derived finders by either side of a
 * link, a count, deletes, and two native SQL queries.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.TerminalRelation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/** 终端关联关系 **/
public interface TerminalRelationRepository extends JpaRepository<TerminalRelation, Long> {

    List<TerminalRelation> findTerminalRelationByTerminalRelIdIn(Long[] terminalRelIds);

    void deleteByResourceId(String resourceId);

    TerminalRelation findByTerminalRelId(Long terminalRelId);

    List<TerminalRelation> findByResourceId(String resourceId);

    /**
     * relResourceIds is one comma-separated string, and FIND_IN_SET returns 0 when REL_RESOURCE_ID
     * is not in it. The query therefore keeps a resource's relations whose target lies outside the
     * list. For example, "a,b" keeps every target other than a and b.
     */
    @Query(value = "select * from res_terminal_rela where RESOURCE_ID = :resourceId and FIND_IN_SET(REL_RESOURCE_ID, :relResourceIds) = 0", nativeQuery = true)
    List<TerminalRelation> findByResourceIdAndRelResourceIdNotIn(@Param("resourceId") String resourceId, @Param("relResourceIds") String relResourceIds);

    List<TerminalRelation> findByResourceIdAndRelResourceId(String resourceId, String relResourceId);

    List<TerminalRelation> findByRelResourceId(String relResourceId);

    List<TerminalRelation> findByRelResourceIdAndTerminalRelType(String relResourceId, String terminalRelType);

    Long countByResourceId(String resourceId);

    @Modifying
    @Transactional
    @Query(value = "delete from res_terminal_rela where RESOURCE_ID in (:resourceIds) or REL_RESOURCE_ID in (:resourceIds)", nativeQuery = true)
    void deleteBatch(@Param("resourceIds") List<String> resourceIds);
}
