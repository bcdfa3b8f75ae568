/*
 * Root JPA entity of a joined inheritance tree over cb_spec. Each subclass adds its own table
 * keyed by the same SPEC_ID, and Hibernate fills in the creation and update timestamps.
 */
package com.ai.bss.resource.spec.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

import lombok.Getter;
import lombok.Setter;

/** 规格(cb_spec): 产品与消息规格共用的规格表 **/
@Entity
@Table(name = "cb_spec")
@Inheritance(strategy = InheritanceType.JOINED)
@Getter
@Setter
public class Spec {

    /**
     * The id is assigned with no generator, so it must be set before persisting. Subclass tables
     * reuse it as their primary key.
     */
    @Id
    @Column(name = "SPEC_ID")
    private Long specId;

    @Column(name = "SPEC_NAME")
    private String specName;

    /**
     * Hibernate sets this on insert and overwrites any value already held in the entity.
     */
    @CreationTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_DATE")
    private Date createDate;

    /**
     * Hibernate sets this on insert and refreshes it on each update.
     */
    @UpdateTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DONE_DATE")
    private Date doneDate;
}
