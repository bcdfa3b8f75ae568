/*
 * Service that fetches business spec relations by the related device spec id and guards against a
 * null id.
 */
package com.ai.bss.business.spec.service.impl;

import com.ai.bss.business.spec.model.BusinessSpecRelation;
import com.ai.bss.business.spec.repository.BusinessSpecRelationRepository;
import com.ai.bss.business.spec.service.BusinessSpecRelationService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessSpecRelationServiceImpl implements BusinessSpecRelationService {

    @Autowired
    BusinessSpecRelationRepository businessSpecRelationRepository;

    @Override
    public List<BusinessSpecRelation> findBusinessSpecRelationsByRelSpecId(Long relSpecId) {
        // A null id returns a new empty list without querying, so callers can iterate the result
        // without a null check.
        if (relSpecId == null) {
            return new ArrayList<>();
        }
        // The derived query returns an empty list when no row matches.
        return businessSpecRelationRepository.findByRelSpecId(relSpecId);
    }
}
