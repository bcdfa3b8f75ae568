/*
 * Records device events. saveTerminalEvent fills product spec, name and IMEI from the device and
 * saves the event, then copies it to each upper-level device whose product has a message spec for
 * a topic reached through business spec relations of the event's spec. saveTerminalEventES applies
 * the same device lookup but hands the event only to the search-store service. Both reject an
 * unknown resource ID with BaseException code 21101.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.business.spec.model.BusinessSpecRelation;
import com.ai.bss.business.spec.service.BusinessSpecRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalEventUploadService;
import com.ai.bss.terminal.service.TerminalRelationService;
import com.ai.bss.terminal.service.TerminalService;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalEventUploadServiceImpl implements TerminalEventUploadService {

    private static final Logger log = LoggerFactory.getLogger(TerminalEventUploadServiceImpl.class);

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    TerminalEventService terminalEventService;

    @Autowired
    TerminalEventESService terminalEventESService;

    @Autowired
    TerminalService terminalService;

    @Autowired
    TerminalRelationService terminalRelationService;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    BusinessSpecRelationService businessSpecRelationService;

    /**
     * The passed event is mutated and reused for every upper-device copy, so after a copy is saved
     * its resource fields describe the last device synced. The returned value is whatever the
     * first save produced. Sync failures are logged and do not change the outcome.
     */
    @Override
    public TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent) {

        log.info(" TerminalEventUploadServiceImpl================================ saveTerminalEvent: \n " + JSONObject.toJSONString(terminalEvent));
        Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalEvent.getResourceId());
        if (terminal == null) {
            throw new BaseException("21101", "设备不存在！");
        }
        terminalEvent.setResourceSpecId(String.valueOf(terminal.getSpecId()));
        terminalEvent.setResourceName(terminal.getResourceName());
        terminalEvent.setImei(terminal.getImei());

        // Marks this save as the device's own upload; the copies below set it to true.
        terminalEvent.setChildTerminalUpload(false);
        TerminalEvent terminalEventReturn = terminalEventService.saveTerminalEvent(terminalEvent);
        // Carries the caller's assetModelId over to the returned event.
        terminalEventReturn.setAssetModelId(terminalEvent.getAssetModelId());
        try {
            // 根据设备及事件类型关联关系同步将成员设备数据记录到主设备
            // 根据事件映射查询业务Spec
            // 1、查询关联业务Spec
            List<BusinessSpecRelation> mastMessageSpecList = businessSpecRelationService.findBusinessSpecRelationsByRelSpecId(Long.parseLong(terminalEventReturn.getEventSpecId()));
            // 1、查询上级设备
            List<Terminal> mastTerminalList = terminalRelationService.findUpTerminalByRelTermianlId(terminalEvent.getResourceId());
            // 2、根据业务Spec关联设备下事件本地化
            if (mastTerminalList != null && mastTerminalList.size() != 0) {
                // Every upper device is paired with every business spec relation, e.g. two upper
                // devices and three relations give six lookups. Each lookup saves a copy when that
                // device's product has a spec for the topic.
                TerminalMessageSpec terminalMessageSpec = null;
                TerminalMessageSpec mastTerminalMessageSpec = null;
                for (Terminal mastTerminal : mastTerminalList) {
                    // 业务类型spec
                    for (BusinessSpecRelation businessSpecRelation : mastMessageSpecList) {
                        // When the business spec has no message spec, the topic uploadInfo is used
                        // for the lookup on the upper device's product.
                        mastTerminalMessageSpec = terminalMessageSpecService.findBySpecId(businessSpecRelation.getSpecId());
                        // 事件类预定义类型 查询设备
                        terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(mastTerminalMessageSpec == null ? "uploadInfo" : mastTerminalMessageSpec.getMessageTopic(), mastTerminal.getSpecId());
                        if (terminalMessageSpec != null) {
                            // 设备同步
                            terminalEvent.setResourceId(mastTerminal.getResourceId());
                            terminalEvent.setMessageTopic(terminalMessageSpec.getMessageTopic());
                            terminalEvent.setResourceSpecId(String.valueOf(mastTerminal.getSpecId()));
                            terminalEvent.setResourceName(mastTerminal.getResourceName());
                            terminalEvent.setImei(mastTerminal.getImei());
                            terminalEvent.setDetailInfo(terminalEventReturn.getDetailInfo());
                            // 标记 当前设备同步
                            terminalEvent.setChildTerminalUpload(true);
                            terminalEventService.saveTerminalEvent(terminalEvent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a non-numeric eventSpecId in Long.parseLong, stops further
            // syncing; the original save has already happened.
            log.error("根据设备及事件关联关系同步将成员设备数据记录到主设备", e);
        }
        return terminalEventReturn;
    }

    /**
     * Validates the device and fills spec ID, name and IMEI, then delegates storage to the
     * search-store service without the upper-device sync.
     */
    @Override
    public TerminalEvent saveTerminalEventES(TerminalEvent terminalEvent) {
        Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalEvent.getResourceId());
        if (terminal == null) {
            throw new BaseException("21101", "设备不存在！");
        }
        terminalEvent.setResourceSpecId(String.valueOf(terminal.getSpecId()));
        terminalEvent.setResourceName(terminal.getResourceName());
        terminalEvent.setImei(terminal.getImei());
        return terminalEventESService.saveTerminalEventES(terminalEvent);
    }


}
