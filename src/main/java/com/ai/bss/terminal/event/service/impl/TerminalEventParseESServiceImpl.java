package com.ai.bss.terminal.event.service.impl;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDataParse;
import com.ai.bss.terminal.event.model.TerminalEventTarget;
import com.ai.bss.terminal.event.repository.TerminalEventDataParseRepository;
import com.ai.bss.terminal.event.repository.TerminalEventTargetRepository;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/** 事件数据解析结果与指标值存储（原 Elasticsearch，现存于 res_terminal_data_point、res_terminal_event_target） */
@Service
public class TerminalEventParseESServiceImpl implements TerminalEventParseESService {

    private static final Logger log = LoggerFactory.getLogger(TerminalEventParseESServiceImpl.class);

    /**
     * Latest eventTime comes first, with dataParseId as the tie-breaker for rows that share a
     * timestamp.
     */
    private static final Sort NEWEST = Sort.by(Sort.Direction.DESC, "eventTime", "dataParseId");

    @Autowired
    TerminalEventDataParseRepository terminalEventDataParseRepository;

    @Autowired
    TerminalEventTargetRepository terminalEventTargetRepository;

    @Override
    public void saveTerminalEventDataParseForES(TerminalDataPoint terminalDataPoint) {
        // Round-trips the bean through a JSON string, so typed and untyped input take one path and
        // produce the same detailInfo shape.
        saveTerminalEventDataParseForES(JSON.parseObject(JSON.toJSONString(terminalDataPoint)));
    }

    @Override
    public void saveTerminalEventDataParseForES(JSONObject dataPoint) {
        TerminalEventDataParse dataParse = new TerminalEventDataParse();
        dataParse.setResourceId(dataPoint.getString("resourceId"));
        dataParse.setResourceSpecId(dataPoint.getString("resourceSpecId"));
        dataParse.setEventSpecId(dataPoint.getString("eventSpecId"));
        dataParse.setMessageTopic(dataPoint.getString("messageTopic"));
        dataParse.setMessageTypeId(dataPoint.getString("messageTypeId"));
        dataParse.setDataPointId(dataPoint.getString("dataPointId"));
        // A missing eventTime falls back to the current time, so every saved record has a time to
        // sort on under NEWEST.
        Date eventTime = dataPoint.getDate("eventTime");
        dataParse.setEventTime(eventTime == null ? new Date() : eventTime);
        dataParse.setDetailInfo(dataPoint.toJSONString());
        terminalEventDataParseRepository.save(dataParse);
    }

    @Override
    public void saveParseTargeValue(JSONObject beanMap, String parseStringJson, String parseNumberJson) {
        // Takes the matching row with the highest dataParseId and overwrites its parse fields in
        // place. No new row is written.
        TerminalEventDataParse dataParse = terminalEventDataParseRepository
            .findFirstByResourceIdAndDataPointIdOrderByDataParseIdDesc(beanMap.getString("resourceId"), beanMap.getString("dataPointId"));
        // If no data point has been saved for this resource and data point id, the results are
        // logged and dropped rather than stored.
        if (dataParse == null) {
            log.error("数据点不存在，解析结果未保存：" + beanMap.getString("resourceId"));
            return;
        }
        // Both values are stored as given, so a null argument clears any earlier value.
        dataParse.setParseStringParam(parseStringJson);
        dataParse.setParseNumberParam(parseNumberJson);
        terminalEventDataParseRepository.save(dataParse);
    }

    @Override
    public void saveTerminalEventTargetForES(JSONObject target) {
        TerminalEventTarget eventTarget = new TerminalEventTarget();
        eventTarget.setResourceId(target.getString("resourceId"));
        eventTarget.setTaskInstanceId(target.getString("taskInstanceId"));
        // eventTime is kept as the raw string from the input, with no date parsing.
        eventTarget.setEventTime(target.getString("eventTime"));
        // The input key saveEsTime maps to the saveTime column. When it is absent, the current
        // epoch milliseconds are used.
        Long saveTime = target.getLong("saveEsTime");
        eventTarget.setSaveTime(saveTime == null ? System.currentTimeMillis() : saveTime);
        eventTarget.setStaticTarget(target.getString("staticTarget"));
        eventTarget.setMeasureTarget(target.getString("measureTarget"));
        eventTarget.setCalculateTarget(target.getString("calculateTarget"));
        terminalEventTargetRepository.save(eventTarget);
    }

    @Override
    public ResponseResult findEventTargetForEs(JSONObject eventTarget) {
        String resourceId = eventTarget.getString("resourceId");
        String taskInstanceId = eventTarget.getString("taskInstanceId");
        // Filters only on resourceId and taskInstanceId. Unlike the data-point reads, no time
        // bounds apply.
        Specification<TerminalEventTarget> spec = (root, query, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            EventQueryUtils.addEqual(predicates, root, cb, "resourceId", resourceId);
            EventQueryUtils.addEqual(predicates, root, cb, "taskInstanceId", taskInstanceId);
            return cb.and(predicates.toArray(new Predicate[0]));
        };
        // Newest saveTime comes first, with targetId breaking ties. Every match is returned as one
        // list, not paged.
        List<JSONObject> targets = terminalEventTargetRepository.findAll(spec, Sort.by(Sort.Direction.DESC, "saveTime", "targetId"))
            .stream().map(TerminalEventParseESServiceImpl::toDoc).collect(Collectors.toList());
        return ResponseResult.sucess(targets);
    }

