/*
 * Query input and result for an LWM2M terminal's objects: device, endpoint and spec fields, plus
 * the objects with their instances.
 */
package com.ai.bss.terminal.dto;

import java.util.List;

import lombok.Data;

/** LWM2M 终端对象查询的请求参数及返回结果 **/
@Data
public class Lwm2mTerminalInfoDto {
    private String deviceId;
    private String endpoint;
    private String deviceIdName;
    private String specName;
    private Long specId;
    private List<Lwm2mTerminalObjectDto> lwm2mTerminalObjectList;
}
