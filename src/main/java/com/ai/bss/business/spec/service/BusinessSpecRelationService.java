/*
 * Lookup of the business spec relations that point at a given device event spec id.
 */
package com.ai.bss.business.spec.service;

import com.ai.bss.business.spec.model.BusinessSpecRelation;

import java.util.List;

/** 业务事件规格关系服务 **/
public interface BusinessSpecRelationService {

    List<BusinessSpecRelation> findBusinessSpecRelationsByRelSpecId(Long relSpecId);
}
