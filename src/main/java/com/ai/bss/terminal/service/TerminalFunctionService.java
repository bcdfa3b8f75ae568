package com.ai.bss.terminal.service;

import com.ai.bss.terminal.model.Function;

import java.util.List;

/**
 * Function parameters belong to a terminal's resourceId. deleteFunction removes a single entry,
 * while deleteFunctionByResourceId removes every entry for that terminal.
 */
public interface TerminalFunctionService {
    /**
     * 保存功能参数
     * @param  function
     * 返回值：
     * void
     */
    void saveFunction(Function function);

    /**
     * 查询所有功能参数
     * @param resourceId
     * 返回值:
     * List<Function>
     */
    List<Function> findByResourceId(String resourceId);

    /**
     * 删除功能参数
     * @param functionId
     * 返回值:
     * void
     */
    void deleteFunction(String functionId);

    /**
     * 通过resourceId删除
     * @param resourceId
     */
    void deleteFunctionByResourceId(String resourceId);

}
