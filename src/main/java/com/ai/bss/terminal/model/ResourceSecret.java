/*
 * Lombok data holder that pairs a resource id with its secret.
 */
package com.ai.bss.terminal.model;

import lombok.Data;

/** 设备ID与密钥 **/
@Data
public class ResourceSecret {

    private String resourceId;

    private String resourceSecret;
}
