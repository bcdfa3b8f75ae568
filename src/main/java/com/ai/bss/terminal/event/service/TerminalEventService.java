/*
 * Contract for saving device events, one row per call.
 */
package com.ai.bss.terminal.event.service;

import com.ai.bss.terminal.event.model.TerminalEvent;

public interface TerminalEventService {

    /**
     * 保存设备事件（每次新增一条记录），按消息主题填充事件规格ID
     */
    TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent);
}
