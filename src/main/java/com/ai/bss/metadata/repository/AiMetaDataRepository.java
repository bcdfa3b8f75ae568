/*
 * Spring Data repository for metadata entries, which are looked up by code through a name-derived
 * query.
 */
package com.ai.bss.metadata.repository;

import com.ai.abc.metadata.model.AiMetaData;

import org.springframework.data.jpa.repository.JpaRepository;

/** 元数据 **/
public interface AiMetaDataRepository extends JpaRepository<AiMetaData, Long> {

    AiMetaData findByCode(String code);
}
