/*
 * JPA entity for res_message_parsing, which links a message spec id to a parsing code.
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

/** 消息规格的解析规则(对应元数据编码) **/
@Entity
@Table(name = "res_message_parsing")
@Getter
@Setter
public class MessageParsing {

    /**
     * Leave it null for new rows so the database assigns it. When the entity is used as a
     * query-by-example probe, null fields are ignored.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "MESSAGE_PARSING_ID")
    private Long messageParsingId;

    @Column(name = "MESSAGE_SPEC_ID")
    private Long messageSpecId;

    @Column(name = "MESSAGE_PARSING_CODE")
    private String messageParsingCode;
}
