/*
 * JPA entity for a terminal group in res_group. It has a parent-group link and creation and update
 * times managed by Hibernate.
 */
package com.ai.bss.terminal.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

import lombok.Getter;
import lombok.Setter;

/** 终端分组 **/
@Entity
@Table(name = "res_group")
@Getter
@Setter
public class Group {

    @Id
    @Column(name = "GROUP_ID", columnDefinition = "bigint not null auto_increment")
    private Long groupId;

    @Column(name = "GROUP_NAME")
    private String groupName;

    @Column(name = "GROUP_CODE")
    private String groupCode;

    @Column(name = "UP_GROUP_ID")
    private Long upGroupId;

    @Column(name = "GROUP_FULL_ID")
    private String groupFullId;

    @Column(name = "REMARKS")
    private String remarks;

    /**
     * Hibernate sets this on insert, while doneDate below is refreshed on every update.
     */
    @CreationTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_DATE")
    private Date createDate;

    @UpdateTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DONE_DATE")
    private Date doneDate;
}
