/*
 * Lookups for message specs, either by topic within a product or by spec id.
 */
package com.ai.bss.terminal.message.spec.service;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

public interface TerminalMessageSpecService {

    /**
     * 按消息主题查询产品下的消息规格，无则返回null
     */
    TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId);

    TerminalMessageSpec findTerminalMessageSpecById(Long specId);

    TerminalMessageSpec findBySpecId(Long specId);
}
