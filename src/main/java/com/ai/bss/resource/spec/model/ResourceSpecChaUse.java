/*
 * JPA entity for res_spec_cha_use, one row for each attribute a product uses, along with the kind
 * of that attribute.
 */
package com.ai.bss.resource.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 产品使用的特征(属性) **/
@Entity
@Table(name = "res_spec_cha_use")
@Getter
@Setter
public class ResourceSpecChaUse {

    /**
     * Generated by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SPEC_CHA_USE_ID")
    private Long specChaUseId;

    @Column(name = "SPEC_ID")
    private Long specId;

    /**
     * A plain id value, not a mapped association to CharacteristicSpec.
     */
    @Column(name = "CHAR_SPEC_ID")
    private Long charSpecId;

    /** 1 静态属性, 2 测量属性, 3 计算属性 **/
    @Column(name = "CHAR_SPEC_TYPE")
    private String charSpecType;
}
