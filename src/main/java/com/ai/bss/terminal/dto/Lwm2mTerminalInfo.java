/*
 * Serializable registration record of an LWM2M endpoint with its resource, spec and object links;
 * the fixed serialVersionUID keeps stored copies readable after compatible class changes.
 */
package com.ai.bss.terminal.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/** LWM2M 终端注册信息(缓存对象) **/
@Data
public class Lwm2mTerminalInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Lwm2mTerminalObject> objectLinks;
    private String endpoint;
    private String resourceId;
    private String resourceName;
    private Long specId;
}
