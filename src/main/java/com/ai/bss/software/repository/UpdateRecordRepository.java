package com.ai.bss.software.repository;

import com.ai.bss.software.model.SoftwareUpdateRecord;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/** 设备软件升级记录 **/
public interface UpdateRecordRepository extends JpaRepository<SoftwareUpdateRecord, Long>, JpaSpecificationExecutor<SoftwareUpdateRecord> {
}
