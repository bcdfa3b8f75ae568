/*
 * Spring Data repository with two name-derived queries. One returns all relations of a spec; the
 * other returns the first relation matching a spec pair, or null when none matches.
 */
package com.ai.bss.characteristic.spec.repository;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecRelation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/** 特征关系 **/
public interface CharacteristicSpecRelationRepository extends JpaRepository<CharacteristicSpecRelation, Long> {

    List<CharacteristicSpecRelation> findByCharSpecId(Long charSpecId);

    CharacteristicSpecRelation findFirstByCharSpecIdAndRelCharSpecId(Long charSpecId, Long relCharSpecId);
}
