package com.ai.bss.business.importlog.repository;

import com.ai.bss.business.importlog.model.ImportLog;

import org.springframework.data.jpa.repository.JpaRepository;

/** 导入日志 **/
public interface ImportLogRepository extends JpaRepository<ImportLog, Long> {
}
