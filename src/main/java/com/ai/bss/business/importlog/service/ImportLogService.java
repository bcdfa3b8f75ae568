package com.ai.bss.business.importlog.service;

import com.ai.bss.business.importlog.model.ImportLog;

/** 导入日志服务 **/
public interface ImportLogService {

    /** 新增(logId 为空)或修改导入日志, 返回保存后的日志 **/
    ImportLog saveImportLog(ImportLog importLog);
}
