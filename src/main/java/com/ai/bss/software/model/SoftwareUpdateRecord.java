/*
 * JPA entity for table iot_software_update_record: one device moving from an original package and
 * version to an update version, with request and completion times kept as formatted strings rather
 * than dates. The fixed-width yyyy-MM-dd HH:mm:ss text sorts in time order, so string comparison
 * on those columns orders by time. updateStatusDisplay is @Transient, so it is never stored and
 * stays null after loading until something sets it.
 */
package com.ai.bss.software.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.CreationTimestamp;

import lombok.Getter;
import lombok.Setter;

/** 设备软件升级记录 **/
@Entity
@Table(name = "iot_software_update_record")
@Getter
@Setter
public class SoftwareUpdateRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "RESOURCE_ID")
    private String resourceId;

    @Column(name = "RESOURCE_NAME")
    private String resourceName;

    @Column(name = "PRODUCT_ID")
    private Long productId;

    @Column(name = "PRODUCT_NAME")
    private String productName;

    /** 1 已完成, 其他 未完成 **/
    @Column(name = "UPDATE_STATUS")
    private String updateStatus;

    @Column(name = "ORIGINAL_SOFTWARE_APK_ID")
    private Long originalSoftwareApkId;

    @Column(name = "ORIGINAL_VERSION")
    private String originalVersion;

    @Column(name = "UPDATE_VERSION")
    private String updateVersion;

    /** yyyy-MM-dd HH:mm:ss **/
    @Column(name = "UPDATE_REQUEST_DATE")
    private String updateRequestDate;

    /** yyyy-MM-dd HH:mm:ss **/
    @Column(name = "UPDATE_DONE_DATE")
    private String updateDoneDate;

    /**
     * Hibernate fills this at insert, apart from updateRequestDate, which has no generator and
     * holds only what is set on it.
     */
    @CreationTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_DATE")
    private Date createDate;

    @Transient
    private String updateStatusDisplay;
}
