/*
 * Persists, deletes and queries parent-to-child links between terminal devices, and builds a
 * device topology graph from those links. Saves check the parent's and each child's resource spec
 * type through ResourceSpecService before writing through TerminalRelationRepository. The paged
 * list and the topology lookups run native SQL through the EntityManager with named parameters.
 * Hibernate alias-to-bean transformers map those rows into DTOs. The topology walk climbs from a
 * device to every root, then descends from each root. Two id maps are shared across that
 * recursion, so each device becomes one node and each parent's children are expanded once.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.Edge;
import com.ai.bss.terminal.dto.NodesData;
import com.ai.bss.terminal.dto.TerminalRelationDto;
import com.ai.bss.terminal.dto.TopologicDto;
import com.ai.bss.terminal.dto.TopologicalRelationDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.repository.TerminalRelationRepository;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalRelationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class TerminalRelationServiceImpl implements TerminalRelationService {

    private static final Logger log = LoggerFactory.getLogger(TerminalRelationServiceImpl.class);

    @Autowired
    TerminalRelationRepository terminalRelationRepository;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    TerminalRepository terminalRepository;

    /**
     * Used only for the native SQL in the paged list, its count query and the single-device
     * topology lookup.
     */
    @Autowired
    EntityManager entityManager;

    /**
     * Accepts a comma-separated relResourceIds batch, a single relResourceId, or both, all under
     * one parent resourceId. Returns the saved single relation, or null when only the batch was
     * saved or the parent is missing.
     */
    @Override
    @Transactional
    public TerminalRelation saveTerminalRelation(TerminalRelation terminalRelation) {

        // A null entity or parent id is a silent no-op that returns null, not an error.
        if (terminalRelation == null || terminalRelation.getResourceId() == null) {
            return null;
        }

        // The type defaults to "2" when blank, which is the same value the paged list filters on
        // when no type is given, so defaulted links show up there.
        String relType = "2";
        if (!StringUtils.isEmpty(terminalRelation.getTerminalRelType())) {
            relType = terminalRelation.getTerminalRelType();
        }

        //判断要挂载关联的设备类型，如果是非网关类设备，不允许挂载
        Terminal terminal = terminalRepository.findByResourceId(terminalRelation.getResourceId());

        // An unknown parent terminal also returns null without writing anything.
        if (terminal == null) {
            return null;
        }

        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
        // A missing parent spec, or a parent spec type equal to 701003001, rejects the whole
        // request before any row is written.
        if (resourceSpec == null
                || resourceSpec.getResourceSpecType().longValue() == 701003001L) {
            throw new BaseException("23001", "\u8be5\u8bbe\u5907\u975e\u7f51\u5173\u7c7b\u8bbe\u5907\uff0c\u4e0d\u80fd\u6302\u8f7d\u5b50\u8bbe\u5907\uff01");
        }

        if (!StringUtils.isEmpty(terminalRelation.getRelResourceIds())) {

            String relResourceIds = terminalRelation.getRelResourceIds();
            // Blank tokens are skipped below, so "a,,b" yields links to a and b; split already
            // drops trailing empty tokens.
            String[] relResourceIdArr = relResourceIds.split(",");

            TerminalRelation terminalRelationTemp = null;
            List<TerminalRelation> terminalRelationList = new ArrayList();
            for (int i = 0; i < relResourceIdArr.length; i++) {
                if (!StringUtils.isEmpty(relResourceIdArr[i])) {
                    // Each token gets a new relation that copies the parent id and the resolved
                    // type; the caller's entity is not reused for the batch.
                    terminalRelationTemp = new TerminalRelation();
                    terminalRelationTemp.setResourceId(terminalRelation.getResourceId());
                    terminalRelationTemp.setRelResourceId(relResourceIdArr[i]);
                    terminalRelationTemp.setTerminalRelType(relType);

                    //判断关联的子设备，如果当前设备为设备网关，则其下不能挂载平台网关
                    Terminal childTerminal = terminalRepository.findByResourceId(relResourceIdArr[i]);
                    // A child id with no terminal record is still linked; the spec check runs only
                    // for children that exist.
                    if (childTerminal != null) {
                        ResourceSpec childTerminalSpec = resourceSpecService.findResourceSpecSimpleBySpecId(childTerminal.getSpecId());
                        // A parent of type 701003002 with a child of type 701003003 is refused.
                        // Because this throws inside the loop, saveAll below is never reached, so
                        // no link from this batch is written.
                        if (childTerminalSpec.getResourceSpecType().longValue() == 701003003L
                                && resourceSpec.getResourceSpecType().longValue() == 701003002L) {
                            throw new BaseException("23001", "\u8bbe\u5907\u7f51\u5173\u4e0b\u4e0d\u80fd\u6302\u8f7d\u5e73\u53f0\u7f51\u5173\uff01");
                        }
                    }
                    terminalRelationList.add(terminalRelationTemp);
                }
            }
            // The batch is written in one saveAll call, only after every token has passed the
            // checks.
            terminalRelationRepository.saveAll(terminalRelationList);
        }

        // The single relResourceId path runs independently of the batch, so a request carrying
        // both writes the batch and this entity but returns only this one.
        if (terminalRelation.getRelResourceId() != null) {
            terminalRelation.setTerminalRelType(relType);
            return terminalRelationRepository.save(terminalRelation);
        }
        return null;
    }

    /**
     * Bulk save with no validation or type defaulting, unlike the single-entity overload.
     */
    @Override
    @Transactional
    public List<TerminalRelation> saveTerminalRelation(Iterable<TerminalRelation> terminalRelations) {
        return terminalRelationRepository.saveAll(terminalRelations);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteTerminalRelation(TerminalRelationDto terminalRelationDto) {

        if (terminalRelationDto == null || StringUtils.isEmpty(terminalRelationDto.getTerminalRelIds())) {
            return;
        }

        String terminalRelIds = terminalRelationDto.getTerminalRelIds();

        if (StringUtils.isEmpty(terminalRelIds)) {
            return;
        }

        // The id array keeps one slot per token, so a blank token leaves a null slot: "5,,7"
        // becomes [5, null, 7]. A non-numeric token makes Long.parseLong throw
        // NumberFormatException.
        String[] terminalRelIdArr = terminalRelIds.split(",");
        Long[] relIds = new Long[terminalRelIdArr.length];

        for (int i = 0; i < terminalRelIdArr.length; i++) {
            if (!StringUtils.isEmpty(terminalRelIdArr[i])) {
                relIds[i] = Long.parseLong(terminalRelIdArr[i]);
            }
        }
        // Only relations actually found by id are deleted; ids with no row are ignored.
        List<TerminalRelation> terminalRelationList = terminalRelationRepository.findTerminalRelationByTerminalRelIdIn(relIds);

        if (terminalRelationList != null) {
            terminalRelationRepository.deleteAll(terminalRelationList);
        }

    }

    @Override
    @Transactional
    public void deleteTerminalRelationByResourceId(TerminalRelation terminalRelation) {
        if (terminalRelation == null || terminalRelation.getResourceId() == null) {
            return;
        }
        // Uses resourceId, the parent side of a link as this class uses it, so links where the
        // device is the child are not matched by this call.
        terminalRelationRepository.deleteByResourceId(terminalRelation.getResourceId());
    }

    /**
     * Deletes exactly the given entities, with no null or empty check.
     */
    @Override
    @Transactional
    public void deleteTerminalRelations(Iterable<TerminalRelation> terminalRelations) {
        terminalRelationRepository.deleteAll(terminalRelations);
    }

    /**
     * Fills and returns the caller's DTO rather than a new one. Parent and child fields are set
     * only when that terminal exists; otherwise the caller's values stay.
     */
    @Override
    public TerminalRelationDto findTerminalRelationByTerminalRelationId(TerminalRelationDto terminalRelationDto) {
        if (terminalRelationDto == null || terminalRelationDto.getTerminalRelId() == null) {
            return null;
        }
        TerminalRelation terminalRelation = terminalRelationRepository.findByTerminalRelId(terminalRelationDto.getTerminalRelId());

        if (terminalRelation == null) {
            return null;
        }

        terminalRelationDto.setTerminalRelId(terminalRelation.getTerminalRelId());

        Terminal terminal = terminalRepository.findByResourceId(terminalRelation.getResourceId());
        ResourceSpec resourceSpec = null;
        if (terminal != null) {
            resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
            terminalRelationDto.setResourceId(terminal.getResourceId());
            terminalRelationDto.setResourceName(terminal.getResourceName());
            // Precondition: the spec lookup returns a spec for an existing terminal's specId, as
            // its getters are called without a null check.
            terminalRelationDto.setResourceSpecId(resourceSpec.getSpecId());
            terminalRelationDto.setResourceSpecName(resourceSpec.getSpecName());
        }

        Terminal relTerminal = terminalRepository.findByResourceId(terminalRelation.getRelResourceId());
        ResourceSpec relResourceSpec = null;
        if (relTerminal != null) {

            relResourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(relTerminal.getSpecId());

            terminalRelationDto.setRelResourceId(relTerminal.getResourceId());
            terminalRelationDto.setRelResourceName(relTerminal.getResourceName());
            terminalRelationDto.setRelResourceSpecId(relResourceSpec.getSpecId());
            terminalRelationDto.setRelResourceSpecName(relResourceSpec.getSpecName());
        }

        return terminalRelationDto;
    }

    /**
     * Returns links where the given device is the parent, i.e. its children; the downward topology
     * walk relies on this.
     */
    @Override
    public List<TerminalRelation> findTerminalRelations(TerminalRelation terminalRelation) {
        if (terminalRelation == null || terminalRelation.getResourceId() == null) {
            return null;
        }

        return terminalRelationRepository.findByResourceId(terminalRelation.getResourceId());
    }

    @Override
    public List<TerminalRelation> findByResourceIdAndRelResourceIdNotIn(String resourceId, String relResourceIdNotin) {
        // Both arguments must be non-empty, otherwise null is returned instead of a list.
        if (StringUtils.isEmpty(resourceId) || StringUtils.isEmpty(relResourceIdNotin)) {
            return null;
        }
        return terminalRelationRepository.findByResourceIdAndRelResourceIdNotIn(resourceId, relResourceIdNotin);
    }

    @Override
    public List<TerminalRelation> findTerminalRelationByResourceIdAndRelResourceId(String resourceId, String relResourceId) {
        // Only null is rejected here; empty strings still reach the repository.
        if (resourceId == null || relResourceId == null) {
            return null;
        }

        return terminalRelationRepository.findByResourceIdAndRelResourceId(resourceId, relResourceId);
    }

    /**
     * Upstream lookup: rows whose child side is the given device, so each result's resourceId is a
     * parent. topRecursion climbs through this.
     */
    @Override
    public List<TerminalRelation> findUpTerminalRelations(TerminalRelation terminalRelationParam) {
        if (terminalRelationParam == null || terminalRelationParam.getResourceId() == null) {
            return null;
        }
        List<TerminalRelation> terminalRelations = terminalRelationRepository.findByRelResourceId(terminalRelationParam.getResourceId());
        return terminalRelations;
    }

    @Override
    public List<Terminal> findUpTerminalByRelTermianlId(String relResourceId) {

        if (StringUtils.isEmpty(relResourceId)) {
            return null;
        }

        // Each link is mapped to its parent terminal in repository order. The result is null
        // rather than empty when there are no links, and a parent id with no terminal record adds
        // a null entry.
        List<TerminalRelation> terminalRelations = terminalRelationRepository.findByRelResourceId(relResourceId);

        List<Terminal> terminalList = null;

        if (terminalRelations != null && terminalRelations.size() != 0) {
            Terminal terminal = null;
            terminalList = new ArrayList<>();
            for (TerminalRelation terminalRelation : terminalRelations) {
                terminal = terminalRepository.findByResourceId(terminalRelation.getResourceId());
                terminalList.add(terminal);
            }
        }

        return terminalList;
    }
    
    @Override
    public List<Terminal> findUpTerminalByRelTermianlIdAndRelType(String relResourceId, String terminalRelType) {

        if (StringUtils.isEmpty(relResourceId)) {
            return null;
        }

        // Same mapping as the method above, but the links are narrowed by type; a null
        // terminalRelType is passed on unchanged.
        List<TerminalRelation> terminalRelations = terminalRelationRepository.findByRelResourceIdAndTerminalRelType(relResourceId, terminalRelType);

        List<Terminal> terminalList = null;

        if (terminalRelations != null && terminalRelations.size() != 0) {
            Terminal terminal = null;
            terminalList = new ArrayList<>();
            for (TerminalRelation terminalRelation : terminalRelations) {
                terminal = terminalRepository.findByResourceId(terminalRelation.getResourceId());
                terminalList.add(terminal);
            }
        }

        return terminalList;
    }

    @Override
    public List<Terminal> findTerminalRelationsByResourceId(String resourceId) {

        if (StringUtils.isEmpty(resourceId)) {
            return null;
        }

        // Downward counterpart: each link is resolved to its child terminal via relResourceId, and
        // the result is null when there are no links.
        List<TerminalRelation> terminalRelations = terminalRelationRepository.findByResourceId(resourceId);
        List<Terminal> terminalList = null;
        if (terminalRelations != null && terminalRelations.size() != 0) {

            Terminal terminal = null;
            terminalList = new ArrayList<>();
            for (TerminalRelation terminalRelation : terminalRelations) {
                terminal = terminalRepository.findByResourceId(terminalRelation.getRelResourceId());
                terminalList.add(terminal);
            }
        }
        return terminalList;
    }

    @Override
    public Long countByResourceId(String resourceId) {
        // A null id counts as 0; an empty string is still sent to the repository.
        if (resourceId == null) {
            return 0L;
        }

        return terminalRelationRepository.countByResourceId(resourceId);
    }

    /**
     * One native query over the relation table, left-joined to both terminals, their specs, their
     * spec names and the child's spec-type display value. Filters are appended only for non-empty
     * DTO fields and bound as named parameters.
     */
    @Override
    public ResponseResult<List> findTerminalRelationList(TerminalRelationDto terminalRelationDto, PageInfo pageInfo) {

        // Screens the DTO through CheckSqlInjection before any of its fields are read.
        CheckSqlInjection.checkObject(terminalRelationDto);
        StringBuilder sqlValue = new StringBuilder("select tr.TERMINAL_RELA_ID terminalRelId, t.RESOURCE_ID resourceId,t.resource_name resourceName,");
        sqlValue.append("ts.SPEC_ID resourceSpecId,tc.SPEC_NAME resourceSpecName, rc.SPEC_NAME relResourceSpecName,rs.SPEC_ID relResourceSpecId,")
                .append("r.resource_name relResourceName,r.RESOURCE_ID relResourceId ,rs.RES_SPEC_TYPE relResSpecType ,rcv.DISPLAY_VALUE relResSpecTypeDisplay  ");

        sqlValue.append("from res_terminal_rela tr left join res_terminal t on tr.RESOURCE_ID = t.RESOURCE_ID left join")
                .append(" res_terminal r on tr.REL_RESOURCE_ID = r.RESOURCE_ID left")
                .append(" join res_resource_spec ts on t.SPEC_ID = ts.SPEC_ID left join cb_spec tc on tc.SPEC_ID = ts.SPEC_ID")
                .append(" left join res_resource_spec rs on rs.SPEC_ID = r.SPEC_ID left join cb_spec rc on rc.spec_id = rs.spec_id left join rb_cha_spec_val rcv on rcv.CHA_SPEC_VAL_ID = rs.RES_SPEC_TYPE ");

        StringBuilder sqlFrom = new StringBuilder("");
        // "where 1=1" lets every optional filter below begin with "and".
        StringBuilder sqlParam = new StringBuilder(" where 1=1  ");
        // 查询条件以命名参数绑定
        Map<String, Object> params = new HashMap<>();

        if (!StringUtils.isEmpty(terminalRelationDto.getRelResourceSpecId())) {
            sqlParam.append(" and   rs.SPEC_ID = :relResourceSpecId");
            params.put("relResourceSpecId", terminalRelationDto.getRelResourceSpecId());
        }
        if (!StringUtils.isEmpty(terminalRelationDto.getRelResourceSpecName())) {
            sqlParam.append(" and  rc.SPEC_NAME like :relResourceSpecName ");
            // Name filters wrap the value in % for a substring match, so "cam" matches "ipcam-01".
            params.put("relResourceSpecName", "%" + terminalRelationDto.getRelResourceSpecName() + "%");
        }

        if (!StringUtils.isEmpty(terminalRelationDto.getRelResourceId())) {
            sqlParam.append(" and  r.RESOURCE_ID = :relResourceId");
            params.put("relResourceId", terminalRelationDto.getRelResourceId());
        }
        if (!StringUtils.isEmpty(terminalRelationDto.getRelResourceName())) {
            sqlParam.append(" and  r.resource_name like :relResourceName ");
            params.put("relResourceName", "%" + terminalRelationDto.getRelResourceName() + "%");
        }

        if (!StringUtils.isEmpty(terminalRelationDto.getResourceId())) {
            sqlParam.append(" and  t.RESOURCE_ID = :resourceId");
            params.put("resourceId", terminalRelationDto.getResourceId());
        }

        if (!StringUtils.isEmpty(terminalRelationDto.getTerminalRelType())) {
            sqlParam.append(" and  tr.TERMINAL_RELA_TYPE = :terminalRelType ");
            params.put("terminalRelType", terminalRelationDto.getTerminalRelType());
        } else {
            // With no type given, the query is pinned to type '2', the same default that
            // saveTerminalRelation writes.
            sqlParam.append(" and  tr.TERMINAL_RELA_TYPE ='2'");
        }

        String sqlStr;
        sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();

        Query query = entityManager.createNativeQuery(sqlStr);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            query.setParameter(param.getKey(), param.getValue());
        }

        // Each alias is typed explicitly so the transformer can set the matching
        // TerminalRelationDto property. A column added to the select needs a matching addScalar
        // and DTO property.
        query.unwrap(SQLQuery.class)
                .addScalar("terminalRelId", StandardBasicTypes.LONG)
                .addScalar("resourceId", StandardBasicTypes.STRING)
                .addScalar("resourceName", StandardBasicTypes.STRING)
                .addScalar("resourceSpecId", StandardBasicTypes.LONG)
                .addScalar("resourceSpecName", StandardBasicTypes.STRING)
                .addScalar("relResourceSpecId", StandardBasicTypes.LONG)
                .addScalar("relResourceSpecName", StandardBasicTypes.STRING)
                .addScalar("relResourceId", StandardBasicTypes.STRING)
                .addScalar("relResourceName", StandardBasicTypes.STRING)
                .addScalar("relResSpecType", StandardBasicTypes.LONG)
                .addScalar("relResSpecTypeDisplay", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(TerminalRelationDto.class));
        if (pageInfo != null) {
            // The page number is zero-based: pageSize 10 with pageNumber 2 returns rows 20 to 29.
            query.setFirstResult(pageInfo.getPageSize() * pageInfo.getPageNumber());
            query.setMaxResults(pageInfo.getPageSize());
            // The total comes from a separate count over the unpaged SQL with the same parameters,
            // and is stored on pageInfo before the page is read.
            pageInfo.setTotalNumber(countSubscriber(sqlStr, params));
        }
        List<TerminalRelationDto> list = query.getResultList();
        if (list != null && list.size() != 0) {

            // Without paging, the reported total is just the size of the returned list.
            return ResponseResult.sucess(pageInfo == null ? list.size() : pageInfo.getTotalNumber(), list);
        }
        // No rows yields a success result that carries no count or data.
        return ResponseResult.sucess();
    }

    private Long countSubscriber(String sqlStr, Map<String, Object> params) {
        // Wraps the full filter SQL as a derived table and counts its rows. Every named
        // placeholder in sqlStr must have an entry in params.
        StringBuilder sql = new StringBuilder("select count(1) num from (" + sqlStr + ") t1");
        Query query = entityManager.createNativeQuery(sql.toString());
        for (Map.Entry<String, Object> param : params.entrySet()) {
            query.setParameter(param.getKey(), param.getValue());
        }
        query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
        return (Long) query.getSingleResult();
    }

    /**
     * Resolves the device, collects every root above it, then expands each root downward into a
     * single NodesData of vertices and edges.
     */
    @Override
    public TopologicalRelationDto getDeviceTopologicalRelation(String deviceId) {
        TopologicalRelationDto topologicalRelationDto = new TopologicalRelationDto();
        NodesData nodesData = new NodesData();
        List<TopologicDto> topLists = new ArrayList<>();

        // 查找当前终端对象
        Terminal terminal = terminalRepository.findByResourceId(deviceId);
        if (null == terminal) {
            // An unknown device id fails with code 21101 before any recursion starts.
            throw new BaseException("21101", ExceptionMsgConsts.paramNotExist("设备"));
        }

        // 向上递归
        topRecursion(topLists, terminal.getResourceId());

        Map<String, String> topoKeys = new HashMap<>();// 记录当前设备的下游已设备是否已访问过
        Map<String, String> addedTerminalKeys = new HashMap<>();// 记录当前设备是否已经被加入到nodes中了

        // 向下递归获取顶层设备下所有的终端关联
        for (TopologicDto topologicTerminal : topLists) {
            // Roots are expanded in discovery order and share both maps, so a subtree reachable
            // from two roots is expanded only once.
            downRecursion(addedTerminalKeys, topoKeys, nodesData, topologicTerminal);
        }
        topologicalRelationDto.setNodesData(nodesData);
        return topologicalRelationDto;
    }

    @Override
    public void deleteBatchRelations(List<String> deviceIdList) {
        // Passes the id list straight to the repository's batch delete, with no null or empty
        // check.
        terminalRelationRepository.deleteBatch(deviceIdList);
    }

    /**
     * 向上递归，根据关联关系向上找到顶层设备
     */
    private void topRecursion(List<TopologicDto> terminals, String resourceId) {
        // Every device on the way up must resolve through the joined SQL, otherwise 21101 is
        // thrown. Because the joins are inner, a terminal lacking its spec, category or type-value
        // rows fails here.
        TopologicDto topologicDto = findTerminalTopDtoViaSQL(resourceId);
        if (null == topologicDto) {
            throw new BaseException("21101", ExceptionMsgConsts.paramNotExist("设备"));
        }

        TerminalRelation terminalRelationParam = new TerminalRelation();
        terminalRelationParam.setResourceId(resourceId);
        List<TerminalRelation> upRelations = this.findUpTerminalRelations(terminalRelationParam);
        // 判断当前设备的上游是否为空，如果上游存在关联，那么就递归找到顶层设备；如果为空，则已到达顶层设备；
        if (upRelations != null && upRelations.size() != 0) {
            // Recurses on each parent, so a device with several parents reaches several roots. For
            // example, with A under B, B under both C and D, and C and D having no parents, the
            // roots are [C, D]. A root reached along two paths is added twice, and downRecursion's
            // maps absorb the repeat.
            for (TerminalRelation terminalRelation : upRelations) {
                topRecursion(terminals, terminalRelation.getResourceId());
            }
        } else {
            terminals.add(topologicDto);
        }
    }

    /**
     * Looks up the fields of a single graph node and returns the first row, or null when nothing
     * matches.
     */
    private TopologicDto findTerminalTopDtoViaSQL(String resourceId) {
        CheckSqlInjection.checkObject(resourceId);
        StringBuilder sqlValue = new StringBuilder("select r.RESOURCE_ID id, r.resource_name name,rc.DISPLAY_VALUE type, r.RES_STATE state," )
                .append("rrsc.CATEGORY_NAME categoryName,rr.category_id categoryId  " )
                .append("from res_terminal r \n" )
                .append("inner JOIN res_resource_spec rr on rr.SPEC_ID = r.SPEC_ID \n" )
                .append("inner join res_resource_spec_category rrsc on rr.CATEGORY_ID  = rrsc.CATEGORY_ID  \n" )
                .append("inner join rb_cha_spec_val rc on rc.CHA_SPEC_VAL_ID = rr.RES_SPEC_TYPE\n" )
                .append(" where RESOURCE_ID = :resourceId");

        String sqlStr;
        sqlStr = sqlValue.toString();

        Query query = entityManager.createNativeQuery(sqlStr);
        query.setParameter("resourceId", resourceId);

        // state is read as LONG so that it can be compared with the online constant in
        // downRecursion and addTerminalIntoNodesData.
        query.unwrap(SQLQuery.class)
                .addScalar("id", StandardBasicTypes.STRING).addScalar("name", StandardBasicTypes.STRING)
                .addScalar("state", StandardBasicTypes.LONG).addScalar("type", StandardBasicTypes.STRING)
                .addScalar("categoryId", StandardBasicTypes.STRING).addScalar("categoryName", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(TopologicDto.class));

        List<TopologicDto> topologicDtos = query.getResultList();

        if (topologicDtos != null && topologicDtos.size() != 0) {
            return topologicDtos.get(0);
        }
        return null;
    }

    /**
     * 向下递归获取顶层设备下所有的终端关联
     */
    private void downRecursion(Map<String, String> addedTerminalKeys, Map<String, String> topoKeys, NodesData nodesData, TopologicDto terminal) {
        // The device is registered as a node before the visited check, so a device reached again
        // is still a node, but only once.
        if (null == terminal) {
            throw new BaseException("21101", ExceptionMsgConsts.paramNotExist("设备"));
        }
        // 是否已在nodes中添加该终端
        addTerminalIntoNodesData(addedTerminalKeys, nodesData, terminal);

        // 是否已访问过该设备
        if (topoKeys.containsKey(terminal.getId())) {
            // topoKeys is written only for devices that have children, so a leaf is queried again
            // each time it is reached and simply finds no links.
            return;
        }

        TerminalRelation terminalRelationParam = new TerminalRelation();
        terminalRelationParam.setResourceId(terminal.getId());
        List<TerminalRelation> relations = this.findTerminalRelations(terminalRelationParam);

        if (relations != null && relations.size() != 0) {
            List<Edge> edges = nodesData.getEdges();
            // One Edge per parent holds parallel to and states lists, where index i of each
            // describes the same child.
            Edge edge = new Edge();
            edge.setFrom(terminal.getId() + "");
            List<String> to = edge.getTo();
            List<String> states = edge.getStates();
            for (TerminalRelation terminalRelation : relations) {
                // Each child is fetched fresh, so its state is still the raw database value when
                // it is compared below; addTerminalIntoNodesData converts it to 0 or 1 afterwards.
                TopologicDto downTerminal = this.findTerminalTopDtoViaSQL(terminalRelation.getRelResourceId());
                if (null == downTerminal) {
                    throw new BaseException("21101", ExceptionMsgConsts.paramNotExist("关联设备"));
                }
                to.add(downTerminal.getId() + "");
                // 0 在线 1 离线
                states.add(downTerminal.getState().compareTo(TerminalConsts.RESOURCE_STATUS_ONLIN) == 0 ? "0" : "1");
                // 记录当前关联设备信息，不能重复记录

                topoKeys.put(terminal.getId() + "", terminal.getId() + "");

                // The parent has just been marked visited, so a path that leads back to it stops
                // at the check above instead of expanding its children again.
                downRecursion(addedTerminalKeys, topoKeys, nodesData, downTerminal);     // 继续向下递归
            }
            // A parent's edge is appended after all of its descendants' edges, so edges end up in
            // post-order.
            edges.add(edge);
        }
    }

    /**
     * 向nodes中添加终端设备，按类型分别加入服务器或终端列表 存在则跳过不存在则添加
     */
    private void addTerminalIntoNodesData(Map<String, String> terminalKeys, NodesData nodesData, TopologicDto terminal) {
        // Deduplication is by id string, so the first TopologicDto instance seen for an id is the
        // one kept.
        if (terminalKeys.containsKey(terminal.getId() + "")) {
            return;
        }
        // State is overwritten in place with 0L for online and 1L for any other value, matching
        // the "0"/"1" edge states.
        terminal.setState(terminal.getState().compareTo(TerminalConsts.RESOURCE_STATUS_ONLIN) == 0 ? 0L : 1L);
        // A node whose type display value equals this literal goes to the server list; every other
        // type goes to the element list.
        if ("网关".equals(terminal.getType())) {
            nodesData.getVertices().getServer().add(terminal);
        } else {
            nodesData.getVertices().getElement().add(terminal);
        }
        terminalKeys.put(terminal.getId() + "", terminal.getId() + "");
    }
}
