/*
 * Keeps the links between terminals and software APKs. It saves and deletes relation rows through
 * the repository, and lists APK details with a native SQL query built from optional filters.
 * findApkList builds the SQL text and a map of named parameters together, binds the parameters and
 * maps each row onto IotSoftwareApkDto by column alias. When a page is given, it passes the same
 * SQL text and parameters to countSubscriber to fill in the total.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.terminal.dto.TerminalAndApkDto;
import com.ai.bss.terminal.model.TerminalAndApkRelation;
import com.ai.bss.terminal.repository.TerminalAndApkRelaRepository;
import com.ai.bss.terminal.service.TerminalAndApkRelaService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalAndApkRelaServiceImpl implements TerminalAndApkRelaService {
    @Autowired
    TerminalAndApkRelaRepository terminalAndApkRelaRepository;
    @Autowired
    EntityManager entityManager;

    @Override
    public void saveRelation(TerminalAndApkRelation relation) {
        terminalAndApkRelaRepository.save(relation);
    }

    @Override
    public void deleteRelation(TerminalAndApkRelation relation) {
        // Deletes every row that matches both the resource id and the APK id of the given
        // relation, not just the passed entity, so duplicate rows for the same pair are all
        // removed.
        List<TerminalAndApkRelation> allByResourceIdAndSoftwareApkId = terminalAndApkRelaRepository.findAllByResourceIdAndSoftwareApkId(relation.getResourceId(), relation.getSoftwareApkId());
        terminalAndApkRelaRepository.deleteInBatch(allByResourceIdAndSoftwareApkId);
    }

    @Override
    public List<IotSoftwareApkDto> findApkList(TerminalAndApkDto businessParams, PageInfo page) {
        // Checks the DTO's values for SQL injection before any are used; the query below also
        // binds every value as a named parameter instead of writing it into the SQL text.
        CheckSqlInjection.checkObject(businessParams);
        // The column aliases must match the addScalar names below and the property names of
        // IotSoftwareApkDto, because aliasToBean sets bean properties by alias.
        StringBuilder stringBuilder = new StringBuilder("select isa.SOFTWARE_APK_ID as softwareApkId " +
                ",isa.SOFTWARE_APK_NAME as softwareApkName,isa.APK_VERSION as apkVersion,iso.software_name as name, " +
                "isa.DEVELOP_LANGUAGE as developmentLanguage,isa.CPU as cpu, isa.PROTOCOL as commProtocolType, " +
                "iso.SOFTWARE_URL as softwareUrl, isa.DEPENDENCY as dependency,isa.SOFTWARE_STATUS as apkStatus from iot_software_apk isa inner join iot_software iso " +
                " on iso.SOFTWARE_ID  = isa.software_id ");
        // Holds one entry per :name placeholder appended below; the same map is bound to both the
        // list query and the count query.
        Map<String, Object> params = new HashMap<>();

        // resourceId takes precedence and keeps only APKs related to that terminal through the
        // relation table; resourceIdNoteq is read only when resourceId is empty.
        if (!StringUtils.isEmpty(businessParams.getResourceId())) {
            stringBuilder.append("inner join res_terminal_soft_apk_rela rela on isa.SOFTWARE_APK_ID  = rela.SOFTWARE_APK_ID ");
            stringBuilder.append(" WHERE rela.RESOURCE_ID = :resourceId");
            params.put("resourceId", businessParams.getResourceId());
        } else if(!StringUtils.isEmpty(businessParams.getResourceIdNoteq()))  {
            // only apks not yet related to the given resource
            stringBuilder.append(" where isa.SOFTWARE_APK_ID NOT IN  (select SOFTWARE_APK_ID from res_terminal_soft_apk_rela where RESOURCE_ID = :resourceIdNoteq)");
            params.put("resourceIdNoteq", businessParams.getResourceIdNoteq());
        }
        // The remaining filters are appended with AND and apply on top of whichever branch above
        // was taken.
        if (!StringUtils.isEmpty(businessParams.getSoftwareType())) {
            stringBuilder.append(" AND iso.SOFTWARE_TYPE = :softwareType");
            params.put("softwareType", businessParams.getSoftwareType());
        }

        if (!StringUtils.isEmpty(businessParams.getName())) {
            stringBuilder.append(" AND iso.software_name like :name");
            // Wraps the name in % for a substring match; for example, "gate" matches a software
            // name such as "my-gateway".
            params.put("name", "%" + businessParams.getName() + "%");
        }
        if (!StringUtils.isEmpty(businessParams.getApkVersion())) {
            stringBuilder.append(" AND isa.APK_VERSION = :apkVersion");
            params.put("apkVersion", businessParams.getApkVersion());
        }
        String sqlStr = stringBuilder.toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        params.forEach(query::setParameter);
        // Declares each alias as a string column, so the transformer receives String values
        // whatever the database column types are.
        query.unwrap(SQLQuery.class).addScalar("softwareApkId", StandardBasicTypes.STRING)
                .addScalar("softwareApkName", StandardBasicTypes.STRING)
                .addScalar("dependency", StandardBasicTypes.STRING)
                .addScalar("apkStatus", StandardBasicTypes.STRING)
                .addScalar("apkVersion", StandardBasicTypes.STRING)
                .addScalar("developmentLanguage", StandardBasicTypes.STRING)
                .addScalar("cpu", StandardBasicTypes.STRING)
                .addScalar("commProtocolType", StandardBasicTypes.STRING)
                .addScalar("name", StandardBasicTypes.STRING)
                .addScalar("softwareUrl", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(IotSoftwareApkDto.class));
        //判断是否分页
        if (page != null) {
            // Page numbers are zero-based: pageSize 10 and pageNumber 2 skip 20 rows and return
            // rows 21 to 30.
            query.setFirstResult(page.getPageSize() * page.getPageNumber());
            query.setMaxResults(page.getPageSize());
            // The total covers all matching rows, because the count runs over the raw SQL text
            // without the limits set just above.
            page.setTotalNumber(countSubscriber(sqlStr, params));
        }
        List<IotSoftwareApkDto> apkList = query.getResultList();
        return apkList;
    }

    /**
     * Wraps the list query as a subquery and counts its rows with the same bound parameters, so
     * the total follows every filter of the list; num is declared LONG, which lets the cast on
     * return hold.
     */
    private Long countSubscriber(String sqlStr, Map<String, Object> params) {
        StringBuilder sql = new StringBuilder("select count(1) num from (" + sqlStr + ") t1");
        Query query = entityManager.createNativeQuery(sql.toString());
        params.forEach(query::setParameter);
        query.unwrap(org.hibernate.SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
        return (Long) query.getSingleResult();
    }
}
