/*
 * Looks up a terminal characteristic by its characteristic spec ID through the repository.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.bss.terminal.model.TerminalCha;
import com.ai.bss.terminal.repository.TerminalChaRepository;
import com.ai.bss.terminal.service.TerminalChaService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalChaServiceImpl implements TerminalChaService {

	@Autowired
	private TerminalChaRepository terminalChaRepository;
    
	@Override
	public TerminalCha findTerminalChaByChaSpecId(Long chaSpecId) {
		// When several records share the spec ID, only the first one the repository finds is
		// returned.
		return terminalChaRepository.findFirstByChaSpecId(chaSpecId);
	}
}
