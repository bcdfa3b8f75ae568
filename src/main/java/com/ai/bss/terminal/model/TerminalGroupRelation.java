/*
 * JPA entity that links one terminal to one group in res_terminal_group_rel, stamped with its
 * creation time.
 */
package com.ai.bss.terminal.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;

import lombok.Getter;
import lombok.Setter;

/** 终端分组关系 **/
@Entity
@Table(name = "res_terminal_group_rel")
@Getter
@Setter
public class TerminalGroupRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "TERMINAL_GROUP_ID")
    private Long terminalGroupId;

    @Column(name = "GROUP_ID")
    private Long groupId;

    /**
     * The terminal's id is held as a String, while groupId is a Long.
     * TerminalGroupRelaRepository.deleteByGroupId removes all rows for one group.
     */
    @Column(name = "TERMINAL_ID")
    private String terminalId;

    @CreationTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_DATE")
    private Date createDate;
}
