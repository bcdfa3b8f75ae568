/*
 * Spring Data repository. Its findByRelSpecId is derived from the method name and returns every
 * relation row whose REL_SPEC_ID matches.
 */
package com.ai.bss.business.spec.repository;

import com.ai.bss.business.spec.model.BusinessSpecRelation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/** 业务事件规格关系 **/
public interface BusinessSpecRelationRepository extends JpaRepository<BusinessSpecRelation, Long> {

    List<BusinessSpecRelation> findByRelSpecId(Long relSpecId);
}
