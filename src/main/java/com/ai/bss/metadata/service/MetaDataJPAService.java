package com.ai.bss.metadata.service;

import com.ai.abc.metadata.model.AiMetaData;

/** 元数据服务 **/
public interface MetaDataJPAService {

    /** 编码为 code 的元数据; 不存在时返回 null **/
    AiMetaData detail(String code);
}
