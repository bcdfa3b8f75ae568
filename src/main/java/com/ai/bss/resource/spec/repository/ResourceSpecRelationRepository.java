/*
 * Spring Data repository with derived queries for the children of a product and for the links
 * between one parent and one child.
 */
package com.ai.bss.resource.spec.repository;

import com.ai.bss.resource.spec.model.ResourceSpecRelation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/** 产品组成关系 **/
public interface ResourceSpecRelationRepository extends JpaRepository<ResourceSpecRelation, Long> {

    List<ResourceSpecRelation> findBySpecId(Long specId);

    /**
     * Returns a list because the same pair may be stored more than once.
     */
    List<ResourceSpecRelation> findBySpecIdAndResSpecId(Long specId, Long resSpecId);
}
