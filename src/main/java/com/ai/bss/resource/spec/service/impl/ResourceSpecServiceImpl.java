/*
 * Handles product queries and maintenance. Searches build JPA Specifications and run them through
 * one shared finder, paged or unpaged, that always sorts newest first. Results become DTOs with
 * display texts and a terminal count added, and the single-product lookup also attaches its
 * message specs. PageInfo works in both directions: it supplies the page number and size, and it
 * receives the total count. Deletion runs in a transaction after the id is checked, and the LwM2M
 * catalogue is read from a classpath JSON file on each call.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.Lwm2mInstanceDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.utils.CharacterValueMapUtil;
import com.ai.bss.terminal.utils.ResourceSpecToResourceDto;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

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

    /**
     * Newest products come first. specId breaks ties between equal creation dates so that page
     * boundaries stay stable.
     */
    private static final Sort CREATE_DATE_DESC = Sort.by(Sort.Direction.DESC, "createDate", "specId");

    @Autowired
    ResourceSpecRepository resourceSpecRepository;

    @Autowired
    CharacterValueMapUtil characterValueMapUtil;

    @Autowired
    EntityManager entityManager;

    @Override
    public ResourceSpec findResourceSpecSimpleBySpecId(Long specId) {
        if (specId == null) {
            return null;
        }
        // The null check comes first because findById throws on null; a missing row also returns
        // null.
        return resourceSpecRepository.findById(specId).orElse(null);
    }

    @Override
    public List<ResourceSpec> findResourceSpecAll(String specName, PageInfo page) {
        // A blank name adds no predicate, so every product is returned, paged whenever page is
        // non-null.
        return findResourceSpecs(specNameLike(specName), page);
    }

    @Override
    public List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo page) {
        String specIdOrName = resourceSpecDto.getSpecIdOrName();
        Specification<ResourceSpec> specification = specNameLike(specIdOrName);
        // Input of 1 to 18 digits is also tried as a product id and ORed with the name match.
        // Eighteen digits always fit in a long, so valueOf cannot overflow. For example, "1024"
        // matches specId 1024 or any name containing 1024, while "abc" stays a pure name search.
        if (specIdOrName != null && specIdOrName.trim().matches("\\d{1,18}")) {
            Long specId = Long.valueOf(specIdOrName.trim());
            specification = specification.or((root, query, cb) -> cb.equal(root.get("specId"), specId));
        }
        return toDtoList(findResourceSpecs(specification, page));
    }

    @Override
    public ResourceSpecDto findResourceSpecFullBySpecId(Long specId) {
        ResourceSpec resourceSpec = findResourceSpecSimpleBySpecId(specId);
        if (resourceSpec == null) {
            return null;
        }
        ResourceSpecDto resourceSpecDto = toDto(resourceSpec);
        // Only this path loads message specs; the list methods leave that field null.
        resourceSpecDto.setTerminalMessageSpecs(findTerminalMessageSpecs(specId));
        return resourceSpecDto;
    }

    @Override
    public List<ResourceSpecDto> findResourceSpecNotPage(String specName) {
        // A null page selects the unpaged sorted query, which returns every match.
        return toDtoList(findResourceSpecs(specNameLike(specName), null));
    }

    @Override
    @Transactional
    public void deleteResourceSpec(ResourceSpecDto resourceSpecDto) {
        // A missing id fails with code 10013 and an unknown id with 10012, and both fail before
        // any delete is issued.
        if (resourceSpecDto.getSpecId() == null) {
            throw new BaseException("10013", "产品ID不能为空");
        }
        ResourceSpec resourceSpec = resourceSpecRepository.findById(resourceSpecDto.getSpecId())
                .orElseThrow(() -> new BaseException("10012", "产品ID不存在"));
        // Joined inheritance removes the rows in both res_resource_spec and cb_spec. This method
        // issues no deletes for relation rows that reference the id.
        resourceSpecRepository.delete(resourceSpec);
    }

    @Override
    public Map<String, Lwm2mInstanceDto> findLwm2mObjectspecs() {
        // The file is read again on every call. Try-with-resources closes the stream even if
        // parsing fails.
        try (InputStream in = new ClassPathResource("lwm2m/objectspecs.json").getInputStream()) {
            // LinkedHashMap keeps the file's order. A repeated id replaces the earlier entry but
            // keeps that entry's first position.
            Map<String, Lwm2mInstanceDto> objectspecs = new LinkedHashMap<>();
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (Lwm2mInstanceDto objectspec : JSON.parseArray(json, Lwm2mInstanceDto.class)) {
                // Keys are the id as a string, and a missing id becomes the key "null".
                objectspecs.put(String.valueOf(objectspec.getId()), objectspec);
            }
            return objectspecs;
        } catch (IOException e) {
            // IO failures surface as an UncheckedIOException that wraps the original exception.
            throw new UncheckedIOException(e);
        }
    }

    private Specification<ResourceSpec> specNameLike(String specName) {
        // The predicate is built per query, and returning null for blank text means no filter. The
        // trimmed text is wrapped in % for a contains match, so " ab " becomes %ab%.
        return (root, query, cb) -> StringUtils.hasText(specName)
                ? cb.like(root.get("specName"), "%" + specName.trim() + "%") : null;
    }

    private List<ResourceSpec> findResourceSpecs(Specification<ResourceSpec> specification, PageInfo page) {
        if (page == null) {
            // Unpaged: all matches, sorted by CREATE_DATE_DESC.
            return resourceSpecRepository.findAll(specification, CREATE_DATE_DESC);
        }
        // PageRequest treats the page number as zero-based and throws on a negative number or on a
        // size below 1.
        Page<ResourceSpec> result = resourceSpecRepository.findAll(specification,
                PageRequest.of(page.getPageNumber(), page.getPageSize(), CREATE_DATE_DESC));
        // The total match count is written back into the caller's PageInfo, so the same object
        // serves as both input and output.
        page.setTotalNumber(result.getTotalElements());
        return result.getContent();
    }

    private List<ResourceSpecDto> toDtoList(List<ResourceSpec> resourceSpecs) {
        // Each product triggers one count query inside toDto, so a list of N products runs N extra
        // queries.
        return resourceSpecs.stream().map(this::toDto).collect(Collectors.toList());
    }

    private ResourceSpecDto toDto(ResourceSpec resourceSpec) {
        // Base fields are copied through ResourceSpecToResourceDto before the derived fields below
        // are set.
        ResourceSpecDto resourceSpecDto = ResourceSpecToResourceDto.modelToDto(new ResourceSpecDto(), resourceSpec);
        // Each code is turned into its display text through CharacterValueMapUtil, with one lookup
        // per field.
        resourceSpecDto.setPhysicalProtocolDisplay(characterValueMapUtil.get(resourceSpec.getPhysicalProtocol()).getDisplayValue());
        resourceSpecDto.setResourceSpecTypeDisplay(characterValueMapUtil.get(resourceSpec.getResourceSpecType()).getDisplayValue());
        resourceSpecDto.setDataExchangeProtocolDisplay(
                characterValueMapUtil.get(resourceSpec.getDataExchangeProtocol()).getDisplayValue());
        resourceSpecDto.setTerminalCount(countTerminals(resourceSpec.getSpecId()));
        return resourceSpecDto;
    }

    private int countTerminals(Long specId) {
        // Only terminals whose DATA_STATUS is '1' are counted. The type returned for count(*)
        // depends on the driver, hence the cast to Number.
        Number count = (Number) entityManager
                .createNativeQuery("select count(*) from res_terminal where SPEC_ID = :specId and DATA_STATUS = '1'")
                .setParameter("specId", specId)
                .getSingleResult();
        return count.intValue();
    }

    private List<TerminalMessageSpec> findTerminalMessageSpecs(Long specId) {
        // This JPQL runs over the TerminalMessageSpec entity, matches its resourceSpecId field and
        // orders by specId. It yields an empty list when the product has no message specs.
        return entityManager
                .createQuery("select m from TerminalMessageSpec m where m.resourceSpecId = :specId order by m.specId",
                        TerminalMessageSpec.class)
                .setParameter("specId", specId)
                .getResultList();
    }
}
