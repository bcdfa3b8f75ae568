/*
 * JPA entity for a typed link from one terminal to another in res_terminal_rela. The transient
 * fields carry related and display data.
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

/** 终端关联关系 **/
@Entity
@Table(name = "res_terminal_rela")
@Getter
@Setter
public class TerminalRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "TERMINAL_RELA_ID")
    private Long terminalRelId;

    @Column(name = "RESOURCE_ID")
    private String resourceId;

    /**
     * The other side of the link. TerminalRelationRepository.deleteBatch removes rows where an id
     * appears on either side.
     */
    @Column(name = "REL_RESOURCE_ID")
    private String relResourceId;

    @Column(name = "TERMINAL_RELA_TYPE")
    private String terminalRelType;

    /**
     * Not persisted. It holds several related ids as a single string in memory only.
     */
    @Transient
    private String relResourceIds;

    @Transient
    private String relResourceName;

    @Transient
    private String relResSpecId;

    @Transient
    private String relResSpecName;

    @Transient
    private String relativeCoordinate;
}
