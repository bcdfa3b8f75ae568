/*
 * Terminal data used alike as query criteria, list row and detail, so any subset of fields may be
 * null. Ids appear singly, as plural Strings such as resourceIds and groupIds, and as lists. Each
 * state pairs a code with a Display text, and most dates are Strings with separate *Str forms.
 */
package com.ai.bss.terminal.dto;

import java.util.Date;
import java.util.List;

import com.ai.bss.terminal.model.TerminalCha;
import com.ai.bss.terminal.model.TerminalRelation;

import lombok.Data;

/** 终端信息(查询参数、列表结果及详情) **/
@Data
public class TerminalDto {
    private String resourceId;
    private String resourceIds;
    private String resourceIdOrNa;
    private List<String> resourceIdList;
    private List<String> notInResourceIdList;
    private Long notInGroupId;
    private Long groupId;
    private String resourceName;
    private String resourceSecret;
    private String productKey;
    private Long specId;
    private String specName;
    private Long categoryId;
    private Long positionId;
    private String imei;
    private String createDate;
    private String createDateStr;
    private String doneDate;
    private String doneDateStr;
    private String resourceState;
    private String resourceStateDisplay;
    private Long mgmtState;
    private String mgmtStateDisplay;
    private Long resSpecType;
    private String resSpecTypeDisplay;
    private String physicalProtocolCode;
    private Long childResCount;
    private String groupName;
    private String groupIds;
    private String assetCatalog;
    private String assetCatalogId;
    private String assetSpecId;
    private String terminalSN;
    /**
     * An array of Long, unlike the id lists, which are List<String>.
     */
    private Long[] customerIdList;
    private Long customerId;
    private String remarks;
    private Long iotAppTypeId;
    private String iotAppTypeName;
    private String applicationState;
    private String resourceCode;
    /**
     * A Date, unlike createDate and doneDate, which are Strings.
     */
    private Date validDate;
    private String ip;
    private String port;
    private String vendorName;
    private String deviceModel;
    private String vendorCode;
    private String resourceType;
    private String iccid;
    private String imsi;
    private String bingdMsisdn;
    private String startTime;
    private String endTime;
    /**
     * Model entities held directly, so serializing this DTO serializes the TerminalRelation and
     * TerminalCha objects as they are.
     */
    private List<TerminalRelation> terminalRelationList;
    private List<TerminalCha> terminalChaList;
    /**
     * Two fields of the same type, each set on its own; filling one leaves the other null.
     */
    private TerminalPositionDto terminalPositionDto;
    private TerminalPositionDto positionInfo;
}
