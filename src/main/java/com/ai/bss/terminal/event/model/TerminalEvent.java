/*
 * JPA entity for table res_terminal_event: one message reported by a device, with its topic,
 * detail text and spec ids. TerminalEventService saves one new row per call. eventPosition is
 * @Transient, so it travels with the object but is never stored.
 */
package com.ai.bss.terminal.event.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.CreationTimestamp;

import lombok.Getter;
import lombok.Setter;

/** 设备上报事件 */
@Entity
@Table(name = "res_terminal_event")
@Getter
@Setter
public class TerminalEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "EVENT_ID")
    private Long eventId;

    @Column(name = "RESOURCE_ID")
    private String resourceId;

    @Column(name = "RESOURCE_NAME")
    private String resourceName;

    @Column(name = "IMEI")
    private String imei;

    @Column(name = "RESOURCE_SPEC_ID")
    private String resourceSpecId;

    @Column(name = "MESSAGE_TOPIC")
    private String messageTopic;

    /**
     * columnDefinition text lets the detail exceed a varchar length; the type name goes into the
     * generated DDL exactly as written.
     */
    @Column(name = "DETAIL_INFO", columnDefinition = "text")
    private String detailInfo;

    /**
     * A primitive boolean, so an unset value saves as false, and a NULL in the column cannot be
     * loaded into it.
     */
    @Column(name = "CHILD_TERMINAL_UPLOAD")
    private boolean childTerminalUpload;

    @Column(name = "ASSET_MODEL_ID")
    private String assetModelId;

    @Column(name = "EVENT_SPEC_ID")
    private String eventSpecId;

    /**
     * Hibernate fills this at insert; EventQueryUtils.addFilters compares this Date attribute
     * against the time window.
     */
    @CreationTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "EVENT_TIME")
    private Date eventTime;

    @Transient
    private EventPosition eventPosition;
}
