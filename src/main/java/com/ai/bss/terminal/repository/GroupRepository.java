/*
 * Stores device groups, with paged Specification queries and derived lookups by name, path and
 * parent.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.Group;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/** 终端分组 **/
public interface GroupRepository extends JpaRepository<Group, Long>, JpaSpecificationExecutor<Group> {

    List<Group> findByGroupName(String groupName);

    /**
     * The argument goes to SQL LIKE as given, so callers add any % wildcards themselves.
     */
    List<Group> findByGroupFullIdLike(String groupFullId);

    List<Group> findByUpGroupId(Long upGroupId);
}
