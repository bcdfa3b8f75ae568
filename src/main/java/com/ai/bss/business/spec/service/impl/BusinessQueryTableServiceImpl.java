/*
 * Reads a table's next AUTO_INCREMENT value from information_schema for the current database,
 * using a positional native query.
 */
package com.ai.bss.business.spec.service.impl;

import com.ai.bss.business.spec.service.BusinessQueryTableService;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessQueryTableServiceImpl implements BusinessQueryTableService {

    @Autowired
    EntityManager entityManager;

    @Override
    public Long getNextAutoIncrementByTable(String tableName) {
        List<?> result = entityManager
                .createNativeQuery("SELECT AUTO_INCREMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?1")
                .setParameter(1, tableName)
                .getResultList();
        // No row means the table does not exist in the current schema, and a null value means the
        // table has no auto-increment counter. Both cases return null.
        if (result.isEmpty() || result.get(0) == null) {
            return null;
        }
        // The value is cast through Number because the JDBC driver may return BigInteger or Long
        // for this column.
        return ((Number) result.get(0)).longValue();
    }
}
