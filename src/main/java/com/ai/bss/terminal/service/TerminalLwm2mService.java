/*
 * Declares LWM2M object access for a terminal: a cached object lookup and a cache clear, both
 * keyed by resourceId, a query through Lwm2mTerminalInfoDto, and observation by resourceId and
 * imei.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.dto.Lwm2mTerminalInfo;
import com.ai.bss.terminal.dto.Lwm2mTerminalInfoDto;

public interface TerminalLwm2mService {

    Lwm2mTerminalInfo getLwm2mTerminalOjbectsCache(String resourceId);

    /**
     * 查寻终端LWM2M所有对象
     * @param lwm2mTerminalInfoDto	封装终端属性的Dto
     * @return
     */
    Lwm2mTerminalInfoDto findLwm2mTerminalOjbects(Lwm2mTerminalInfoDto lwm2mTerminalInfoDto);

    void clearLwm2mTerminalOjbectsCache(String resourceId);

    /**
     * 观察某个对象
     * @param resourceId
     * @param imei
     */
    void observeTerminal(String resourceId, String imei);
}
