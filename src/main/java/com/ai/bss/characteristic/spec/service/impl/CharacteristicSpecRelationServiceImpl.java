/*
 * Service that wraps the characteristic relation repository and adds null checks on its id
 * arguments.
 */
package com.ai.bss.characteristic.spec.service.impl;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecRelation;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecRelationRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecRelationService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecRelationServiceImpl implements CharacteristicSpecRelationService {

    @Autowired
    CharacteristicSpecRelationRepository characteristicSpecRelationRepository;

    @Override
    public List<CharacteristicSpecRelation> findCharacteristicSpecRelations(Long charSpecId) {
        // A null id yields a new empty list without touching the database.
        if (charSpecId == null) {
            return new ArrayList<>();
        }
        return characteristicSpecRelationRepository.findByCharSpecId(charSpecId);
    }

    @Override
    public CharacteristicSpecRelation findByCharSpecIdAndRelCharSpecId(Long charSpecId, Long relCharSpecId) {
        // If either id is null the result is null, the same as when no relation matches.
        if (charSpecId == null || relCharSpecId == null) {
            return null;
        }
        // When the pair occurs more than once, findFirst takes one row. Which row it takes is not
        // fixed, because no ordering is given.
        return characteristicSpecRelationRepository.findFirstByCharSpecIdAndRelCharSpecId(charSpecId, relCharSpecId);
    }
}
