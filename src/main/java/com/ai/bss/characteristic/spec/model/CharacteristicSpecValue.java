/*
 * JPA entity for rb_cha_spec_val, one coded value with its display text, owned by a characteristic
 * spec through CHA_SPEC_ID.
 */
package com.ai.bss.characteristic.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 特征值(码表) **/
@Entity
@Table(name = "rb_cha_spec_val")
@Getter
@Setter
public class CharacteristicSpecValue {

    /**
     * This id is assigned, not generated, and must be set before saving.
     */
    @Id
    @Column(name = "CHA_SPEC_VAL_ID")
    private Long chaSpecValId;

    @Column(name = "CHA_SPEC_ID")
    private Long chaSpecId;

    @Column(name = "DISPLAY_VALUE")
    private String displayValue;

    @Column(name = "CODE")
    private String code;
}
