/*
 * Lombok data holder for a product, used both as a query filter and as a view. The service fills
 * in the display strings, the terminal count and the message specs; they are not stored on the
 * entity.
 */
package com.ai.bss.resource.spec.dto;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

import java.util.Date;
import java.util.List;

import lombok.Data;

/** 产品 **/
@Data
public class ResourceSpecDto {
    private Long specId;
    private String specName;
    /** 查询条件: 产品ID或产品名称 **/
    private String specIdOrName;
    private Long industryId;
    private String industryName;
    private String deviceModel;
    private String productKey;
    private Date createDate;
    private String createDateStr;
    private Date doneDate;
    private String doneDateStr;
    private Long physicalProtocol;
    private String physicalProtocolDisplay;
    private String resourceSpecTypeDisplay;
    private String dataExchangeProtocolDisplay;
    private String iconUrl;
    /**
     * This is a primitive int, so it reads 0 whenever the service has not set it.
     */
    private int terminalCount;
    private List<TerminalMessageSpec> terminalMessageSpecs;
}
