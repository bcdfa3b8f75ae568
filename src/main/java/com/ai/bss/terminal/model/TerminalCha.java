/*
 * JPA entity for one attribute value of a terminal in res_terminal_cha. The owning Terminal fills
 * the RESOURCE_ID join column, which has no field here.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/** 终端属性值 **/
@Entity
@Table(name = "res_terminal_cha")
@Getter
@Setter
public class TerminalCha {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "TERMINAL_CHA_ID")
    private Long id;

    @Column(name = "CHA_SPEC_ID")
    private Long chaSpecId;

    @Column(name = "CHA_SPEC_VAL_ID")
    private Long chaSpecValId;

    @Column(name = "CHA_VALUE")
    private String value;

    @Transient
    private String chaSpecName;

    @Transient
    private String chaSpecCode;

    @Transient
    private String chaType;

    @Transient
    private String remarks;

    @Transient
    private String unitName;

    @Transient
    private String displayValue;

    @Transient
    private String relType;
}
