/*
 * Declares two save paths for an uploaded TerminalEvent, one for the database and one for ES, each
 * returning the event.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.event.model.TerminalEvent;

public interface TerminalEventUploadService {

    /**
     * 将终端事件上报数据保存到数据库
     * @param terminalEvent
     */
    TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent);

    /**
     * 将终端事件上报数据保存到ES数据库
     * @param terminalEvent
     */
    TerminalEvent saveTerminalEventES(TerminalEvent terminalEvent);

}
