/*
 * Service that wraps the product composition repository and turns null ids into empty lists
 * instead of queries.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.resource.spec.repository.ResourceSpecRelationRepository;
import com.ai.bss.resource.spec.service.ResourceSpecRelationService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceSpecRelationServiceImpl implements ResourceSpecRelationService {

    @Autowired
    ResourceSpecRelationRepository resourceSpecRelationRepository;

    @Override
    public List<ResourceSpecRelation> findResourceSpecRelations(Long specId) {
        // A new mutable empty list is returned, so callers can iterate it or add to it without a
        // null check.
        if (specId == null) {
            return new ArrayList<>();
        }
        // Returns every link of the parent, possibly none.
        return resourceSpecRelationRepository.findBySpecId(specId);
    }

    @Override
    public List<ResourceSpecRelation> findBySpecIdAndResSpecId(Long specId, Long resSpecId) {
        // Both ids are required. If either is null, nothing is queried and an empty list is
        // returned.
        if (specId == null || resSpecId == null) {
            return new ArrayList<>();
        }
        return resourceSpecRelationRepository.findBySpecIdAndResSpecId(specId, resSpecId);
    }
}
