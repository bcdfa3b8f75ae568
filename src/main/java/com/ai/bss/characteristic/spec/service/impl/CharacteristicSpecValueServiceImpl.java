/*
 * Service that loads one characteristic value by its id. It returns null for a null id or a
 * missing row.
 */
package com.ai.bss.characteristic.spec.service.impl;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecValueRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecValueServiceImpl implements CharacteristicSpecValueService {

    @Autowired
    CharacteristicSpecValueRepository characteristicSpecValueRepository;

    @Override
    public CharacteristicSpecValue acquireCharacteristicSpecValue(Long chaSpecValId) {
        // The id is checked here because the repository's findById throws on a null id.
        if (chaSpecValId == null) {
            return null;
        }
        // orElse(null) turns a missing row into null, so callers must check the result.
        return characteristicSpecValueRepository.findById(chaSpecValId).orElse(null);
    }
}
