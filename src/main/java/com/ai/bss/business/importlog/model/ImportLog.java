/*
 * JPA entity for one row of cb_import_log, a summary record per imported file that holds its row
 * counts and an overall status code.
 */
package com.ai.bss.business.importlog.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** 导入日志 **/
@Entity
@Table(name = "cb_import_log")
@Getter
@Setter
public class ImportLog {

    /**
     * With IDENTITY generation the id stays null until the entity is inserted, and then it is
     * filled from the database column.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "LOG_ID")
    private Long logId;

    /** 导入文件名 **/
    @Column(name = "NAME")
    private String name;

    /** 4 设备导入, 5 设备绑卡导入 **/
    @Column(name = "LOG_TYPE")
    private String logType;

    @Column(name = "TOTAL_COUNT")
    private Long totalCount;

    @Column(name = "SUCCESS_COUNT")
    private Long successCount;

    @Column(name = "FAILED_COUNT")
    private Long failedCount;

    /** 0 全部成功, 1 有失败 **/
    @Column(name = "STATUS")
    private String status;
}
