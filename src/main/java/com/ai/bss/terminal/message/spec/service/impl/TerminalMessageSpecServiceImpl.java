/*
 * Looks up message specs through the repository, returning null when an argument is null or
 * nothing matches.
 */
package com.ai.bss.terminal.message.spec.service.impl;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.repository.TerminalMessageSpecRepository;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalMessageSpecServiceImpl implements TerminalMessageSpecService {

    @Autowired
    TerminalMessageSpecRepository terminalMessageSpecRepository;

    @Override
    public TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId) {
        // A null topic or null product id returns null without querying.
        if (messageTopic == null || resourceSpecId == null) {
            return null;
        }
        // If several specs share the same topic and product, the lowest specId is chosen, so the
        // result is stable.
        return terminalMessageSpecRepository.findFirstByMessageTopicAndResourceSpecIdOrderBySpecIdAsc(messageTopic, resourceSpecId);
    }

    @Override
    public TerminalMessageSpec findTerminalMessageSpecById(Long specId) {
        // Delegates to findBySpecId, so both methods return the same result.
        return findBySpecId(specId);
    }

    @Override
    public TerminalMessageSpec findBySpecId(Long specId) {
        return specId == null ? null : terminalMessageSpecRepository.findById(specId).orElse(null);
    }
}
