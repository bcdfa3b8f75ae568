package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TrendsDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.terminal.dto.CountDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalSecretDto;
import com.ai.bss.terminal.dto.TerminalStateDto;
import com.ai.bss.terminal.dto.TopologicDto;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.model.ResourceSecret;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalCha;
import com.ai.bss.terminal.model.TerminalGroupRelation;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;

/**
 * saveTerminal both creates and updates, while addTerminal only creates. updateTerminal returns a
 * String, not the entity. Counts come back as int, Long or long depending on the method, so
 * callers must match each type. Several queries have a ViaSQL twin with different parameter types.
 */
public interface TerminalService {

    /**
     * 新增和修改终端信息
     *
     * @param terminal
     * @return
     */
    Terminal saveTerminal(Terminal terminal);

    /**
     * 新增终端
     *
     * @param terminal
     * @return
     */
    Terminal addTerminal(Terminal terminal);

    /**
     * 检查终端名称是否存在
     *
     * @param terminal
     * @return
     */
    boolean checkResourceName(Terminal terminal);

    /**
     * 更新终端信息
     *
     * @param terminal
     * @return
     */
    String updateTerminal(Terminal terminal);

    /**
     * 更新终端资源状态
     *
     * @param terminal
     * @return 返回TerminalEvent实体
     */
    TerminalEvent updateTerminalResourceState(Terminal terminal);

    /**
     * 查询某分组中的所有终端
     *
     * @param customerId
     * @param groupId
     * @return
     */
    List<TerminalGroupRelation> findTerminalByGroupAndCreateDateViaSQL(
            Long customerId, String groupId);

    /**
     * 查找某企业/分组下的所有设备数
     *
     * @param customerId
     * @param groupId
     * @return
     */
    Long countByGroupViaSQL(Long groupId);

    /**
     * 按设备型号和设备状态统计
     *
     * @param specIds
     * @param resourceState
     * @return
     */
    Long countBySpecIdAndResourceStateGroupViaSQL(List<Long> specIds, Long resourceState);

    /**
     * 删除终端信息
     *
     * @param resourceId 资源ID
     */
    void deleteTerminal(String resourceId);

    // 根据终端序列号删除终端
    void deleteTerminalByTerminalSN(
            @PathVariable(required = false) String terminalSN);

    /**
     * 终端查询
     *
     * @param pageInfo
     * @return
     */
    List<Terminal> findTerminalByTerminalCha(Terminal terminal,
                                             TerminalCha terminalCha, PageInfo pageInfo);

    /**
     * 设备清单展示 分页使用pageInfo
     *
     * @param terminalDto
     * @param pageInfo
     * @return
     */
    List<TerminalDto> findTerminalList(TerminalDto terminalDto,
                                       PageInfo pageInfo);

    /**
     * 资产管理列表
     *
     * @param terminalDto
     * @param pageInfo
     * @return List<TerminalDto>
     */
    List<TerminalDto> findAssetList(TerminalDto terminalDto, PageInfo pageInfo);

    // 根据Id或名称只查新增的设备列表
    List<TerminalDto> findTerminalByAddList(TerminalDto terminalDto,
                                            PageInfo pageInfo);

    // 根据Id或名称只查唯独没有网关下的设备列表
    List<TerminalDto> findNoGatewayTerminalList(TerminalDto terminalDto,
                                                PageInfo pageInfo);

    // 终端查询
    List<Terminal> findTerminal(TerminalDto terminalDto, PageInfo pageInfo);

    // 终端查询，拿全字段
    List<Terminal> findTerminal(TerminalDto terminalDto);

    // 终端查询，拿简单字段
    List<TerminalDto> findTerminalSimpleList(TerminalDto terminalDto);

    /**
     * 调用此方法时，需要特别注意Terminal实体的循环引用问题！！！！
     * 根据resourceId查询设备的所有信息
     *
     * @param resourceId
     * @return
     */
    Terminal findTerminalByResoureId(String resourceId);

    /**
     * Returns the same Terminal type as findTerminalByResoureId and is keyed by the same
     * resourceId.
     */
    Terminal findTerminalSimpleByResoureId(String resourceId);

    /**
     * 根据设备resourceId查询设备信息
     *
     * @param resourceId
     * @return
     */
    TerminalDto findTerminalDtoByResoureId(String resourceId);

    /**
     * Returns the product of the terminal with this resourceId as a ResourceSpecDto.
     */
    ResourceSpecDto findProductByResoureId(String resourceId);

    /**
     * Same lookup as findProductByResoureId, but returns the ResourceSpec entity.
     */
    ResourceSpec findProductInfoByResourceId(String resourceId);

    /**
     * Takes a single resourceId String yet returns a List of Terminal entities.
     */
    List<Terminal> findTerminalDtoByResoureIds(String resourceId);

    /**
     * Returns the detail view as a TerminalDto, alongside findTerminalDtoByResoureId.
     */
    TerminalDto findTerminalDetailsByResoureId(String resourceId);

    /**
     * 终端注册
     *
     * @param terminalDto
     * @return
     */
    String registeredTerminal(TerminalDto terminalDto);

    /**
     * 禁用设备信息
     *
     * @param resourceid
     */
    void disabledTerminal(String resourceid);

    /**
     * Lookup by serial number. checkTerminalSN answers only whether the serial exists.
     */
    Terminal findByTerminalSN(String terminalSN);

    /**
     * Takes a String named resourceId and returns one Terminal.
     */
    Terminal findTerminalByCode(String resourceId);

