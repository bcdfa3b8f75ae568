package com.ai.bss.characteristic.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;

/** 特征值(码表)服务 **/
public interface CharacteristicSpecValueService {

    /** 按ID取码表值; id 为空或不存在时返回 null **/
    CharacteristicSpecValue acquireCharacteristicSpecValue(Long chaSpecValId);
}
