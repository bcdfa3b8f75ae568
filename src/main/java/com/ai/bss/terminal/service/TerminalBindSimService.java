package com.ai.bss.terminal.service;

import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.Terminal;

/**
 * Covers the binding between a terminal and a SIM card. The two check methods test each side
 * before bindingCardAndTerminal. Unbinding is keyed by a resourceId String rather than the DTO.
 */
public interface TerminalBindSimService {
    /**
     * 检查表TerminalBindSim中，给定IMI号对应的状态是否是bing
     * @param terminalDto 传入IMI号码的对象
     * @return 若绑定，返回true
     */
    boolean checkBundingTerminal(TerminalDto terminalDto);

    /**
     * 检查表TerminalBindSim中，给定物理卡号是否是已经被绑定
     * @param terminalDto 传入物理卡号码的对象
     * @return 若绑定，返回true
     */
    boolean checkBundingCardNo(TerminalDto terminalDto);

    /**
     * 绑定终端和物理卡
     * @param terminalDto
     */
    void bindingCardAndTerminal(TerminalDto terminalDto);

    /**
     * 通过IMI解除绑定的物理卡和终端
     * @param resourceId
     */
    void deleteBindingCardAndTerminal(String resourceId);

    /**
     * 更新终端绑定的物理卡IMI和物理卡号
     * @param terminalDto
     */
    void updateBindingCardAndTerminal(TerminalDto terminalDto);

    /**
     * 通过IMI查询与终端绑定的物理卡
     * @param terminalDto
     * @return Terminal
     */
    Terminal findBindingCardAndTerminalByResourceId(TerminalDto terminalDto);
}