    /**
     * Matches on both resourceId and specId.
     */
    Terminal findByResourceIdAndSpecId(String resourceId, Long specId);

    /**
     * 根据positionId查询正常的终端列表
     *
     * @param positionId
     * @return
     */
    List<Terminal> findByPositionId(Long positionId);

    /**
     * 查询绑定物理卡的终端
     *
     * @param terminalDto
     * @return List<Terminal>
     */
    List<Terminal> findBindingCard(TerminalDto terminalDto);

    /**
     * 设备到期提醒
     *
     * @param terminalDto
     * @return List<Terminal>
     */
    List<Terminal> findTerminalsByValidDate(TerminalDto terminalDto,
                                            Date startDate, Date endDate);

    /**
     * 根据applicationTypeId删除类型
     *
     * @param iotApplicationType
     */
    void deleteIotApplicationType(IotApplicationType iotApplicationType);

    /**
     * 查询终端密钥信息
     *
     * @return ResourceSecret
     */
    ResourceSecret findResourceSecret();

    /**
     * 查询告警统计，根据网关ID查询设备状态统计
     *
     * @param
     * @return List<TerminalStateDto>
     */
    List<TerminalStateDto> findResourceStatusStatistics(TerminalDto terminalDto);

    /**
     * 根据key获取序列
     *
     * @param key 相应的keys
     * @return
     */
    Object getSeqByKey(String key);

    /**
     * No-argument sequence value returned as a String. getSeqByKey instead returns an Object for a
     * given key, and setResourceIdSeqStartingValue sets the starting point.
     */
    String getSeq();

    /**
     * 设置资源ID序列的起始值
     *
     * @param filedName 相应的配置表字段
     * @param value
     */
    void setResourceIdSeqStartingValue(String filedName, Long value);

    /**
     * 通过resourec and customerId 来查询终端
     *
     * @param resourceId
     * @param customerId
     * @return
     */
    Terminal findByResourceIdAndCustomerId(String resourceId, Long customerId);


    /**
     * 查找表terminal中，给定终端序列号的设备是否存在
     *
     * @param terminal
     * @return Boolean
     */
    Boolean checkTerminalSN(Terminal terminal);

    /**
     * 根据设备型号查询在线终端
     *
     * @param specId
     * @param customerId
     * @return
     */
    List<Terminal> findOnlineTerminalsBySpecId(Long specId, Long customerId);

    /**
     * 根据设备型号统计
     * @param specId
     * @return
     */
    int countBySpecId(Long specId);

    /**
     * 根据设备型号和设备状态统计
     * @param specId
     * @param resourceState
     * @return
     */
    int countBySpecIdAndResourceState(Long specId, Long resourceState);

    /**
     * 根据设备型号和设备创建时间统计
     * @param specId
     * @return
     */
    int countBySpecIdAndCreateDateContains(Long specId, Date date);

    /**
     * 根据imei 查询终端
     * @Title: findTerminalByImei
     * @param imei
     * @return
     * Terminal
     */
    Terminal findTerminalByImei(String imei);

    /**
     * 检查imei是否存在
     * @Title: checkIMEI
     * @param terminal
     * @return
     * int
     */
    int checkIMEI(Terminal terminal);

    /**
     * Resolves a secret String from the DTO together with a map of string pairs.
     */
    String findResourceSecretByUserAuth(TerminalSecretDto terminalSecretDto,Map<String, String> map);
    /**
     * 根据查询条件返回设备
     * @param specId
     * @param resourceState
     * @return int
     */
    int countBySpecIdAndResourceStateViaSQL(Long specId, Long resourceState);

    /**
     * 根据查询条件返回设备
     * @param specId
     * @param createDate
     * @return int
     */
    int countBySpecIdAndCreateDateViaSQL(Long specId, String createDate);

    /**
     * 根据查询条件返回设备
     * @param specId
     * @return int
     */
    int countBySpecIdViaSQL(Long specId);

    /**
     * Online terminal counts, returned as a list of CountDto.
     */
    List<CountDto> countOnlineTerminal();

    /**
     * createDate is a String here, while countBySpecIdAndCreateDateContains takes a Date.
     */
    List<Terminal> findTerminalBySpecIdAndCreateDateViaSQL(Long specId, String createDate);

    /**
     * 查询terminal总数
     * @return
     */
    int countViaSQL();

    /**
     * Trend data ordered by create date.
     */
    List<TrendsDto> findTerminalsOrderByCreateDateViaSQL();

    /**
     * Filters on the DTO without paging, unlike findTerminal with PageInfo.
     */
    List<Terminal> findTerminalViaSQL(TerminalDto terminalDto);

    /**
     * Topology for a single resourceId.
     */
    TopologicDto findTerminalTopDtoViaSQL(String resourceId);

    /**
     * 批量删除终端信息
     * @param resourceids
     */
    void deleteBatchTerminal(List<String> resourceids);

    /**
     * 更新设备信息
     * @param terminal
     * @return
     */
    int updateTerminalViaSQL(Terminal terminal);

    /**
     * 根据resourceId获取resourceName
     * @param resourceId
     * @return
     */
    String findResourceNameById(String resourceId);

    /**
     * 按设备型号和管理状态统计
     * @param specId
     * @param mgmtState
     * @return
     */
    int countBySpecIdAndMgmtStateViaSQL(Long specId, Long mgmtState);

    /**
     * 计算当前活动终端数
     * @return
     */
    long countTerminal();

    /**
     * 更新终端特征
     *
     * @param accessCode
     */
    void updateTerminalChar(String accessCode);
}
