/*
 * JPA entity for a message spec in cb_message_spec. It is joined to the parent Spec table on
 * SPEC_ID and adds topic, parent-spec and product columns.
 */
package com.ai.bss.terminal.message.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import com.ai.bss.resource.spec.model.Spec;

import lombok.Getter;
import lombok.Setter;

/** 产品的消息（事件）规格 */
@Entity
@Table(name = "cb_message_spec")
@PrimaryKeyJoinColumn(name = "SPEC_ID")
@Getter
@Setter
public class TerminalMessageSpec extends Spec {

    /**
     * Together with resourceSpecId, this is the key used to find a spec by topic within a product.
     */
    @Column(name = "MESSAGE_TOPIC")
    private String messageTopic;

    /** 上级消息类型规格 */
    @Column(name = "UP_SPEC_ID")
    private Long upSpecId;

    /** 所属产品 */
    @Column(name = "RESOURCE_SPEC_ID")
    private Long resourceSpecId;
}
