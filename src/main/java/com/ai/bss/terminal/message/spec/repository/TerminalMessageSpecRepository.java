/*
 * Stores terminal message specs and finds one by message topic and product id.
 */
package com.ai.bss.terminal.message.spec.repository;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TerminalMessageSpecRepository extends JpaRepository<TerminalMessageSpec, Long> {

    /**
     * Of several matches the lowest specId wins; no match gives null.
     */
    TerminalMessageSpec findFirstByMessageTopicAndResourceSpecIdOrderBySpecIdAsc(String messageTopic, Long resourceSpecId);
}
