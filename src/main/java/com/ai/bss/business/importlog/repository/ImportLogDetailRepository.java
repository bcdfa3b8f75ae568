package com.ai.bss.business.importlog.repository;

import com.ai.bss.business.importlog.model.ImportLogDetail;

import org.springframework.data.jpa.repository.JpaRepository;

/** 导入日志明细 **/
public interface ImportLogDetailRepository extends JpaRepository<ImportLogDetail, Long> {
}
