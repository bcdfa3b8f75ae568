package com.ai.bss.business.spec.service;

/** 表信息查询服务 **/
public interface BusinessQueryTableService {

    /** 当前库中表 tableName 的下一个自增值; 表不存在或没有自增列时返回 null **/
    Long getNextAutoIncrementByTable(String tableName);
}
