/*
 * JPA entity for table res_terminal_event_target: static, measure and calculate indicator texts
 * for one resource and task instance at an event time. It has the same fields as TerminalCharDto,
 * plus an id and saveTime.
 */
package com.ai.bss.terminal.event.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 设备指标值（静态/测量/计算指标，JSON文本） */
@Entity
@Table(name = "res_terminal_event_target")
@Getter
@Setter
public class TerminalEventTarget {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "TARGET_ID")
    private Long targetId;

    @Column(name = "RESOURCE_ID")
    private String resourceId;

    @Column(name = "TASK_INSTANCE_ID")
    private String taskInstanceId;

    /**
     * Stored as text, unlike the Date eventTime of TerminalEvent, so any ordering or range on it
     * compares strings.
     */
    @Column(name = "EVENT_TIME")
    private String eventTime;

    @Column(name = "SAVE_TIME")
    private Long saveTime;

    @Column(name = "STATIC_TARGET", columnDefinition = "text")
    private String staticTarget;

    @Column(name = "MEASURE_TARGET", columnDefinition = "text")
    private String measureTarget;

    @Column(name = "CALCULATE_TARGET", columnDefinition = "text")
    private String calculateTarget;
}
