/*
 * JPA entity for table iot_software: a piece of software tied to a product by productId, with its
 * URL; findLatestSoftwareApk copies softwareName and softwareUrl from it.
 */
package com.ai.bss.software.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 软件(属于一个产品) **/
@Entity
@Table(name = "iot_software")
@Getter
@Setter
public class IotSoftware {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SOFTWARE_ID")
    private Long softwareId;

    @Column(name = "SOFTWARE_NAME")
    private String softwareName;

    @Column(name = "SOFTWARE_URL")
    private String softwareUrl;

    @Column(name = "SOFTWARE_TYPE")
    private String softwareType;

    /**
     * A plain id column with no JPA association, so loading software never loads the product.
     */
    @Column(name = "PRODUCT_ID")
    private Long productId;
}
