/*
 * Saves a terminal event as a new row and, where possible, fills its eventSpecId from the message
 * spec that matches its topic and product.
 */
package com.ai.bss.terminal.event.service.impl;

import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.repository.TerminalEventRepository;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalEventServiceImpl implements TerminalEventService {

    @Autowired
    TerminalEventRepository terminalEventRepository;

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Override
    public TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent) {
        // 调用方会修改并再次提交同一对象：每次复制为新记录
        TerminalEvent event = new TerminalEvent();
        // eventId and eventTime are excluded from the copy, so the repository receives a new
        // entity without the caller's id or time.
        BeanUtils.copyProperties(terminalEvent, event, "eventId", "eventTime");
        // resourceSpecId must be all digits to be parsed as a Long. For example, "12" triggers the
        // lookup while "12a", empty or null skip it. When the lookup is skipped or finds no spec,
        // eventSpecId keeps the copied value.
        if (NumberUtils.isDigits(event.getResourceSpecId())) {
            TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService
                .findByMessageTopicAndResoureSpecId(event.getMessageTopic(), Long.valueOf(event.getResourceSpecId()));
            if (terminalMessageSpec != null) {
                event.setEventSpecId(String.valueOf(terminalMessageSpec.getSpecId()));
            }
        }
        return terminalEventRepository.save(event);
    }
}
