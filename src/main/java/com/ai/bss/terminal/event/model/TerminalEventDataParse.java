/*
 * JPA entity for table res_terminal_data_point: one data point parsed from an event, keyed by
 * resource, specs, topic, message type and data point id. Parsed string values and parsed number
 * values are kept as JSON text in two text columns, and the full document in detailInfo.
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

import lombok.Getter;
import lombok.Setter;

/** 事件数据解析结果（数据点），DETAIL_INFO 为完整JSON文档 */
@Entity
@Table(name = "res_terminal_data_point")
@Getter
@Setter
public class TerminalEventDataParse {

    /**
     * The repository finds the newest point by the highest id, which relies on identity keys
     * growing with each insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "DATA_PARSE_ID")
    private Long dataParseId;

    @Column(name = "RESOURCE_ID")
    private String resourceId;

    @Column(name = "RESOURCE_SPEC_ID")
    private String resourceSpecId;

    @Column(name = "EVENT_SPEC_ID")
    private String eventSpecId;

    @Column(name = "MESSAGE_TOPIC")
    private String messageTopic;

    @Column(name = "MESSAGE_TYPE_ID")
    private String messageTypeId;

    @Column(name = "DATA_POINT_ID")
    private String dataPointId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "EVENT_TIME")
    private Date eventTime;

    @Column(name = "PARSE_STRING_PARAM", columnDefinition = "text")
    private String parseStringParam;

    @Column(name = "PARSE_NUMBER_PARAM", columnDefinition = "text")
    private String parseNumberParam;

    @Column(name = "DETAIL_INFO", columnDefinition = "text")
    private String detailInfo;
}
