package com.ai.bss.resource.spec.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.Lwm2mInstanceDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;

import java.util.List;
import java.util.Map;

/** 产品服务 **/
public interface ResourceSpecService {

    /** 产品基本信息; id 为空或不存在时返回 null **/
    ResourceSpec findResourceSpecSimpleBySpecId(Long specId);

    /** 名称包含 specName 的产品, 按创建时间倒序分页 **/
    List<ResourceSpec> findResourceSpecAll(String specName, PageInfo page);

    /** 按产品ID或名称查询; page 为空时不分页 **/
    List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo page);

    /** 产品完整信息; 不存在时返回 null **/
    ResourceSpecDto findResourceSpecFullBySpecId(Long specId);

    /** 名称包含 specName 的产品, 不分页 **/
    List<ResourceSpecDto> findResourceSpecNotPage(String specName);

    /** 删除产品 **/
    void deleteResourceSpec(ResourceSpecDto resourceSpecDto);

    /** LwM2M 对象定义, key 为对象ID **/
    Map<String, Lwm2mInstanceDto> findLwm2mObjectspecs();
}
