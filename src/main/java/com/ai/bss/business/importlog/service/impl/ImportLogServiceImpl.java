/*
 * Spring service that saves import summary records through the JPA repository without further
 * checks.
 */
package com.ai.bss.business.importlog.service.impl;

import com.ai.bss.business.importlog.model.ImportLog;
import com.ai.bss.business.importlog.repository.ImportLogRepository;
import com.ai.bss.business.importlog.service.ImportLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportLogServiceImpl implements ImportLogService {

    @Autowired
    ImportLogRepository importLogRepository;

    @Override
    public ImportLog saveImportLog(ImportLog importLog) {
        // The returned entity holds the generated LOG_ID, which detail rows need in order to link
        // to it.
        return importLogRepository.save(importLog);
    }
}
