package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.TerminalRelationDto;
import com.ai.bss.terminal.dto.TopologicalRelationDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalRelation;

import java.util.List;

/**
 * Relations run from a resource to a related terminal. The "Up" methods search from the related
 * side back to the owner. The single and Iterable overloads of saveTerminalRelation share a name,
 * and a List argument binds to the Iterable one and gets a List back. Deletion comes in four
 * forms: by DTO, by Iterable of entities, by the resourceId inside a TerminalRelation, and in
 * batch by resource id list. In findByResourceIdAndRelResourceIdNotIn, the related ids arrive as
 * one String, not a collection. findTerminalRelationList returns a raw List inside ResponseResult.
 */
public interface TerminalRelationService {

	//保存终端关系
	public TerminalRelation saveTerminalRelation(TerminalRelation terminalRelation);

    /**
     * 保存终端关系
     * @param terminalRelationList
     * @return List<TerminalRelation>
     */
	public List<TerminalRelation> saveTerminalRelation(Iterable<TerminalRelation> terminalRelationList);
	
	//删除终端关系
	public void deleteTerminalRelation(TerminalRelationDto terminalRelationDto);

    /**
     * 删除终端关系
     * @param terminalRelationList
     */
	public void deleteTerminalRelations(Iterable<TerminalRelation> terminalRelationList);
	
	//通过终端Id删除终端关系
	public void deleteTerminalRelationByResourceId(TerminalRelation terminalRelation);
	
	//终端关系Dto
	public TerminalRelationDto findTerminalRelationByTerminalRelationId(TerminalRelationDto terminalRelationDto);

    /**
     * 根据标识ID，查询终端下方关系资源列表
     * @param terminalRelation
     * @return
     */
    public List<TerminalRelation> findTerminalRelations(TerminalRelation terminalRelation);

    /**
     * 根据资源ID，关系资源ID列表，查询资源关系列表
     * @param resourceId 资源ID
     * @param relTerminalId_vals 关系资源ID列表
     * @return
     */
    public List<TerminalRelation> findByResourceIdAndRelResourceIdNotIn(String resourceId, String relTerminalId_vals);

    /**
     * 根据标识ID，查询终端下方关系终端列表
     * @param resourceId
     * @return List<Terminal>
     */
    public List<Terminal> findTerminalRelationsByResourceId(String resourceId);

    /**
     * 查找上游终端
     * @param resourceId
     * @param relType
     * @return List<Terminal>
     */
    public List<Terminal> findUpTerminalByRelTermianlIdAndRelType(String resourceId, String relType);

    /**
     * 根据标识ID和关系资源ID，查询终端下方关系资源列表
     * @param resourceId
     * @param relTermianlId
     * @return
     */
    public List<TerminalRelation> findTerminalRelationByResourceIdAndRelResourceId(String resourceId, String relTermianlId);

    /**
     * 根据标识ID，终端资源类型等查找上游对应的资源
     * @param terminalRelation
     * @return List<TerminalRelation>
     */
    List<TerminalRelation> findUpTerminalRelations(TerminalRelation terminalRelation);

    /**
     * 根据关系标识ID，查找上游终端
     * @param resourceId
     * @return List<Terminal>
     */
    List<Terminal> findUpTerminalByRelTermianlId(String resourceId);

    /**
     * 根据标识ID，查询终端下方关系资源数目
     * @param resourceId
     * @return
     */
    Long countByResourceId(String resourceId);

    /**
     * 查询设备关系查询列表
     *
     * @param terminalRelationDto
     * @param pageInfo
     * @return
     */
    ResponseResult<List> findTerminalRelationList(TerminalRelationDto terminalRelationDto, PageInfo pageInfo);

    /**
     * 根据关系标识ID，查找终端的【上下游】拓扑图
     * @param resourceId
     * @return TopologicalRelationDto
     */
    TopologicalRelationDto getDeviceTopologicalRelation(String resourceId);

    /**
     * 批量删除终端关系
     *
     * @param resourceids
     */
    void deleteBatchRelations(List<String> resourceids);

}
