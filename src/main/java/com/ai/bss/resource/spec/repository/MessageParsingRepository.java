package com.ai.bss.resource.spec.repository;

import com.ai.bss.resource.spec.model.MessageParsing;

import org.springframework.data.jpa.repository.JpaRepository;

/** 消息解析规则 **/
public interface MessageParsingRepository extends JpaRepository<MessageParsing, Long> {
}
