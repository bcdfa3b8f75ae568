/*
 * JPA entity for cb_import_log_detail, one record per imported row, tied to its summary record
 * only through the LOG_ID value.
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

/** 导入日志明细(每行一条) **/
@Entity
@Table(name = "cb_import_log_detail")
@Getter
@Setter
public class ImportLogDetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "DETAIL_ID")
    private Long detailId;

    /**
     * This is a plain id column, not a JPA relation, so the parent ImportLog must be saved first
     * for its generated LOG_ID to exist.
     */
    @Column(name = "LOG_ID")
    private Long logId;

    /** 导入的一行数据 **/
    @Column(name = "IMPORT_DATA", length = 4000)
    private String importData;

    /** 0 成功, 1 失败 **/
    @Column(name = "IMPORT_RESULT")
    private String importResult;

    @Column(name = "FAILED_REASON", length = 4000)
    private String failedReason;

    @Column(name = "REMARKS")
    private String remarks;
}
