/*
 * Caches characteristic spec values by id so repeated lookups skip the service. The map is static,
 * so every instance of this Spring bean reads and fills the same cache, and entries are never
 * removed.
 */
package com.ai.bss.terminal.utils;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CharacterValueMapUtil {

    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    /**
     * Keys are the id converted to a string, so a null id is stored under the text "null" rather
     * than rejected by the map.
     */
    private static Map<String, CharacteristicSpecValue> characteristicSpecValueMap = new ConcurrentHashMap<String, CharacteristicSpecValue>();

    public CharacteristicSpecValue get(Long charSpecValueId) {
        CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueMap.get(charSpecValueId + "");
        if (characteristicSpecValue != null) {
            return characteristicSpecValue;
        }

        characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(charSpecValueId);
        // A miss is answered with a new empty value that is not cached, so the next call for the
        // same id asks the service again.
        if (characteristicSpecValue == null) {
            return new CharacteristicSpecValue();
        }
        characteristicSpecValueMap.put(charSpecValueId + "", characteristicSpecValue);

        return characteristicSpecValue;
    }
}
