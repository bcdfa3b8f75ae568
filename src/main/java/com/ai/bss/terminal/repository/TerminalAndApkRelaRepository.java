/*
 * Spring Data repository for terminal-to-package links. Its derived finder returns every row that
 * matches both the resource id and the package id.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.TerminalAndApkRelation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/** 终端与软件包关系 **/
public interface TerminalAndApkRelaRepository extends JpaRepository<TerminalAndApkRelation, Long> {

    List<TerminalAndApkRelation> findAllByResourceIdAndSoftwareApkId(String resourceId, Long softwareApkId);
}
