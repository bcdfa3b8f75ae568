package com.ai.bss.resource.spec.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.Lwm2mInstanceDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.utils.ResourceSpecToResourceDto;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.criteria.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class ResourceSpecServiceImpl implements ResourceSpecService {

    private static final String LWM2M_OBJECTSPECS = "lwm2m/objectspecs.json";

    private static final Sort CREATE_DATE_DESC = Sort.by(Sort.Direction.DESC, "createDate", "specId");

    @Autowired
    ResourceSpecRepository resourceSpecRepository;

    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    @Autowired
    EntityManager entityManager;

    private Map<String, Lwm2mInstanceDto> lwm2mObjectspecs;

    @Override
    public ResourceSpec findResourceSpecSimpleBySpecId(Long specId) {
        if (specId == null) {
            return null;
        }
        return resourceSpecRepository.findById(specId).orElse(null);
    }

    @Override
    public List<ResourceSpec> findResourceSpecAll(String specName, PageInfo page) {
        return findResourceSpecs(specNameLike(specName), page);
    }

    @Override
    public List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo page) {
        String specIdOrName = resourceSpecDto == null ? null : resourceSpecDto.getSpecIdOrName();
        Specification<ResourceSpec> specification = (root, query, cb) -> {
            if (!StringUtils.hasText(specIdOrName)) {
                return null;
            }
            String value = specIdOrName.trim();
            Predicate nameLike = cb.like(root.get("specName"), "%" + value + "%");
            if (value.matches("\\d{1,18}")) {
                return cb.or(cb.equal(root.get("specId"), Long.valueOf(value)), nameLike);
            }
            return nameLike;
        };
        return toDtoList(findResourceSpecs(specification, page));
    }

    @Override
    public ResourceSpecDto findResourceSpecFullBySpecId(Long specId) {
        ResourceSpec resourceSpec = findResourceSpecSimpleBySpecId(specId);
        if (resourceSpec == null) {
            return null;
        }
        ResourceSpecDto resourceSpecDto = toDto(resourceSpec);
        resourceSpecDto.setTerminalMessageSpecs(findTerminalMessageSpecs(specId));
        return resourceSpecDto;
    }

    @Override
    public List<ResourceSpecDto> findResourceSpecNotPage(String specName) {
        return toDtoList(findResourceSpecs(specNameLike(specName), null));
    }

    @Override
    @Transactional
    public void deleteResourceSpec(ResourceSpecDto resourceSpecDto) {
        if (resourceSpecDto == null || resourceSpecDto.getSpecId() == null) {
            throw new BaseException("10013", "产品ID不能为空");
        }
        ResourceSpec resourceSpec = resourceSpecRepository.findById(resourceSpecDto.getSpecId())
                .orElseThrow(() -> new BaseException("10012", "产品ID不存在"));
        resourceSpecRepository.delete(resourceSpec);
    }

    @Override
    public synchronized Map<String, Lwm2mInstanceDto> findLwm2mObjectspecs() {
        if (lwm2mObjectspecs == null) {
            Map<String, Lwm2mInstanceDto> objectspecs = new LinkedHashMap<>();
            for (Lwm2mInstanceDto objectspec : JSON.parseArray(readLwm2mObjectspecs(), Lwm2mInstanceDto.class)) {
                objectspecs.put(String.valueOf(objectspec.getId()), objectspec);
            }
            lwm2mObjectspecs = Collections.unmodifiableMap(objectspecs);
        }
        return lwm2mObjectspecs;
    }

    private String readLwm2mObjectspecs() {
        try (InputStream in = new ClassPathResource(LWM2M_OBJECTSPECS).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Specification<ResourceSpec> specNameLike(String specName) {
        return (root, query, cb) -> StringUtils.hasText(specName)
                ? cb.like(root.get("specName"), "%" + specName.trim() + "%") : null;
    }

    private List<ResourceSpec> findResourceSpecs(Specification<ResourceSpec> specification, PageInfo page) {
        if (page == null) {
            return resourceSpecRepository.findAll(specification, CREATE_DATE_DESC);
        }
        Page<ResourceSpec> result = resourceSpecRepository.findAll(specification,
                PageRequest.of(page.getPageNumber(), page.getPageSize(), CREATE_DATE_DESC));
        page.setTotalNumber(result.getTotalElements());
        return new ArrayList<>(result.getContent());
    }

    private List<ResourceSpecDto> toDtoList(List<ResourceSpec> resourceSpecs) {
        List<ResourceSpecDto> resourceSpecDtos = new ArrayList<>();
        for (ResourceSpec resourceSpec : resourceSpecs) {
            resourceSpecDtos.add(toDto(resourceSpec));
        }
        return resourceSpecDtos;
    }

    private ResourceSpecDto toDto(ResourceSpec resourceSpec) {
        ResourceSpecDto resourceSpecDto = ResourceSpecToResourceDto.modelToDto(new ResourceSpecDto(), resourceSpec);
        resourceSpecDto.setPhysicalProtocolDisplay(displayValue(resourceSpec.getPhysicalProtocol()));
        resourceSpecDto.setResourceSpecTypeDisplay(displayValue(resourceSpec.getResourceSpecType()));
        resourceSpecDto.setDataExchangeProtocolDisplay(displayValue(resourceSpec.getDataExchangeProtocol()));
        resourceSpecDto.setTerminalCount(countTerminals(resourceSpec.getSpecId()));
        return resourceSpecDto;
    }

    private String displayValue(Long chaSpecValId) {
        CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(chaSpecValId);
        return characteristicSpecValue == null ? null : characteristicSpecValue.getDisplayValue();
    }

    private int countTerminals(Long specId) {
        Number count = (Number) entityManager
                .createNativeQuery("select count(*) from res_terminal where SPEC_ID = :specId and DATA_STATUS = '1'")
                .setParameter("specId", specId)
                .getSingleResult();
        return count.intValue();
    }

    private List<TerminalMessageSpec> findTerminalMessageSpecs(Long specId) {
        List<?> messageSpecIds = entityManager
                .createNativeQuery("select SPEC_ID from cb_message_spec where RESOURCE_SPEC_ID = :specId order by SPEC_ID")
                .setParameter("specId", specId)
                .getResultList();
        List<TerminalMessageSpec> terminalMessageSpecs = new ArrayList<>();
        for (Object messageSpecId : messageSpecIds) {
            TerminalMessageSpec terminalMessageSpec = entityManager.find(TerminalMessageSpec.class, ((Number) messageSpecId).longValue());
            if (terminalMessageSpec != null) {
                terminalMessageSpecs.add(terminalMessageSpec);
            }
        }
        return terminalMessageSpecs;
    }
}
