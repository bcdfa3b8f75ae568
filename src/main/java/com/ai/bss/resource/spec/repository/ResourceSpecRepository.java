/*
 * Product repository. JpaSpecificationExecutor adds the criteria-based findAll that the name and
 * id searches use.
 */
package com.ai.bss.resource.spec.repository;

import com.ai.bss.resource.spec.model.ResourceSpec;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/** 产品 **/
public interface ResourceSpecRepository extends JpaRepository<ResourceSpec, Long>, JpaSpecificationExecutor<ResourceSpec> {

    List<ResourceSpec> findByProductKey(String productKey);

    /**
     * This is a single-result derived query, so two matching rows make it throw instead of
     * returning one.
     */
    ResourceSpec findByDeviceModelAndVendorCode(String deviceModel, String vendorCode);
}
