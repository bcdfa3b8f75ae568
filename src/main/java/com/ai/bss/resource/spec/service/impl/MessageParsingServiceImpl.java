/*
 * Service that finds a message parsing rule by query-by-example, using a partly filled probe
 * entity.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.repository.MessageParsingRepository;
import com.ai.bss.resource.spec.service.MessageParsingService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;

@Service
public class MessageParsingServiceImpl implements MessageParsingService {

    @Autowired
    MessageParsingRepository messageParsingRepository;

    @Override
    public MessageParsing findMessageParsing(MessageParsing messageParsing) {
        // Example.of matches every non-null field of the probe exactly and ignores the null ones,
        // so an all-null probe matches every row.
        List<MessageParsing> list = messageParsingRepository.findAll(Example.of(messageParsing));
        // No ordering is given, so when several rows match, which one comes back is not fixed.
        return list.isEmpty() ? null : list.get(0);
    }
}
