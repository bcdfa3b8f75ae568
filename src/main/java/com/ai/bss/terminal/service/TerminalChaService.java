/*
 * Declares one lookup of a TerminalCha by its specification characteristic id.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.model.TerminalCha;

public interface TerminalChaService {

	//根据specChaId获取TerminalCha
	public TerminalCha findTerminalChaByChaSpecId(Long specChaId);
}
