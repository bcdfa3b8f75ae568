/*
 * JPA entity for rb_cha_spec, one attribute definition with its name, code, value type, unit and
 * description.
 */
package com.ai.bss.characteristic.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 特征规格(属性定义) **/
@Entity
@Table(name = "rb_cha_spec")
@Getter
@Setter
public class CharacteristicSpec {

    @Id
    @Column(name = "CHA_SPEC_ID")
    private Long charSpecId;

    @Column(name = "CHA_SPEC_NAME")
    private String charSpecName;

    @Column(name = "CHA_SPEC_CODE")
    private String charSpecCode;

    @Column(name = "VALUE_TYPE")
    private String valueType;

    @Column(name = "UNIT_NAME")
    private String unitName;

    @Column(name = "DESCRIPTION")
    private String description;
}
