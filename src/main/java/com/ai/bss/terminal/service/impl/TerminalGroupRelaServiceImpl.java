/*
 * Manages links between terminals and groups stored in res_terminal_group_rel. Creation and
 * deletion go through the repository, while every read builds a native SQL string, runs it through
 * the EntityManager and maps the aliased columns onto DTOs with Hibernate scalar declarations. The
 * two paged list queries share one pattern: a fixed select and join, a where clause grown from
 * optional DTO fields, an extra filter from the current session's permitted resource and
 * organisation ids, then ordering by creation date. When a PageInfo is given, the finished SQL is
 * also wrapped by count to fill in the total before the page window is read. Group-tree lookups
 * match ids inside the comma-separated GROUP_FULL_ID column with FIND_IN_SET.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.terminal.dto.CreateTerminalGroupRelaDto;
import com.ai.bss.terminal.dto.ResourceFromGroupDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalGroupRelaDto;
import com.ai.bss.terminal.dto.TerminalGroupRespDto;
import com.ai.bss.terminal.model.TerminalGroupRelation;
import com.ai.bss.terminal.repository.TerminalGroupRelaRepository;
import com.ai.bss.terminal.service.GroupService;
import com.ai.bss.terminal.service.TerminalGroupRelaService;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalGroupRelaServiceImpl implements TerminalGroupRelaService {
    private static final Logger log = LoggerFactory.getLogger(TerminalGroupRelaServiceImpl.class);
    @Autowired
    TerminalGroupRelaRepository terminalGroupRelaRepository;
    /**
     * Runs every native query in this class; the repository is used only for saving and deleting
     * relation rows.
     */
    @Autowired
    EntityManager entityManager;
    @Autowired
    GroupService groupService;


    /**
     * Checks the dto, its group id and its terminal id string in that order, each failure raising
     * code 10013, then saves one relation row per comma-separated terminal id, all under the same
     * group. Example: group 5 with "t1,t2" saves the rows (5,t1) and (5,t2).
     */
    @Override
    public void createTerminalGroupRelation(CreateTerminalGroupRelaDto createTerminalGroupRelaDto) {

        if (createTerminalGroupRelaDto == null) {
            throw new BaseException("10013", "分组对象不能为空");
        }
        if (createTerminalGroupRelaDto.getGroupId() == null) {
            throw new BaseException("10013", "分组标识不能为空");
        }
        if (StringUtils.isEmpty(createTerminalGroupRelaDto.getTerminalIds())) {
            throw new BaseException("10013", "设备标识不能为空");
        }

        String terminalIds = createTerminalGroupRelaDto.getTerminalIds();
        // Ids are used exactly as split, with no trimming; String.split drops trailing empty
        // strings, so "t1,t2," still yields two rows.
        String[] arrId = terminalIds.split(",");
        for (String terminalId : arrId) {
            TerminalGroupRelation terminalGroupRelation = new TerminalGroupRelation();
            terminalGroupRelation.setGroupId(createTerminalGroupRelaDto.getGroupId());
            terminalGroupRelation.setTerminalId(terminalId);
            terminalGroupRelaRepository.save(terminalGroupRelation);
        }
    }


    /**
     * Deletes the relation entity whose primary key is the given id and reports true whenever
     * deleteById returns without throwing.
     */
    @Override
    public boolean deleteTerminalGroupRelation(Long terminalGroupId) {
        if (terminalGroupId == null) {
            throw new BaseException("10013", "分组标识不能为空");
        }
        terminalGroupRelaRepository.deleteById(terminalGroupId);
        return true;
    }


    /**
     * Requires a group id, then lists relations of exactly that group through
     * getTerminalGroupRelation, which does not descend into child groups.
     */
    @Override
    public List<TerminalGroupRespDto> queryTerminalGroupRelation(TerminalGroupRelaDto terminalGroupRelaDto, PageInfo page) {
        Long groupId = terminalGroupRelaDto.getGroupId();
        if (groupId == null) {
            throw new BaseException("10013", "分组标识不能为空");
        }
        return getTerminalGroupRelation(terminalGroupRelaDto, page);
    }

    /**
     * Requires a group id, then lists terminals of that group and of every group below it through
     * getTerminalInGroup.
     */
    @Override
    public List<ResourceFromGroupDto> findTerminalByGroup(TerminalGroupRelaDto terminalGroupRelaDto, PageInfo page) {
        Long groupId = terminalGroupRelaDto.getGroupId();
        if (groupId == null) {
            throw new BaseException("10013", "分组标识不能为空");
        }
        return getTerminalInGroup(terminalGroupRelaDto, page);
    }


    /**
     * Returns terminal ids for every group in the same tree as the given group. The subquery takes
     * the first entry of the group's GROUP_FULL_ID as the root, and the join keeps groups whose
     * full id list contains that root. Example: group 12 with GROUP_FULL_ID "3,7,12" gives root 3,
     * so groups "3,8" and "3,7,12,20" match while "4,9" does not. A null id returns an empty list
     * without querying.
     */
    @Override
    public List<String> queryResourceIdListByGroupTree(Long groupId) {
        if (groupId == null) {
            return new ArrayList<>();
        }
        CheckSqlInjection.checkObject(groupId);
        SessionContext iotSecSessionUser = null;
        try {
            iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
        } catch (Exception e) {
            log.error("用户权限获取失败");
        }
        StringBuilder sql = new StringBuilder(" select r.TERMINAL_ID terminalId from res_group g join res_terminal_group_rel r on r.GROUP_ID =g.GROUP_ID \n");
        sql.append(" join ( select SUBSTRING_INDEX(GROUP_FULL_ID, ',', 1) id from res_group \n")
                .append(" where GROUP_ID = ").append(groupId)
                .append(" ) a on FIND_IN_SET(a.id,g.GROUP_FULL_ID) <> 0 ");
        Query query = entityManager.createNativeQuery(sql.toString());
        // Declaring the single scalar makes each result element a String rather than an Object
        // array.
        query.unwrap(SQLQuery.class)
                .addScalar("terminalId", StandardBasicTypes.STRING);
        return query.getResultList();
    }

    /**
     * Lists the specs used by active terminals (DATA_STATUS '1') that belong to any group, or only
     * to the given group when an id is passed. Grouping by id and name collapses terminals that
     * share a spec, and also terminals linked to several groups, into one row each. The aliases
     * specId and specName must match TerminalDto properties for aliasToBean to set them.
     */
    @Override
    public List<TerminalDto> querySpec(Long groupId) {
        StringBuilder sql = new StringBuilder(" select s.SPEC_ID specId,s.SPEC_NAME specName from cb_spec s join res_terminal t on t.SPEC_ID= s.SPEC_ID join res_terminal_group_rel r on r.TERMINAL_ID =t.RESOURCE_ID ");
        sql.append(" where t.DATA_STATUS ='1' ");
        if (groupId != null) {
            sql.append(" and r.GROUP_ID = ").append(groupId);
        }
        sql.append(" group by s.SPEC_ID,s.SPEC_NAME ");

        Query query = entityManager.createNativeQuery(sql.toString());
        query.unwrap(SQLQuery.class)
                .addScalar("specId", StandardBasicTypes.LONG)
                .addScalar("specName", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(TerminalDto.class));
        List<TerminalDto> resultList = query.getResultList();
        return resultList;
    }

    /**
     * Lists terminals linked to groups, optionally narrowed by group and by spec. This query does
     * not filter on DATA_STATUS, and with no group id a terminal linked to several groups appears
     * once per link.
     */
    @Override
    public List<TerminalDto> queryResourceBySpec(Long groupId, Long specId) {
        StringBuilder sql = new StringBuilder(" select t.RESOURCE_ID resourceId,t.resource_name resourceName,t.SPEC_ID specId from res_terminal t join res_terminal_group_rel r on r.TERMINAL_ID =t.RESOURCE_ID ");
        // The always-true condition lets each optional filter below begin with "and" regardless of
        // which ones apply.
        sql.append(" where 1 = 1 ");
        if (groupId != null) {
            sql.append(" and r.GROUP_ID = ").append(groupId);
        }
        if (specId != null) {
            sql.append(" and t.SPEC_ID= ").append(specId);
        }

        Query query = entityManager.createNativeQuery(sql.toString());
        query.unwrap(SQLQuery.class)
                .addScalar("resourceId", StandardBasicTypes.STRING)
                .addScalar("resourceName", StandardBasicTypes.STRING)
                .addScalar("specId", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.aliasToBean(TerminalDto.class));
        List<TerminalDto> resultList = query.getResultList();
        return resultList;
    }

    /**
     * Lists terminals in the given group and its subtree: any group whose GROUP_FULL_ID contains
     * the id matches, so id 7 selects groups "3,7" and "3,7,12". Only terminals with RESOURCE_TYPE
     * '0' or null are kept, the name filter is a contains match, and the session permissions
     * narrow the rows further.
     */
    private List<ResourceFromGroupDto> getTerminalInGroup(TerminalGroupRelaDto terminalGroupRelaDto, PageInfo page) {
        CheckSqlInjection.checkObject(terminalGroupRelaDto);
        SessionContext iotSecSessionUser = null;
        try {
            // If the session lookup throws, the error is logged and the context stays null, so no
            // permission filter is added below.
            iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
        } catch (Exception e) {
            log.error("用户权限获取失败");
        }
        StringBuilder sqlValue = new StringBuilder("SELECT a.TERMINAL_GROUP_ID terminalGroupId,a.GROUP_ID groupId,b.RESOURCE_ID resourceId,b.resource_name resourceName,b.RES_STATE  resourceState,rv.DISPLAY_VALUE resourceStateDisplay");

        StringBuilder sqlFrom = new StringBuilder(" FROM res_terminal_group_rel a JOIN res_terminal b ON a.TERMINAL_ID=b.RESOURCE_ID left join rb_cha_spec_val rv on b.RES_STATE = rv.CHA_SPEC_VAL_ID ");
        StringBuilder sqlParam = new StringBuilder(" where (RESOURCE_TYPE = '0' or RESOURCE_TYPE is null) ");
        if (terminalGroupRelaDto.getGroupId() != null) {
            // FIND_IN_SET returns the position of the id within the comma list, and zero when it
            // is absent, so only groups whose path includes the id pass.
            sqlParam.append(" and a.group_id in (select GROUP_ID from res_group where FIND_IN_SET(").append(terminalGroupRelaDto.getGroupId()).append(", GROUP_FULL_ID))");
        }
        if (terminalGroupRelaDto.getTerminalName() != null) {
            sqlParam.append(" and b.resource_name like '%").append(terminalGroupRelaDto.getTerminalName()).append("%' ");
        }
        if (terminalGroupRelaDto.getSpecId() != null) {
            sqlParam.append(" and b.SPEC_ID = ").append(terminalGroupRelaDto.getSpecId());
        }

        StringBuilder sqlDevice = new StringBuilder("");
        StringBuilder sqlOrg = new StringBuilder("");
        // Builds up to two restrictions from the session: permitted terminal ids and permitted
        // organisation ids, each rendered as an IN list.
        if (iotSecSessionUser != null) {
            if (iotSecSessionUser.getPrivObject() != null && iotSecSessionUser.getPrivObject().size() != 0) {
                String ids = "";
                // Joins the ids with commas, with no comma before the first, so ["a","b"] becomes
                // "a,b" and the clause reads "b.RESOURCE_ID in ( a,b)".
                for (String resId : iotSecSessionUser.getPrivObject()) {
                    if (ids.equals("")) {
                        ids = resId + "";
                    } else {
                        ids = ids + "," + resId;
                    }
                }
                sqlDevice.append(" b.RESOURCE_ID  in ( ").append(ids).append(")");
            }

            if (iotSecSessionUser.getPrivOrg() != null && iotSecSessionUser.getPrivOrg().size() != 0) {
                String ids = "";
                for (String resId : iotSecSessionUser.getPrivOrg()) {
                    if (ids.equals("")) {
                        ids = resId + "";
                    } else {
                        ids = ids + "," + resId;
                    }
                }
                sqlOrg.append("  b.ORG_ID  in ( ").append(ids).append(")");
            }
        }
        // With both lists present a row passes if either matches; with one list only that list
        // applies; with neither, rows are not restricted by permission.
        if (!sqlDevice.toString().equals("") && !sqlOrg.toString().equals("")) {
            sqlParam.append(" and (").append(sqlDevice).append(" or ").append(sqlOrg).append(")");
        } else if (!sqlDevice.toString().equals("")) {
            sqlParam.append(" and (").append(sqlDevice).append(")");
        } else if (!sqlOrg.toString().equals("")) {
            sqlParam.append(" and (").append(sqlOrg).append(")");
        }
        // Ordering is part of sqlStr, so the count query wraps the ordered statement as it stands.
        sqlParam.append(" order by a.CREATE_DATE desc ");
        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        query.unwrap(SQLQuery.class)
                .addScalar("terminalGroupId", StandardBasicTypes.LONG)
                .addScalar("groupId", StandardBasicTypes.LONG)
                .addScalar("resourceId", StandardBasicTypes.STRING)
                .addScalar("resourceState", StandardBasicTypes.STRING)
                .addScalar("resourceName", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(ResourceFromGroupDto.class));

        // The page number is zero-based: page size 10 and page number 2 skip 20 rows and return
        // rows 21 to 30. The total comes from the same SQL run without these limits.
        if (page != null) {
            query.setFirstResult(page.getPageSize() * page.getPageNumber());
            query.setMaxResults(page.getPageSize());
            page.setTotalNumber(count(sqlStr));
        }


        List<ResourceFromGroupDto> respDto = query.getResultList();
        log.debug("getTerminalGroup respDto={}", respDto);
        log.debug("getTerminalGroup respDto={}", respDto);
        return respDto;

    }

    /**
     * Lists relations of exactly the given group for active terminals (DATA_STATUS '1'), with an
     * optional name prefix filter and the same session permission filter as getTerminalInGroup.
     * Spec and state display are left-joined, so terminals lacking either still appear, with nulls
     * in those fields.
     */
    private List<TerminalGroupRespDto> getTerminalGroupRelation(TerminalGroupRelaDto terminalGroupRelaDto, PageInfo page) {
        CheckSqlInjection.checkObject(terminalGroupRelaDto);
        SessionContext iotSecSessionUser = null;
        try {
            iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
        } catch (Exception e) {
            log.error("用户权限获取失败");
        }
        StringBuilder sqlValue = new StringBuilder(" SELECT a.terminal_group_id terminalGroupId,a.group_id groupId,b.resource_id resourceId,b.resource_name resourceName,c.spec_id specId,c.spec_name specName, ")
                .append(" b.RES_STATE resourceState,rv.DISPLAY_VALUE resourceStateDisplay ");

        StringBuilder sqlFrom = new StringBuilder(" FROM res_terminal_group_rel a JOIN res_terminal b ON a.terminal_id=b.resource_id ")
                .append(" LEFT JOIN cb_spec c ON b.spec_id=c.spec_id ")
                .append(" LEFT JOIN rb_cha_spec_val rv on b.RES_STATE = rv.CHA_SPEC_VAL_ID ");

        StringBuilder sqlParam = new StringBuilder(" where b.DATA_STATUS='1' ");
        if (terminalGroupRelaDto.getGroupId() != null) {
            sqlParam.append(" and a.group_id = ").append(terminalGroupRelaDto.getGroupId());
        }
        if (terminalGroupRelaDto.getTerminalName() != null) {
            // A prefix match: the name "cam" matches "camera1" but not "webcam".
            sqlParam.append(" and b.resource_name like '").append(terminalGroupRelaDto.getTerminalName()).append("%'                                ");
        }

        StringBuilder sqlDevice = new StringBuilder("");
        StringBuilder sqlOrg = new StringBuilder("");
        if (iotSecSessionUser != null) {
            if (iotSecSessionUser.getPrivObject() != null && iotSecSessionUser.getPrivObject().size() != 0) {
                String ids = "";
                for (String resId : iotSecSessionUser.getPrivObject()) {
                    if (ids.equals("")) {
                        ids = resId + "";
                    } else {
                        ids = ids + "," + resId;
                    }
                }
                sqlDevice.append(" b.RESOURCE_ID  in ( ").append(ids).append(")");
            }

            if (iotSecSessionUser.getPrivOrg() != null && iotSecSessionUser.getPrivOrg().size() != 0) {
                String ids = "";
                for (String resId : iotSecSessionUser.getPrivOrg()) {
                    if (ids.equals("")) {
                        ids = resId + "";
                    } else {
                        ids = ids + "," + resId;
                    }
                }
                sqlOrg.append("  b.ORG_ID  in ( ").append(ids).append(")");
            }
        }
        // Combines the permission restrictions in the same way as getTerminalInGroup: either list
        // may match when both exist.
        if (!sqlDevice.toString().equals("") && !sqlOrg.toString().equals("")) {
            sqlParam.append(" and (").append(sqlDevice).append(" or ").append(sqlOrg).append(")");
        } else if (!sqlDevice.toString().equals("")) {
            sqlParam.append(" and (").append(sqlDevice).append(")");
        } else if (!sqlOrg.toString().equals("")) {
            sqlParam.append(" and (").append(sqlOrg).append(")");
        }
        sqlParam.append(" order by a.CREATE_DATE desc ");
        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        // Every column aliased in the select is declared here with its type, and aliasToBean sets
        // each one on TerminalGroupRespDto by name.
        query.unwrap(SQLQuery.class)
                .addScalar("terminalGroupId", StandardBasicTypes.LONG)
                .addScalar("groupId", StandardBasicTypes.LONG)
                .addScalar("resourceId", StandardBasicTypes.STRING)
                .addScalar("specId", StandardBasicTypes.LONG)
                .addScalar("specName", StandardBasicTypes.STRING)
                .addScalar("resourceName", StandardBasicTypes.STRING)
                .addScalar("resourceState", StandardBasicTypes.STRING)
                .addScalar("resourceStateDisplay", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(TerminalGroupRespDto.class));

        // Same zero-based paging and total calculation as in getTerminalInGroup.
        if (page != null) {
            query.setFirstResult(page.getPageSize() * page.getPageNumber());
            query.setMaxResults(page.getPageSize());
            page.setTotalNumber(count(sqlStr));
        }


        List<TerminalGroupRespDto> respDto = query.getResultList();
        log.debug("getTerminalGroupRelation respDto={}", respDto);
        return respDto;
    }

    /**
     * Wraps the given statement as a derived table and counts its rows, returning the single "num"
     * column as a Long. Example: a list query that matches 37 rows returns 37 whatever page window
     * the caller later applies.
     */
    private Long count(String sqlStr) {
        StringBuilder sql = new StringBuilder("select count(1) num from (" + sqlStr + ") t1");
        Query query = entityManager.createNativeQuery(sql.toString());
        query.unwrap(SQLQuery.class)
                .addScalar("num", StandardBasicTypes.LONG);
        return (Long) query.getSingleResult();
    }
}
