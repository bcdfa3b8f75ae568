/*
 * Declares two lookups of a characteristic spec by its id, each taking a Long and answering a
 * CharacteristicSpec.
 */
package com.ai.bss.characteristic.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;

/** 特征规格服务 **/
public interface CharacteristicSpecService {

    CharacteristicSpec acquireCharacteristicSpec(Long charSpecId);

    CharacteristicSpec findCharacteristicSpecByCharSpecId(Long charSpecId);
}
