/*
 * One LWM2M object instance as shown to callers: its id, name, url and resource definitions.
 */
package com.ai.bss.terminal.dto;

import java.util.List;

import com.ai.bss.resource.spec.dto.Lwm2mResourceDto;

import lombok.Data;

/** LWM2M 终端对象实例 **/
@Data
public class Lwm2mTerminalInstanceDto {
    private String instanceId;
    private String instanceName;
    private String url;
    private List<Lwm2mResourceDto> resourcedefs;
}
