/*
 * A relation from one terminal to another, each side with id, name and spec; terminalRelIds holds
 * several relation ids in one String.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

/** 终端关联关系 **/
@Data
public class TerminalRelationDto {
    private Long terminalRelId;
    private String terminalRelIds;
    private String resourceId;
    private String resourceName;
    private Long resourceSpecId;
    private String resourceSpecName;
    private String relResourceId;
    private String relResourceName;
    private Long relResourceSpecId;
    private String relResourceSpecName;
    /**
     * The related side's spec type as a number, with its display text in the next field.
     */
    private Long relResSpecType;
    private String relResSpecTypeDisplay;
    private String terminalRelType;
}
