/*
 * Spring service that persists import detail rows by delegating straight to the JPA repository,
 * without validating them.
 */
package com.ai.bss.business.importlog.service.impl;

import com.ai.bss.business.importlog.model.ImportLogDetail;
import com.ai.bss.business.importlog.repository.ImportLogDetailRepository;
import com.ai.bss.business.importlog.service.ImportLogDetailService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportLogDetailServiceImpl implements ImportLogDetailService {

    @Autowired
    ImportLogDetailRepository importLogDetailRepository;

    @Override
    public ImportLogDetail saveImportLogDetail(ImportLogDetail importLogDetail) {
        // Spring Data save inserts when the id is null and merges otherwise, so use the returned
        // instance, which carries the generated DETAIL_ID.
        return importLogDetailRepository.save(importLogDetail);
    }
}