    @Override
    public ResponseResult findTerminalDataPointESDetail(TerminalDataPointDto terminalDataPointDto) {
        TerminalEventDataParse dataParse = EventQueryUtils.first(terminalEventDataParseRepository,
            spec(terminalDataPointDto, ids(terminalDataPointDto), null, null), NEWEST);
        return ResponseResult.sucess(dataParse == null ? null : toDoc(dataParse));
    }

    @Override
    public JSONArray findTerminalEventDataParseInResourceIdsLastData(TerminalDataPointDto terminalDataPointDto) {
        JSONArray result = new JSONArray();
        // Runs one query per id and keeps only resources that have a match. A null DTO gives an
        // empty array.
        for (String resourceId : ids(terminalDataPointDto)) {
            TerminalEventDataParse dataParse = EventQueryUtils.first(terminalEventDataParseRepository,
                spec(terminalDataPointDto, Collections.singletonList(resourceId), null, null), NEWEST);
            if (dataParse != null) {
                result.add(toDoc(dataParse));
            }
        }
        return result;
    }

    @Override
    public ResponseResult findTerminalEventDataParseES(TerminalDataPointDto terminalDataPointDto, PageInfo pageInfo) {
        return EventQueryUtils.page(terminalEventDataParseRepository, spec(terminalDataPointDto, ids(terminalDataPointDto), null, null),
            NEWEST, pageInfo, TerminalEventParseESServiceImpl::toDoc);
    }

    @Override
    public ResponseResult findTerminalDataStreamResolveDetail(TerminalEvent terminalEvent) {
        // 数据点的 dataPointId 即原始事件ID
        String dataPointId = terminalEvent.getEventId() == null ? null : String.valueOf(terminalEvent.getEventId());
        // No DTO is passed, so there are no time bounds or spec-id filters. Only the event's
        // resource id, its topic and its eventId (as dataPointId) narrow the search, and a null
        // eventId leaves dataPointId null.
        TerminalEventDataParse dataParse = EventQueryUtils.first(terminalEventDataParseRepository,
            spec(null, EventQueryUtils.splitIds(terminalEvent.getResourceId()), terminalEvent.getMessageTopic(), dataPointId), NEWEST);
        return ResponseResult.sucess(dataParse == null ? null : toDoc(dataParse));
    }

    private static List<String> ids(TerminalDataPointDto dto) {
        // Only resourceId is split here. TerminalDataPointDto supplies no second list of ids.
        return dto == null ? Collections.emptyList() : EventQueryUtils.splitIds(dto.getResourceId());
    }

    private static Specification<TerminalEventDataParse> spec(TerminalDataPointDto dto, List<String> ids, String messageTopic,
                                                              String dataPointId) {
        // Time bounds are parsed once, when the spec is built.
        Date start = dto == null ? null : EventQueryUtils.parseTime(dto.getStartTime());
        Date end = dto == null ? null : EventQueryUtils.parseTime(dto.getEndTime());
        return (root, query, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            EventQueryUtils.addFilters(predicates, root, cb, ids, start, end);
            // The resourceSpecId, eventSpecId and messageTypeId filters apply only when a DTO is
            // given. findTerminalDataStreamResolveDetail passes none.
            if (dto != null) {
                EventQueryUtils.addEqual(predicates, root, cb, "resourceSpecId", dto.getResourceSpecId());
                EventQueryUtils.addEqual(predicates, root, cb, "eventSpecId", dto.getEventSpecId());
                EventQueryUtils.addEqual(predicates, root, cb, "messageTypeId", dto.getMessageTypeId());
            }
            // Topic and dataPointId come from the arguments, not the DTO. Every caller except
            // findTerminalDataStreamResolveDetail passes null for both.
            EventQueryUtils.addEqual(predicates, root, cb, "messageTopic", messageTopic);
            EventQueryUtils.addEqual(predicates, root, cb, "dataPointId", dataPointId);
            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }

    private static JSONObject toDoc(TerminalEventDataParse dataParse) {
        // A row without detailInfo becomes an empty object rather than null, so result lists never
        // contain null entries.
        return dataParse.getDetailInfo() == null ? new JSONObject() : JSON.parseObject(dataParse.getDetailInfo());
    }

    private static JSONObject toDoc(TerminalEventTarget target) {
        // Rebuilds the shape used on save. saveTime goes back out under the key saveEsTime. The
        // three target columns, stored as JSON strings, are parsed into nested objects, and a null
        // column leaves its key out.
        JSONObject doc = new JSONObject();
        doc.put("resourceId", target.getResourceId());
        doc.put("taskInstanceId", target.getTaskInstanceId());
        doc.put("eventTime", target.getEventTime());
        doc.put("saveEsTime", target.getSaveTime());
        if (target.getStaticTarget() != null) {
            doc.put("staticTarget", JSON.parseObject(target.getStaticTarget()));
        }
        if (target.getMeasureTarget() != null) {
            doc.put("measureTarget", JSON.parseObject(target.getMeasureTarget()));
        }
        if (target.getCalculateTarget() != null) {
            doc.put("calculateTarget", JSON.parseObject(target.getCalculateTarget()));
        }
        return doc;
    }
}
