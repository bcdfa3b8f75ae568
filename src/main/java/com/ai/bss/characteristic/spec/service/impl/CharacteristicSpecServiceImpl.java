/*
 * Service that resolves characteristic specs by id. Both of its lookup methods end in the same
 * repository call.
 */
package com.ai.bss.characteristic.spec.service.impl;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecServiceImpl implements CharacteristicSpecService {

    @Autowired
    CharacteristicSpecRepository characteristicSpecRepository;

    @Override
    public CharacteristicSpec acquireCharacteristicSpec(Long charSpecId) {
        // Delegating keeps both interface methods identical in their null and not-found behaviour.
        return findCharacteristicSpecByCharSpecId(charSpecId);
    }

    @Override
    public CharacteristicSpec findCharacteristicSpecByCharSpecId(Long charSpecId) {
        // The null check comes first because Spring Data findById throws IllegalArgumentException
        // on a null id.
        if (charSpecId == null) {
            return null;
        }
        // A missing row is also mapped to null rather than to an exception.
        return characteristicSpecRepository.findById(charSpecId).orElse(null);
    }
}
