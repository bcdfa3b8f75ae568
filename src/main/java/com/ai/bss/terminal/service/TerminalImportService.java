/*
 * Declares two imports from an uploaded MultipartFile, one for terminal basic info and one for
 * card-to-terminal bindings, each reporting its outcome as an ImportLog.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.business.importlog.model.ImportLog;

import org.springframework.web.multipart.MultipartFile;

public interface TerminalImportService {

    /**
     * 导入终端基本信息.
     * @return
     */
    ImportLog importTerminalInfo(MultipartFile file);

    /**
     * 导入绑定物理卡与终端信息
     * @param file
     * @return ImportLog
     */
    ImportLog importBindingCardAndTerminal(MultipartFile file);

}
