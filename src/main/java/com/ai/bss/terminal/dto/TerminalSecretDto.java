/*
 * User credentials go in, and a terminal id and its secret come out, for a secret lookup.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 凭用户认证查询终端密钥的请求参数及返回结果 **/
@Data
public class TerminalSecretDto {
    private String userName;
    private String passWord;
    private String resourceId;
    private String resourceSecret;
}
