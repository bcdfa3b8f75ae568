/*
 * Contract for persisting one import detail row and getting back the saved entity.
 */
package com.ai.bss.business.importlog.service;

import com.ai.bss.business.importlog.model.ImportLogDetail;

/** 导入日志明细服务 **/
public interface ImportLogDetailService {

    ImportLogDetail saveImportLogDetail(ImportLogDetail importLogDetail);
}
