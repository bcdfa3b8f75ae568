/*
 * One LWM2M object and its instances, as listed in Lwm2mTerminalInfoDto.
 */
package com.ai.bss.terminal.dto;

import java.util.List;

import lombok.Data;

/** LWM2M 终端对象及其实例列表 **/
@Data
public class Lwm2mTerminalObjectDto {
    private String objectId;
    private String objectName;
    private List<Lwm2mTerminalInstanceDto> instanceList;
}
