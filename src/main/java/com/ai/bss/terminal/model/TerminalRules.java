/*
 * JPA entity for a terminal rule in res_terminal_rules. It records source and target resource ids,
 * the message spec and topic, a status, and two large text bodies.
 */
package com.ai.bss.terminal.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;

import lombok.Getter;
import lombok.Setter;

/** 终端规则 **/
@Entity
@Table(name = "res_terminal_rules")
@Getter
@Setter
public class TerminalRules {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "TERMINAL_RULE_ID")
    private Long terminalRuleId;

    @Column(name = "TERMINAL_RULE_NAME")
    private String terminalRuleName;

    @Column(name = "RESOURCE_ID")
    private String resourceId;

    @Column(name = "TARGET_RESOURCE_ID")
    private String targetResourceId;

    @Column(name = "MESSAGE_SPEC_ID")
    private Long messageSpecId;

    @Column(name = "MESSAGE_TOPIC")
    private String messageTopic;

    @Column(name = "RULE_STATUS")
    private Long ruleStatus;

    @Column(name = "REMARKS")
    private String remarks;

    @Lob
    @Column(name = "RULE_CONTENT")
    private String ruleContent;

    @Lob
    @Column(name = "RULE_ENTITY_XML")
    private String ruleEntityXml;

    /**
     * Hibernate sets this once on insert. The entity has no update timestamp.
     */
    @CreationTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_DATE")
    private Date createDate;
}
