/*
 * Lookups of product composition links: either all children of a product, or the links between one
 * given parent and child.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.ResourceSpecRelation;

import java.util.List;

/** 产品组成关系服务 **/
public interface ResourceSpecRelationService {

    List<ResourceSpecRelation> findResourceSpecRelations(Long specId);

    List<ResourceSpecRelation> findBySpecIdAndResSpecId(Long specId, Long resSpecId);
}
