/*
 * Terminal location: latitude, longitude and height as Strings, the terminal's name, icon and
 * state, and the named position with its id.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 终端位置信息 **/
@Data
public class TerminalPositionDto {
    private String resourceId;
    private Long resourceSpecId;
    private String latitude;
    private String longitude;
    private String resourceName;
    private String productIconUrl;
    private String resourceState;
    private String resourceStateDisplay;
    private String province;
    private String height;
    private Long positionId;
    private String positionName;
}
