/*
 * One object link inside Lwm2mTerminalInfo, a url with its resource definitions; it is
 * Serializable so the enclosing info can be serialized with it.
 */
package com.ai.bss.terminal.dto;

import java.io.Serializable;
import java.util.List;

import com.ai.bss.resource.spec.dto.Lwm2mResourceDto;

import lombok.Data;

/** LWM2M 终端注册信息中的对象链接 **/
@Data
public class Lwm2mTerminalObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private List<Lwm2mResourceDto> resourcedefs;
}
