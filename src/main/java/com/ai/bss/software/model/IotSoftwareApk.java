/*
 * JPA entity for table iot_software_apk: one versioned installation package, tied to its
 * IotSoftware by softwareId and stamped with its creation time. findLatestSoftwareApk copies its
 * id, name and version into the result.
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

import org.hibernate.annotations.CreationTimestamp;

import lombok.Getter;
import lombok.Setter;

/** 软件安装包(版本) **/
@Entity
@Table(name = "iot_software_apk")
@Getter
@Setter
public class IotSoftwareApk {

    /**
     * The database assigns this key at insert, so it is null on a new instance until saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SOFTWARE_APK_ID")
    private Long softwareApkId;

    @Column(name = "SOFTWARE_APK_NAME")
    private String softwareApkName;

    @Column(name = "APK_VERSION")
    private String apkVersion;

    @Column(name = "DEVELOP_LANGUAGE")
    private String developLanguage;

    @Column(name = "CPU")
    private String cpu;

    @Column(name = "PROTOCOL")
    private String protocol;

    @Column(name = "DEPENDENCY")
    private String dependency;

    @Column(name = "SOFTWARE_STATUS")
    private String softwareStatus;

    /**
     * A plain id of the owning IotSoftware row rather than a mapped association, so the software
     * is never loaded together with the package.
     */
    @Column(name = "SOFTWARE_ID")
    private Long softwareId;

    /**
     * Hibernate fills this with the current time when the row is inserted.
     */
    @CreationTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATE_DATE")
    private Date createDate;
}
