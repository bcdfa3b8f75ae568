/*
 * Enriches an incoming terminal data point with device, message-spec, product and related-asset
 * details. It writes the result to the search store through TerminalEventParseESService and then
 * posts it on two detached threads to the configured linkage and alarm endpoints. It also caches
 * per-task target values (static, measure, calculate) in Redis and writes each batch entry to the
 * search store as history. Reads try Redis first and fall back to the search store when any of the
 * three kinds is missing. saveTargetValue and findTargetValue build the same Redis key format, so
 * a change to one must be mirrored in the other.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.dto.TerminalCharDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.repository.TerminalRelationRepository;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalDataPointService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ql.util.express.ExpressRunner;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class TerminalDataPointServiceImpl implements TerminalDataPointService {

    private static final Logger log = LoggerFactory.getLogger(TerminalDataPointServiceImpl.class);

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    TerminalRepository terminalRepository;

    @Autowired
    TerminalRelationRepository terminalRelationRepository;

    @Autowired
    TerminalEventParseESService terminalEventParseESService;

    /**
     * Target of the asynchronous linkage POST; when linkage.handleDataPoint.url is not configured
     * the literal text Empty is injected instead.
     */
    @Value("${linkage.handleDataPoint.url:Empty}")
    private String linkageDataPointUrl;

    /**
     * Base URL of the alarm POST; a resourceId query parameter is appended per data point. It
     * falls back to the literal text Empty when asset.alarmData.url is unset.
     */
    @Value("${asset.alarmData.url:Empty}")
    private String assetAlarmDataUrl;

    /**
     * Holds the latest target JSON per resource and task instance; saveTargetValue writes it and
     * findTargetValue reads it.
     */
    @Resource
    private RedisCacheUtil redisCacheUtil;

    private static final ExpressRunner runner = new ExpressRunner();

    /**
     * Key prefixes; the full key is prefix + resourceId + "_" + taskInstanceId, e.g. resource R1
     * and task T9 give STATIC_TARGET_R1_T9.
     */
    private static final String REDIS_STATIC_TARGET_KEY = "STATIC_TARGET_";
    private static final String REDIS_MEASURE_TARGET_KEY = "MEASURE_TARGET_";
    private static final String REDIS_CALCULATE_TARGET_KEY = "CALCULATE_TARGET_";
    private static final String STATIC_TARGET = "1";
    private static final String MEASURE_TARGET = "2";
    private static final String CALCULATE_TARGET = "3";

    /**
     * Fills lookups into the passed object itself and returns that same object. An unknown device,
     * a missing message spec for the topic and product, or a missing product throws BaseException
     * before anything is stored, while a BaseException raised during saving is only logged.
     */
    @Override
    public TerminalDataPoint saveTerminalDataPoint(TerminalDataPoint terminalDataPoint) {
        // Arrival time is captured first so that a data point without an event time gets the
        // moment it was received.
        Timestamp eventTime = new Timestamp(System.currentTimeMillis());
        log.debug("\n\n\n\n获得原始数据" + terminalDataPoint.toJSONString());
        if (terminalDataPoint.getEventTime() == null) {
            terminalDataPoint.setEventTime(eventTime);
        }
        // The pattern appends a space-separated three-digit millisecond field after the seconds. A
        // new SimpleDateFormat per call keeps it confined to this thread, since SimpleDateFormat
        // is not thread-safe.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        terminalDataPoint.setEventTimeStr(sdf.format(terminalDataPoint.getEventTime()));

        // Device lookup by resource ID; every later lookup depends on this device's spec ID and
        // name.
        Terminal terminal = terminalRepository.findByResourceId(terminalDataPoint.getResourceId());
        if (terminal == null) {
            throw new BaseException("设备ID无效！");
        }

        // dataPointId的处理
        terminalDataPoint.setDataPointId(terminalDataPoint.getTerminalEventId());
        terminalDataPoint.setResourceName(terminal.getResourceName());
        // The message spec is resolved by the data point's topic together with the device's
        // product spec ID, so the same topic can map to different specs for different products.
        TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService
            .findByMessageTopicAndResoureSpecId(terminalDataPoint.getMessageTopic(),
                terminal.getSpecId());

        if (terminalMessageSpec == null) {
            throw new BaseException("messageTopic或eventSpecId不正确！");
        }

        if (terminalMessageSpec != null) {
            terminalDataPoint.setEventSpecName(terminalMessageSpec.getSpecName());
            terminalDataPoint.setEventSpecId(String.valueOf(terminalMessageSpec.getSpecId()));
        }

        // Product details come from the device's spec ID; without them resourceSpecId and specName
        // could not be filled, so the data point is rejected.
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
        if (resourceSpec == null) {
            log.error("该设备无产品信息！");
            throw new BaseException("该设备无产品信息！");
        }

        // Relations in which this device is the related resource lead to the asset, which is the
        // relation's own resourceId; the first relation is taken when there are several.
        List<TerminalRelation> terminalRelations = terminalRelationRepository
            .findByRelResourceId(terminalDataPoint.getResourceId());
        Terminal asset = null;
        if (!CollectionUtils.isEmpty(terminalRelations)) {//假设一个关联资产
            TerminalRelation terminalRelation = terminalRelations.get(0);
            asset = terminalRepository.findByResourceId(terminalRelation.getResourceId());
        }
        // Without an asset the data point is still saved; only the asset fields stay unset, and no
        // asset copy is written.
        if (asset != null) {
            terminalDataPoint.setAssetModelId(String.valueOf(asset.getSpecId()));
            terminalDataPoint.setAssetName(asset.getResourceName());
            terminalDataPoint.setAssetId(asset.getResourceId());
        } else {
            log.error("设备无资产模型");
        }
        terminalDataPoint.setResourceSpecId(String.valueOf(resourceSpec.getSpecId()));
        terminalDataPoint.setSpecName(resourceSpec.getSpecName());

        // When the message spec has a parent (upSpecId), the event type name and message type ID
        // come from that parent. If the parent is not found, both fields stay unset.
        if (terminalMessageSpec.getUpSpecId() != null) {
            terminalMessageSpec = terminalMessageSpecService.findTerminalMessageSpecById(terminalMessageSpec.getUpSpecId());
            if (terminalMessageSpec != null) {
                terminalDataPoint.setEventTypeName(terminalMessageSpec.getSpecName());
                terminalDataPoint.setMessageTypeId(String.valueOf(terminalMessageSpec.getSpecId()));
            }
        }

        // Only BaseException is caught here, so other runtime exceptions from the save calls reach
        // the caller. The two dispatch threads start only after saving has completed.
        try {
            log.debug("save event data:" + terminalDataPoint);
            Map<String, Double> parseNumberParamMap = terminalDataPoint.getParseNumberParamMap();
            Map<String, String> parseStringParamMap = terminalDataPoint.getParseStringParamMap();

            JSONObject beanMap = null;
            // With no parsed parameters the data point is stored as it is: once under the device
            // and, when an asset exists, once more as a copy under the asset's resource ID.
            if (CollectionUtils.isEmpty(parseNumberParamMap) && CollectionUtils.isEmpty(parseStringParamMap)) {
                log.debug("terminalDataPoint:" + terminalDataPoint);

                terminalEventParseESService.saveTerminalEventDataParseForES(terminalDataPoint);
                // The JSON round trip yields a separate object, so changing its resourceId leaves
                // the original, which is returned and posted, untouched.
                TerminalDataPoint assetTerminalDataPoint = JSON.parseObject(JSON.toJSONString(terminalDataPoint), TerminalDataPoint.class);
                if (asset != null) {
                    assetTerminalDataPoint.setResourceId(asset.getResourceId());
                    terminalEventParseESService.saveTerminalEventDataParseForES(assetTerminalDataPoint);
                }
            } else {
                // This branch runs when at least one map has entries, so either map may still be
                // null; a null map is replaced by an empty one before merging.
                String parseStringJsonStr = JSON.toJSONString(parseStringParamMap);
                String parseNumberJsonStr = JSON.toJSONString(parseNumberParamMap);
                log.debug("parseNumberParamMap:" + parseNumberJsonStr);
                log.debug("parseStringParamMap:" + parseStringJsonStr);
                beanMap = JSON.parseObject(JSON.toJSONString(terminalDataPoint));
                log.debug("beanMap:" + beanMap);
                // Parsed values become top-level fields over the serialized data point, so a
                // parameter named like a property (e.g. resourceId) overrides it in the stored
                // document.
                beanMap.putAll(parseNumberParamMap == null ? new HashMap<>() : parseNumberParamMap);
                beanMap.putAll(parseStringParamMap == null ? new HashMap<>() : parseStringParamMap);
                log.debug("save event data add param:" + beanMap);
                terminalEventParseESService.saveTerminalEventDataParseForES(beanMap);

                // The same merged document, together with the raw JSON of both maps, is passed on
                // for target-value parsing.
                terminalEventParseESService.saveParseTargeValue(beanMap, parseStringJsonStr, parseNumberJsonStr);
            }
            // 联动处理
            new Thread(new Runnable() {
                // The linkage thread posts the enriched data point, not the merged map, as UTF-8
                // JSON. It runs detached, so the caller returns before the POST finishes, and a
                // failure only reaches the log.
                final String url = linkageDataPointUrl;
                final Map<String, String> data = new HashMap<>(2);

                @Override
                public void run() {
                    CloseableHttpClient httpClient = HttpClients.createDefault();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
                    StringEntity se = new StringEntity(JSONObject.toJSONString(terminalDataPoint), Charset.forName("UTF-8"));
                    httpPost.setEntity(se);
                    // try-with-resources on the already declared client variable (Java 9 syntax)
                    // closes both the response and the client after the call.
                    try (httpClient; CloseableHttpResponse response = httpClient.execute(httpPost)) {
                        log.error("开启新线程执行联动处理，线程名为:" + Thread.currentThread().getName() + ",执行结果：" + JSONObject.toJSONString(response));
                    } catch (IOException e) {
                        log.error("sendPost Exception: ", e);
                    }
                }
            }).start();
            // 处理告警信息
            final JSONObject terminalDataPointBean = beanMap != null ? beanMap : JSON.parseObject(JSON.toJSONString(terminalDataPoint));
            // The alarm thread sends the merged document when parameters were present, otherwise a
            // JSON copy of the data point. It appends the device ID as a query parameter, e.g. the
            // base URL plus ?resourceId=R1.
            new Thread(new Runnable() {
                final String url = assetAlarmDataUrl + "?resourceId=" + terminalDataPoint.getResourceId();
                final Map<String, String> data = new HashMap<>(2);

                @Override
                public void run() {
                    CloseableHttpClient httpClient = HttpClients.createDefault();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
                    StringEntity se = new StringEntity(terminalDataPointBean.toJSONString(), Charset.forName("UTF-8"));
                    httpPost.setEntity(se);
                    try (httpClient; CloseableHttpResponse response = httpClient.execute(httpPost)) {
                        log.error("开启新线程执行告警规则处理，线程名为:" + Thread.currentThread().getName() + ",执行结果：" + JSONObject.toJSONString(response));
                    } catch (IOException e) {
                        log.error("sendPost Exception: ", e);
                    }
                }
            }).start();
        } catch (BaseException e) {
            log.error(e.getMessage());
        }

        // The returned object carries the enrichment fields but not the parsed parameters, which
        // were merged only into the stored copy.
        log.debug("解析后的数据，terminalDataPoint:{}", JSON.toJSONString(terminalDataPoint));
        return terminalDataPoint;
    }

    /**
     * For each DTO, every present target JSON string is cached in Redis with the DTO's eventTime
     * added inside it, overwriting the previous value for that resource and task. A search-store
     * document combining the targets is written for history. A null target kind is neither cached
     * nor stored, so an older cached value of that kind remains, and a null or empty list does
     * nothing.
     */
    @Override
    public void saveTargetValue(List<TerminalCharDto> dto) {
        if (CollectionUtils.isEmpty(dto)) {
            return;
        }
        log.debug("terminalCharDtoList:{}", JSON.toJSONString(dto));
        dto.forEach(m -> {
            JSONObject esSaveEntity = new JSONObject();
            if (m.getStaticTarget() != null) {
                JSONObject staticTargetJson = JSONObject.parseObject(m.getStaticTarget());
                staticTargetJson.put("eventTime", m.getEventTime());
                redisCacheUtil.setValueByKey(REDIS_STATIC_TARGET_KEY + m.getResourceId() + "_" + m.getTaskInstanceId(),
                    staticTargetJson.toJSONString());
                // The stored document parses the original string again, so its nested target lacks
                // the added eventTime, which is kept at top level instead.
                esSaveEntity.put("staticTarget", JSONObject.parseObject(m.getStaticTarget()));
            }
            if (m.getMeasureTarget() != null) {
                JSONObject measureTargetJson = JSONObject.parseObject(m.getMeasureTarget());
                measureTargetJson.put("eventTime", m.getEventTime());
                redisCacheUtil.setValueByKey(REDIS_MEASURE_TARGET_KEY + m.getResourceId() + "_" + m.getTaskInstanceId(),
                    measureTargetJson.toJSONString());
                esSaveEntity.put("measureTarget", JSONObject.parseObject(m.getMeasureTarget()));
            }
            if (m.getCalculateTarget() != null) {
                JSONObject calculateTargetJson = JSONObject.parseObject(m.getCalculateTarget());
                calculateTargetJson.put("eventTime", m.getEventTime());
                redisCacheUtil.setValueByKey(REDIS_CALCULATE_TARGET_KEY + m.getResourceId() + "_" + m.getTaskInstanceId(),
                    calculateTargetJson.toJSONString());
                esSaveEntity.put("calculateTarget", JSONObject.parseObject(m.getCalculateTarget()));
            }
            esSaveEntity.put("eventTime", m.getEventTime());
            esSaveEntity.put("resourceId", m.getResourceId());
            // saveEsTime records when the document was written, which is separate from the
            // device-side eventTime.
            esSaveEntity.put("saveEsTime", System.currentTimeMillis());
            esSaveEntity.put("taskInstanceId", m.getTaskInstanceId());
            log.debug("esSaveEntity:{}", JSON.toJSONString(esSaveEntity));
            terminalEventParseESService.saveTerminalEventTargetForES(esSaveEntity);
        });
    }

    /**
     * When all three target kinds are cached, this returns the single Redis-built element.
     * Otherwise it queries the search store and builds one DTO per hit, and any kind found in
     * Redis takes precedence over the hit's own value.
     */
    @Override
    public List<TerminalCharDto> findTargetValue(TerminalCharDto dto) {
        // 返回结果
        List<TerminalCharDto> resultList = new ArrayList<>();

        // redis数据
        TerminalCharDto element = new TerminalCharDto();
        element.setTaskInstanceId(dto.getTaskInstanceId());
        element.setResourceId(dto.getResourceId());
        // exist turns false as soon as one kind is missing; e.g. static and measure cached but
        // calculate absent still triggers the search-store fallback.
        boolean exist = true;
        String staticTarget = (String) redisCacheUtil
            .getValueByKey(REDIS_STATIC_TARGET_KEY + dto.getResourceId() + "_" + dto.getTaskInstanceId());
        if (StringUtils.isNotBlank(staticTarget)) {
            element.setStaticTarget(staticTarget);
            // eventTime is set from each cached kind in turn, so the calculate target's time wins
            // when several kinds are present.
            element.setEventTime(JSONObject.parseObject(staticTarget).getString("eventTime"));
        } else {
            exist = false;
        }
        String measureTarget = (String) redisCacheUtil
            .getValueByKey(REDIS_MEASURE_TARGET_KEY + dto.getResourceId() + "_" + dto.getTaskInstanceId());
        if (StringUtils.isNotBlank(measureTarget)) {
            element.setMeasureTarget(measureTarget);
            element.setEventTime(JSONObject.parseObject(measureTarget).getString("eventTime"));
        } else {
            exist = false;
        }
        String calculateTarget = (String) redisCacheUtil
            .getValueByKey(REDIS_CALCULATE_TARGET_KEY + dto.getResourceId() + "_" + dto.getTaskInstanceId());
        if (StringUtils.isNotBlank(calculateTarget)) {
            element.setCalculateTarget(calculateTarget);
            element.setEventTime(JSONObject.parseObject(calculateTarget).getString("eventTime"));
        } else {
            exist = false;
        }

        // 如果redis有数据，意味着这是最新的一次返回值
        if (!exist) {
            // 从ES查询数据
            JSONObject eventTarget = new JSONObject();
            eventTarget.put("resourceId", dto.getResourceId());
            eventTarget.put("taskInstanceId", dto.getTaskInstanceId());
            ResponseResult eventTargetForEs = terminalEventParseESService.findEventTargetForEs(eventTarget);
            // Result code "0" is treated as success; the result is re-serialized and read as an
            // array of hit objects.
            if (StringUtils.equals(eventTargetForEs.getResultCode(), "0")) {
                JSONArray resultArray = JSON.parseArray(JSON.toJSONString(eventTargetForEs.getResult()));
                resultArray.forEach(e -> {
                    JSONObject f = (JSONObject) e;
                    TerminalCharDto m = new TerminalCharDto();
                    m.setTaskInstanceId(dto.getTaskInstanceId());
                    m.setResourceId(f.getString("resourceId"));
                    m.setEventTime(f.getString("eventTime"));
                    // For each kind the Redis value is used when present; otherwise the hit's JSON
                    // object is re-serialized to a string, or null when the hit lacks it.
                    m.setMeasureTarget(element == null || element.getMeasureTarget() == null ? f.getJSONObject("measureTarget") == null ? null : f.getJSONObject("measureTarget").toJSONString() : element.getMeasureTarget());
                    m.setStaticTarget(element == null || element.getStaticTarget() == null ? f.getJSONObject("staticTarget") == null ? null : f.getJSONObject("staticTarget").toJSONString() : element.getStaticTarget());
                    m.setCalculateTarget(element == null || element.getCalculateTarget() == null ? f.getJSONObject("calculateTarget") == null ? null : f.getJSONObject("calculateTarget").toJSONString() : element.getCalculateTarget());
                    resultList.add(m);
                });
            }
        } else {
            resultList.add(element);
        }
        // Covers a failed query and an empty hit list, so the caller gets at least the partly
        // filled Redis element.
        if (resultList.size() == 0) {
            resultList.add(element);
        }
        return resultList;
    }

}
