package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.MessageParsing;

/** 消息解析规则服务 **/
public interface MessageParsingService {

    /** 按示例(非空字段)查询解析规则; 不存在时返回 null **/
    MessageParsing findMessageParsing(MessageParsing messageParsing);
}
