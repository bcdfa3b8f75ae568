/*
 * JPA entity that links a terminal resource id to a software package id in
 * res_terminal_soft_apk_rela.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 终端与软件包关系 **/
@Entity
@Table(name = "res_terminal_soft_apk_rela")
@Getter
@Setter
public class TerminalAndApkRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "TERMINAL_APK_RELA_ID")
    private Long id;

    /**
     * No unique constraint is declared on resourceId and softwareApkId, and the repository returns
     * a list for a given pair.
     */
    @Column(name = "RESOURCE_ID")
    private String resourceId;

    @Column(name = "SOFTWARE_APK_ID")
    private Long softwareApkId;
}
