/*
 * Request naming a product, a terminal and a message topic to parse.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 终端消息解析的请求参数 **/
@Data
public class TerminalMessageParsingDto {
    private Long productId;
    private String resourceId;
    private String topic;
}
