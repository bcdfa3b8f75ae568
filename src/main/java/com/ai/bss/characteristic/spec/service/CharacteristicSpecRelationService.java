/*
 * Lookups of characteristic relations: either all relations starting from one spec, or the single
 * relation between two given specs.
 */
package com.ai.bss.characteristic.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecRelation;

import java.util.List;

/** 特征关系服务 **/
public interface CharacteristicSpecRelationService {

    List<CharacteristicSpecRelation> findCharacteristicSpecRelations(Long charSpecId);

    CharacteristicSpecRelation findByCharSpecIdAndRelCharSpecId(Long charSpecId, Long relCharSpecId);
}
