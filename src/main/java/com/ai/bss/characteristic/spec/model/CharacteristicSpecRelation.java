/*
 * JPA entity for rb_cha_spec_rela, which links one characteristic spec to another purely by their
 * ids.
 */
package com.ai.bss.characteristic.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 特征关系: 计算属性 -> 来源属性, 或主设备属性 -> 子设备属性 **/
@Entity
@Table(name = "rb_cha_spec_rela")
@Getter
@Setter
public class CharacteristicSpecRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "CHA_SPEC_RELA_ID")
    private Long chaSpecRelaId;

    /**
     * Derived repository queries use the Java field names charSpecId and relCharSpecId, not the
     * column names.
     */
    @Column(name = "CHA_SPEC_ID")
    private Long charSpecId;

    @Column(name = "REL_CHA_SPEC_ID")
    private Long relCharSpecId;
}
