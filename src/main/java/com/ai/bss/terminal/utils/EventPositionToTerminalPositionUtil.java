/*
 * Copies the location fields of an event position onto a terminal position.
 */
package com.ai.bss.terminal.utils;

import com.ai.bss.terminal.event.model.EventPosition;
import com.ai.bss.terminal.model.TerminalPosition;

/** 具体功能:EventPosition转TerminalPosition **/
public class EventPositionToTerminalPositionUtil {

    /**
     * Writes into the terminalPosition passed in and returns that same object. Its other fields
     * keep their values, and a null argument fails on the first access.
     */
    public static TerminalPosition EventPositionToTerminalPosition(TerminalPosition terminalPosition, EventPosition eventPosition){

        terminalPosition.setPositionName(eventPosition.getPositionName());
        terminalPosition.setPositionType(eventPosition.getPositionType());
        terminalPosition.setLatitude(eventPosition.getLatitude());
        terminalPosition.setLongitude(eventPosition.getLongitude());
        terminalPosition.setHeight(eventPosition.getHeight());
        terminalPosition.setMapType(eventPosition.getMapType());

        return terminalPosition;
    }
}
