/*
 * JPA entity for a product, stored across res_resource_spec and the inherited cb_spec table
 * through joined inheritance. Loading, saving or deleting one touches both tables, joined on
 * SPEC_ID.
 */
package com.ai.bss.resource.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 产品(res_resource_spec + cb_spec) **/
@Entity
@Table(name = "res_resource_spec")
@PrimaryKeyJoinColumn(name = "SPEC_ID")
@Getter
@Setter
public class ResourceSpec extends Spec {

    /**
     * There is no unique constraint here, so the repository lookup by product key returns a list.
     */
    @Column(name = "PRODUCT_KEY")
    private String productKey;

    @Column(name = "CATEGORY_ID")
    private Long categoryId;

    /**
     * ResourceSpecServiceImpl turns this code, resourceSpecType and dataExchangeProtocol into
     * display texts through CharacterValueMapUtil.
     */
    @Column(name = "PHYSICAL_PROTOCOL")
    private Long physicalProtocol;

    @Column(name = "RES_SPEC_TYPE")
    private Long resourceSpecType;

    @Column(name = "DATA_EXCHANGE_PROTOCOL")
    private Long dataExchangeProtocol;

    @Column(name = "ICON_URL")
    private String iconUrl;

    @Column(name = "DEVICE_MODEL")
    private String deviceModel;

    @Column(name = "VENDOR_CODE")
    private String vendorCode;

    @Column(name = "VENDOR_NAME")
    private String vendorName;

    @Column(name = "INDUSTRY_ID")
    private Long industryId;

    @Column(name = "INDUSTRY_NAME")
    private String industryName;

    @Column(name = "AUTH_TYPE")
    private Long authType;

    @Column(name = "PRODUCT_STATUS")
    private String productStatus;
}
