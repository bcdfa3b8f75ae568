/*
 * Stores and queries terminal events through JPA. Saving is handed to TerminalEventService. Every
 * read builds a Specification from a TerminalEventDto and passes it, with the NEWEST sort, to
 * EventQueryUtils against TerminalEventRepository. ids() merges the DTO's resourceId and
 * resourceIds into one list, and spec() combines that list with the DTO's time bounds and message
 * topic. The paged, single and per-resource reads all go through these two helpers, so a filter
 * change in spec() reaches every read.
 */
package com.ai.bss.terminal.event.service.impl;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.event.repository.TerminalEventRepository;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/** 设备事件存储（原 Elasticsearch，现存于 res_terminal_event） */
@Service
public class TerminalEventESServiceImpl implements TerminalEventESService {

    /**
     * Latest eventTime comes first. eventId breaks ties between events that share a timestamp, so
     * the order is the same on every query and page.
     */
    private static final Sort NEWEST = Sort.by(Sort.Direction.DESC, "eventTime", "eventId");

    @Autowired
    TerminalEventService terminalEventService;

    @Autowired
    TerminalEventRepository terminalEventRepository;

    @Override
    public TerminalEvent saveTerminalEventES(TerminalEvent terminalEvent) {
        return terminalEventService.saveTerminalEvent(terminalEvent);
    }

    @Override
    public ResponseResult findTerminalEventES(TerminalEventDto terminalEventDto, PageInfo pageInfo) {
        // e -> e maps each entity to itself, so the page holds the TerminalEvent objects
        // unchanged.
        return EventQueryUtils.page(terminalEventRepository, spec(terminalEventDto, ids(terminalEventDto)), NEWEST, pageInfo, e -> e);
    }

    @Override
    public ResponseResult findTerminalEventESDetail(TerminalEventDto terminalEventDto) {
        TerminalEvent terminalEvent = EventQueryUtils.first(terminalEventRepository, spec(terminalEventDto, ids(terminalEventDto)), NEWEST);
        return ResponseResult.sucess(terminalEvent);
    }

    @Override
    public JSONArray findTerminalEventESInResourceIdsLastData(TerminalEventDto terminalEventDto) {
        JSONArray result = new JSONArray();
        // Runs one query per resource id, each limited to that single id. The result therefore
        // holds at most one event per resource and skips resources with no match. A null DTO gives
        // an empty array.
        for (String resourceId : ids(terminalEventDto)) {
            TerminalEvent terminalEvent = EventQueryUtils.first(terminalEventRepository,
                spec(terminalEventDto, Collections.singletonList(resourceId)), NEWEST);
            if (terminalEvent != null) {
                result.add(JSON.toJSON(terminalEvent));
            }
        }
        return result;
    }

    private static List<String> ids(TerminalEventDto dto) {
        // A null DTO gives an empty list, so the readers loop over nothing instead of failing.
        return dto == null ? Collections.emptyList() : EventQueryUtils.splitIds(dto.getResourceId(), dto.getResourceIds());
    }

    private static Specification<TerminalEvent> spec(TerminalEventDto dto, List<String> ids) {
        // Start, end and topic are read once when the spec is built, not each time the lambda
        // runs. A null DTO leaves all three null.
        Date start = dto == null ? null : EventQueryUtils.parseTime(dto.getStartTime());
        Date end = dto == null ? null : EventQueryUtils.parseTime(dto.getEndTime());
        String messageTopic = dto == null ? null : dto.getMessageTopic();
        return (root, query, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            EventQueryUtils.addFilters(predicates, root, cb, ids, start, end);
            EventQueryUtils.addEqual(predicates, root, cb, "messageTopic", messageTopic);
            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }
}
