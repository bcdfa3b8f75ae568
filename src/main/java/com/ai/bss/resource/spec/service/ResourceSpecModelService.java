package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;

import java.util.List;

/** 产品模型(使用的特征)服务 **/
public interface ResourceSpecModelService {

    /** 产品 specId 使用的特征 **/
    List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(CharacteristicSpecDto characteristicSpecDto);
}
