/*
 * JPA entity for cb_business_spec_rela, a link row that pairs a business event spec with a device
 * event spec. Both ends are plain id columns, not mapped associations.
 */
package com.ai.bss.business.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 业务事件规格 -> 设备事件规格 关系 **/
@Entity
@Table(name = "cb_business_spec_rela")
@Getter
@Setter
public class BusinessSpecRelation {

    /**
     * Assigned by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "RELA_ID")
    private Long relaId;

    /** 业务事件规格(cb_message_spec.SPEC_ID) **/
    @Column(name = "SPEC_ID")
    private Long specId;

    /** 设备事件规格(cb_message_spec.SPEC_ID) **/
    @Column(name = "REL_SPEC_ID")
    private Long relSpecId;
}
