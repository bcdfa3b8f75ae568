package com.ai.bss.terminal.service;

import com.ai.bss.terminal.dto.TerminalDto;

import java.util.Map;

/**
 * Every authentication mode takes the same TerminalDto and returns a raw Map. Callers must know
 * which keys each mode puts in the map, because the type does not say.
 */
public interface TerminalAuthService {

    /**
     * 用于演示demo的登录鉴权.
     * @param terminalDto	终端属性封装Dto
     * @return
     */
    Map authenticationTerminalForDemo(TerminalDto terminalDto);
    
    /**
     * 通过resourceId 查找终端鉴权类型
     * @param terminalDto
     * @return
     */
    Map findauthtypeByresourceId(TerminalDto terminalDto);
    
    /**
     * Lwm2m协议下用于演示demo的登录鉴权.
     * @param terminalDto	终端属性封装Dto
     * @return
     */
    Map authenticationTerminalForLwm2m(TerminalDto terminalDto);

    /**
     * 产品模式鉴权
     * @param terminalDto	终端属性封装Dto
     * @return
     */
    Map authenticationByproductkeyTerminal(TerminalDto terminalDto);

    /**
     * 单品模式鉴权
     * @param terminalDto	终端属性封装Dto
     * @return
     */
    Map authenticationBydeviceidTerminal(TerminalDto terminalDto);

    /**
     * 终端登录认证
     * @param terminalDto 终端生产-必须终端序列号和终端型号
     * 							上线终端 - 必须终端序列号,终端型号和密码
     * @return
     */
    Map authenticationTerminal(TerminalDto terminalDto);

    /**
     * 锁定终端信息
     * @param terminalDto
     */
    void lockTerminal(TerminalDto terminalDto);

    /**
     * 解锁终端
     * @param terminalDto
     */
    void unlockTerminal(TerminalDto terminalDto);
}
