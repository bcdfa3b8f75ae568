package com.ai.bss.software.service;

import com.ai.bss.software.model.IotApplicationType;

/** 设备业务类型服务 **/
public interface IotApplicationTypeService {

    /** id 为空或不存在时返回 null **/
    IotApplicationType findIotApplicationType(Long id);
}
