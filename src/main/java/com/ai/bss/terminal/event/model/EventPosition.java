/*
 * Location attached to an event; TerminalEvent holds it in a @Transient field, so it is never
 * stored with the event row.
 */
package com.ai.bss.terminal.event.model;

import lombok.Data;

/** 事件点位 */
@Data
public class EventPosition {

    private String latitude;

    private String longitude;

    private String positionName;

    private String positionType;

    private String height;

    private String mapType;
}
