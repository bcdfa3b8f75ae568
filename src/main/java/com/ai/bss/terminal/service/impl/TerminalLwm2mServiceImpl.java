/*
 * Reads the LwM2M object layout a device reports to an external LwM2M client service, holds it in
 * a cache keyed by terminal resource id, and turns it into per-object DTOs enriched with locally
 * defined object specs. findLwm2mTerminalOjbects calls the cacheable getter, splits each link URL
 * into object and instance ids, and groups instances under their object. observeTerminal walks
 * that grouped result and posts an observe request for each readable resource.
 * clearLwm2mTerminalOjbectsCache drops the cached entry, so the next read fetches from the service
 * again.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecRelationService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.util.HttpServiceUtil;
import com.ai.bss.resource.spec.dto.Lwm2mInstanceDto;
import com.ai.bss.resource.spec.dto.Lwm2mResourceDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.software.repository.IotApplicationTypeRepository;
import com.ai.bss.software.service.IotApplicationTypeService;
import com.ai.bss.terminal.dto.Lwm2mTerminalInfo;
import com.ai.bss.terminal.dto.Lwm2mTerminalInfoDto;
import com.ai.bss.terminal.dto.Lwm2mTerminalInstanceDto;
import com.ai.bss.terminal.dto.Lwm2mTerminalObject;
import com.ai.bss.terminal.dto.Lwm2mTerminalObjectDto;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.OpCustomerListService;
import com.ai.bss.terminal.service.TerminalDataPointService;
import com.ai.bss.terminal.service.TerminalGroupRelaService;
import com.ai.bss.terminal.service.TerminalLwm2mService;
import com.ai.bss.terminal.service.TerminalPositionService;
import com.ai.bss.terminal.service.TerminalRelationService;
import com.ai.bss.terminal.service.TerminalService;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminalLwm2mServiceImpl implements TerminalLwm2mService {
    private static final Logger log = LoggerFactory.getLogger(TerminalLwm2mServiceImpl.class);
    
    
    /**
     * Cache name shared by the cacheable getter and the evicting method; both key on the resource
     * id, so an eviction removes exactly the entry the getter stored.
     */
    public static final String LWM2M_TERMINAL_OBJECTS = "Lwm2mTerminalObjects";


	@Value("${kafka.producer.topic:Empty}")
    String KAFKA_TOPIC;
    /**
     * Base URL of the LwM2M client service. An IMEI and optional path segments are appended to it
     * by plain concatenation, so the configured value must already end where the IMEI begins; if
     * the property is unset the value is the literal text Empty.
     */
    @Value("${lwm2m.client.url:Empty}")
    private String lwm2mClientUrl;
    @Autowired
    TerminalRepository terminalRepository;
    @Autowired
    TerminalService terminalService;
    @Autowired
    ResourceSpecRepository resourceSpecRepository;
    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    private ResourceSpecModelService resourceSpecModelService;


    @Autowired
    ResourceSpecRelationService resourceSpecRelationService;
    @Autowired
    TerminalPositionService terminalPositionService;
    @Autowired
    IotApplicationTypeService iotApplicationTypeService;

    @Autowired
    IotApplicationTypeRepository iotApplicationTypeRepository;

    @Autowired
    OpCustomerListService opCustomerListService;
    @Autowired
    TerminalGroupRelaService terminalGroupRelaService;
    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    @Autowired
    CharacteristicSpecService characteristicSpecService;

    @Autowired
    TerminalEventService terminalEventService;
    @Autowired
    EntityManager entityManager;

    @Autowired
    TerminalRelationService terminalRelationService;

    @Autowired
    CharacteristicSpecRelationService characteristicSpecRelationService;

    @Autowired
    TerminalDataPointService terminalDataPointService;
    @Value("${kafka.producer.servers:Empty}")
    private String kafkaProducerServers;



	
	/**
	 * Key #p0 is the first argument, the resource id. A null id, an unknown terminal or a terminal
	 * without an IMEI yields null with no remote call; otherwise the layout is fetched from the
	 * LwM2M service by IMEI.
	 */
	@Cacheable(cacheNames = LWM2M_TERMINAL_OBJECTS, key = "#p0")
    @Override
    public Lwm2mTerminalInfo getLwm2mTerminalOjbectsCache(String resourceId) {
        if (resourceId == null) return null;
        Terminal terminal = terminalService.findTerminalSimpleByResoureId(resourceId);
        if (terminal != null && !StringUtils.isEmpty(terminal.getImei())) {
        	return getLwm2mTerminalObjectsFromApi(terminal.getImei(),terminal);
        }
        return null;
    }

	@Override
    public Lwm2mTerminalInfoDto findLwm2mTerminalOjbects(Lwm2mTerminalInfoDto lwm2mTerminalInfoDto){
        if(lwm2mTerminalInfoDto == null || lwm2mTerminalInfoDto.getDeviceId() == null ){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("设备ID"));
        }
        // Any exception from the fetch, such as the offline error, propagates to the caller.
        Lwm2mTerminalInfo lwm2mTerminalInfo = getLwm2mTerminalOjbectsCache(lwm2mTerminalInfoDto.getDeviceId());
        if(lwm2mTerminalInfo != null && lwm2mTerminalInfo.getObjectLinks() != null){
            List<Lwm2mTerminalObject> lwm2mTerminalLinks = lwm2mTerminalInfo.getObjectLinks();
            List<Lwm2mTerminalInstanceDto> lwm2mTerminalInstanceDtoList = new ArrayList<>();
            // Object specs keyed by object id as text, used both to name each object and to supply
            // its resource definitions; links whose object id has no entry here are dropped.
            Map<String, Lwm2mInstanceDto> lwm2mObjectMap = resourceSpecService.findLwm2mObjectspecs();
            Lwm2mTerminalInstanceDto lwm2mTerminalInstanceDto = new Lwm2mTerminalInstanceDto(); 
            lwm2mTerminalInfoDto.setEndpoint(lwm2mTerminalInfo.getEndpoint()); 
            lwm2mTerminalInfoDto.setDeviceId(lwm2mTerminalInfoDto.getDeviceId()); 
            lwm2mTerminalInfoDto.setDeviceIdName(lwm2mTerminalInfo.getResourceName()); 
            // The spec is looked up by the spec id copied from the local terminal record, not from
            // the device response.
            ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(lwm2mTerminalInfo.getSpecId());
            lwm2mTerminalInfoDto.setSpecName(resourceSpec.getSpecName());
            lwm2mTerminalInfoDto.setSpecId(resourceSpec.getSpecId());             
            
            Map<String, Lwm2mTerminalObjectDto> objectMap = new HashMap<>();
            Lwm2mTerminalObjectDto lwm2mTerminalObjectDto = new Lwm2mTerminalObjectDto(); 
            List<Lwm2mTerminalObjectDto> lwm2mTerminalObjectList = null;
            if(lwm2mTerminalLinks != null && lwm2mTerminalLinks.size() != 0){
                for(Lwm2mTerminalObject lwm2mTerminalObject : lwm2mTerminalLinks){
                	// A fresh instance list per link; it becomes the list of a new object DTO only
                	// when this object id is seen first.
                	lwm2mTerminalInstanceDtoList = new ArrayList<>();
                    String url = lwm2mTerminalObject.getUrl();                                   
                    // Splitting a URL with a leading slash gives an empty first element, so
                    // /3304/0 becomes three parts: empty, 3304, 0. /3304 (two parts) and
                    // /3304/0/5700 (four parts) are skipped, leaving only object/instance links.
                    String[] objectIdArr = url.split("/");
                    if(objectIdArr.length == 3){ //URL 形如 /objectId/instanceId
                    	lwm2mTerminalInstanceDto = new Lwm2mTerminalInstanceDto();
                    	String objectId = objectIdArr[1]; //3304                       
                    	String instanceId = objectIdArr[2]; //实例ID                     
                        Lwm2mInstanceDto lwm2mInstanceDto = lwm2mObjectMap.get(objectId);
                        //该ObjectId 未在系统中定义，不处理
                        if(lwm2mInstanceDto != null){
                        	lwm2mTerminalObjectDto = new Lwm2mTerminalObjectDto();
                        	lwm2mTerminalObjectDto.setObjectId(objectId);
                            lwm2mTerminalInstanceDto.setInstanceId(instanceId);
                            lwm2mTerminalInstanceDto.setInstanceName(instanceId); //实例名称同 Instance ID
                            lwm2mTerminalInstanceDto.setUrl(url);
                            lwm2mTerminalObjectDto.setObjectName(lwm2mInstanceDto.getName());
                            List<Lwm2mResourceDto> resourcedefs =  lwm2mInstanceDto.getResourcedefs();
                            lwm2mTerminalObject.setResourcedefs(resourcedefs);
                            lwm2mTerminalInstanceDto.setResourcedefs(resourcedefs);                           
                            lwm2mTerminalInstanceDtoList.add(lwm2mTerminalInstanceDto);                            
                            lwm2mTerminalObjectDto.setInstanceList(lwm2mTerminalInstanceDtoList);                         
                            // Groups instances by object id. Example: links /3304/0, /3304/1 and
                            // /3/0 give two entries, 3304 with instances 0 and 1, and 3 with
                            // instance 0; for the second 3304 link the new object DTO is discarded
                            // and only its instance is appended to the stored one.
                            if(objectMap.get(objectId) != null){
                                objectMap.get(objectId).getInstanceList().add(lwm2mTerminalInstanceDto);
                            }else{
                                objectMap.put(objectId,lwm2mTerminalObjectDto);
                            }
                        }                    
                    }
                }
                // When no link matched a known object the list stays null rather than empty, which
                // observeTerminal treats like an empty list.
                if(objectMap.size() != 0) {
                    lwm2mTerminalObjectList = new ArrayList<>(objectMap.values()) ;
                }  
                lwm2mTerminalInfoDto.setLwm2mTerminalObjectList(lwm2mTerminalObjectList);

            }

            return lwm2mTerminalInfoDto;

        }
        // Reached when the device info or its object links are null.
        throw new BaseException("没有获取到设备资源。");
    }


    /**
     * The body is empty; the annotation alone removes the cache entry for this resource id, so the
     * next getter call asks the service again.
     */
    @CacheEvict(value = LWM2M_TERMINAL_OBJECTS, key = "#p0")
	@Override
	public void clearLwm2mTerminalOjbectsCache(String resourceId) {
		
	}
	

    /**
     * Runs on a separate executor thread, so callers return before any observe request is sent.
     * Every exception, including an offline device or a device with no resources found, is caught
     * and logged, never rethrown.
     */
    @Async
	@Override
	public void observeTerminal(String deviceId, String imei) {
		try {
			Lwm2mTerminalInfoDto lwm2mTerminalInfoDto = new Lwm2mTerminalInfoDto();
			lwm2mTerminalInfoDto.setDeviceId(deviceId);
			lwm2mTerminalInfoDto = findLwm2mTerminalOjbects(lwm2mTerminalInfoDto);
			String url = "";
			if(lwm2mTerminalInfoDto != null) {
                List<Lwm2mTerminalObjectDto> lwm2mTerminalObjectList = lwm2mTerminalInfoDto.getLwm2mTerminalObjectList();
                if (lwm2mTerminalObjectList == null || lwm2mTerminalObjectList.size() == 0)
                    return;
				for(Lwm2mTerminalObjectDto lwm2mTerminalObjectDto : lwm2mTerminalObjectList) {						
					List<Lwm2mTerminalInstanceDto> lwm2mTerminalInstanceDtoList =  lwm2mTerminalObjectDto.getInstanceList();
					for(Lwm2mTerminalInstanceDto lwm2mTerminalInstanceDto : lwm2mTerminalInstanceDtoList ) {
						List<Lwm2mResourceDto> lwm2mResourceDtoList = lwm2mTerminalInstanceDto.getResourcedefs();
						for(Lwm2mResourceDto lwm2mResourceDto : lwm2mResourceDtoList) {
							// Only resources whose operations text contains R are observed.
							// Example: IMEI abc, object 3304, instance 0, resource 5700 give the
							// path abc/3304/0/5700/observe appended to the client URL, with one
							// sendPost call per such resource.
							if(lwm2mResourceDto.getOperations().indexOf("R") != -1) {
								url = imei + "/"+lwm2mTerminalObjectDto.getObjectId()+"/"+lwm2mTerminalInstanceDto.getInstanceId()+"/"+lwm2mResourceDto.getId()+"/observe";
								log.debug(lwm2mClientUrl+url);
								HttpServiceUtil.sendPost(lwm2mClientUrl+url, null, Charset.forName("UTF-8"));
							}								
						}
					}
				}
			}
		} catch(Exception e) {
			log.error("设备上线后，自动observe 操作 异常 ", e);
		}

		
	}

    /**
     * The request URL is the client URL followed directly by the IMEI, and an empty response is
     * reported as error code 23001, device offline. The JSON is parsed with fastjson, then
     * resource id, name and spec id are overwritten from the local terminal record so these fields
     * always reflect that record.
     */
    private Lwm2mTerminalInfo getLwm2mTerminalObjectsFromApi(String imei, Terminal terminal) {

        String retStr = HttpServiceUtil.sendRequest(lwm2mClientUrl + imei);
        if(StringUtils.isEmpty(retStr)){
            throw new BaseException("23001","设备不在线");
        }

        Lwm2mTerminalInfo lwm2mTerminalInfo = JSONObject.parseObject(retStr,Lwm2mTerminalInfo.class);
        lwm2mTerminalInfo.setResourceId(terminal.getResourceId());
        lwm2mTerminalInfo.setResourceName(terminal.getResourceName());
        lwm2mTerminalInfo.setSpecId(terminal.getSpecId());

        return lwm2mTerminalInfo;

    }




	

}
