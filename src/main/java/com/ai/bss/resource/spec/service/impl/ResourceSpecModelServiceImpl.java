/*
 * Service that lists the attributes a product uses, building DTOs from the raw rows of a custom
 * repository query.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.repository.ResourceSpecChaUseRepository;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceSpecModelServiceImpl implements ResourceSpecModelService {

    @Autowired
    ResourceSpecChaUseRepository resourceSpecChaUseRepository;

    @Override
    public List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(CharacteristicSpecDto characteristicSpecDto) {
        List<CharacteristicSpecDto> list = new ArrayList<>();
        // A missing spec id gives an empty list without querying, but a null argument object would
        // throw here.
        if (characteristicSpecDto.getSpecId() == null) {
            return list;
        }
        // Each row is an Object array whose index 0 is read as the attribute type and index 1 as
        // its code, so the query's select order must keep that layout.
        for (Object[] row : resourceSpecChaUseRepository.findCharSpecUses(characteristicSpecDto.getSpecId())) {
            CharacteristicSpecDto dto = new CharacteristicSpecDto();
            // The spec id is copied from the request because the rows carry only the type and the
            // code.
            dto.setSpecId(characteristicSpecDto.getSpecId());
            dto.setCharSpecType((String) row[0]);
            dto.setCharSpecCode((String) row[1]);
            list.add(dto);
        }
        return list;
    }
}
