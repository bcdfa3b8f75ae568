/*
 * Stores and looks up terminal positions and keeps terminals pointing at them through their
 * position id. Single-record methods wrap repository failures in BaseException with a message,
 * while the list query builds native SQL joining terminals with their position, resource spec and
 * state display value and maps the rows into TerminalPositionDto. Deleting a position clears the
 * link on every terminal that used it; saving one from the web links it to the terminal with the
 * matching resource id.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.ai.bss.terminal.event.model.EventPosition;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.repository.TerminalPositionRepository;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalPositionService;
import com.ai.bss.terminal.utils.EventPositionToTerminalPositionUtil;

import java.util.ArrayList;
import java.util.List;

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
public class TerminalPositionServiceImpl implements TerminalPositionService {
    private static final Logger log = LoggerFactory.getLogger(TerminalPositionServiceImpl.class);

    @Autowired
    TerminalPositionRepository terminalPositionRepository;
    @Autowired
    TerminalRepository terminalRepository;
    @Autowired
    TerminalEventService terminalEventService;
    @Autowired
    ResourceSpecService resourceSpecService;
    @Autowired
    EntityManager entityManager;

    /**
     * Checks run in order and each aborts with a BaseException: no event position, then a missing
     * latitude or longitude. The position is then filled from the event position; it is saved only
     * when the terminal already has a non-empty position id, otherwise only the terminal's
     * position id is set to the position's id.
     */
    @Override
    @Transactional
    public void saveTerminalEventPosition(Long customerId, String terminalSN) throws BaseException {
        TerminalPosition terminalPosition = new TerminalPosition();
        TerminalEvent terminalEvent = new TerminalEvent();
        EventPosition eventPosition = new EventPosition();
        Terminal terminal = new Terminal();
        if (terminalEvent == null) {
            throw new BaseException("终端事件为空");
        }
        if (terminalEvent.getEventPosition() == null) {
            throw new BaseException("事件点位为空");
        } else {
            eventPosition = terminalEvent.getEventPosition();
        }
        if (eventPosition.getLatitude() == null || eventPosition.getLongitude() == null) {
            throw new BaseException("设备点位经纬度缺失");
        }
        terminalPosition = EventPositionToTerminalPositionUtil.EventPositionToTerminalPosition(terminalPosition, eventPosition);
        if (!StringUtils.isEmpty(terminal.getPositionId())) {
            try {
                terminalPosition = terminalPositionRepository.save(terminalPosition);
            } catch (Exception e) {
                throw new BaseException("保存设备点位失败");
            }
        } else {
            terminal.setPositionId(terminalPosition.getPositionId());
        }
    }

    @Override
    @Transactional
    public void deleteTerminalPosition(Long positionId) throws BaseException {
        // Spring's StringUtils.isEmpty on a non-string value is true only for null, so this
        // rejects just a null id; the same holds for the other isEmpty checks on ids and entities
        // here.
        if (StringUtils.isEmpty(positionId)) {
            throw new BaseException("设备点位ID为空");
        }
        try {
            terminalPositionRepository.deleteById(positionId);
        } catch (Exception e) {
            throw new BaseException("删除点位失败");
        }
        // Runs after the delete, so a failed delete throws first and leaves terminals untouched.
        // Inside the transaction the cleared position ids on these loaded entities are written at
        // commit without an explicit save.
        List<Terminal> terminalList = terminalRepository.findByPositionId(positionId);
        if (terminalList.size() != 0) {
            for (Terminal terminal : terminalList) {
                terminal.setPositionId(null);
            }
        }
    }

    /**
     * Returns null for a null id instead of throwing; for any other id it either returns a stored
     * position or throws, both for a repository failure and for a missing row.
     */
    @Override
    public TerminalPosition findByPositionId(Long positionId) throws BaseException {
        TerminalPosition terminalPosition = new TerminalPosition();
        if (StringUtils.isEmpty(positionId)) {
            return null;
        }
        try {
            terminalPosition = terminalPositionRepository.findByPositionId(positionId);
        } catch (Exception e) {
            throw new BaseException("查找设备点位失败");
        }
        if (StringUtils.isEmpty(terminalPosition)) {
            throw new BaseException("数据库查找的设备点位为空");
        } else {
            return terminalPosition;
        }
    }

    @Override
    public void updateByTerminalPosition(TerminalPosition terminalPosition) throws BaseException {
        if (StringUtils.isEmpty(terminalPosition)) {
            throw new BaseException("Web端传入的设备点位为空");
        }
        // Also covers a null position id: findByPositionId then returns null and the next check
        // throws. An id with no stored row throws inside findByPositionId.
        TerminalPosition storedPosition = findByPositionId(terminalPosition.getPositionId());
        if (StringUtils.isEmpty(storedPosition)) {
            throw new BaseException("数据库查找的设备点位为空");
        }
        try {
            // saveAndFlush pushes the write to the database at once rather than waiting for a
            // later flush.
            terminalPositionRepository.saveAndFlush(terminalPosition);
        } catch (Exception e) {
            throw new BaseException("更新设备点位失败");
        }
    }

    @Override
    public void saveTerminalPositionByWeb(TerminalPosition terminalPosition) throws BaseException {
        if (StringUtils.isEmpty(terminalPosition)) {
            throw new BaseException("Web端传入的设备点位为空");
        }
        try {
            // The returned entity is used from here on, so the terminal gets the position id as
            // stored.
            terminalPosition = terminalPositionRepository.save(terminalPosition);
        } catch (Exception e) {
            throw new BaseException("保存设备点位失败");
        }
        Terminal terminal = terminalRepository.findByResourceId(terminalPosition.getResourceId());
        // With no terminal for the resource id, the position stays saved but unlinked.
        if (terminal != null) {
            terminal.setPositionId(terminalPosition.getPositionId());
            terminalRepository.save(terminal);
        }
    }

    @Override
    public List<TerminalPositionDto> queryPositionInfoList(TerminalPositionDto terminalPositionDto) throws BaseException {
        return getTerminalPositionList(terminalPositionDto);
    }

    private List<TerminalPositionDto> getTerminalPositionList(TerminalPositionDto terminalPositionDto) {
        // Runs before the SQL is built, over the same DTO whose values are later bound.
        CheckSqlInjection.checkObject(terminalPositionDto);
        StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId ," +
                "t.SPEC_ID resourceSpecId," +
                "p.LATITUDE latitude," +
                "p.LONGITUDE longitude," +
                "t.resource_name resourceName," +
                "r.icon_url productIconUrl," +
                "t.RES_STATE resourceState, " +
                "rv.DISPLAY_VALUE resourceStateDisplay ");                
        // Left joins keep terminals that have no position, spec or state value; such rows carry
        // null latitude, longitude, icon or display text.
        StringBuilder sqlFrom = new StringBuilder(" from res_terminal t" +
                " left join res_position p on t.POSITION_ID = p.POSITION_ID" +
                " left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID" +            
                " left join cb_spec s on r.spec_id = s.spec_id" +
                " left join rb_cha_spec_val rv on t.RES_STATE = rv.CHA_SPEC_VAL_ID   ");
        // where 1=1 lets every optional filter be appended the same way, each starting with and.
        StringBuilder sqlParam = new StringBuilder(" where 1=1  ");
        if (terminalPositionDto != null) {
            if (!StringUtils.isEmpty(terminalPositionDto.getResourceId())) {
                sqlParam.append(" and  t.RESOURCE_ID = :resourceId");
            }
            if (!StringUtils.isEmpty(terminalPositionDto.getResourceSpecId())) {
                sqlParam.append(" and  t.spec_id = :resourceSpecId");
            }
            if (!StringUtils.isEmpty(terminalPositionDto.getResourceState())) {
                sqlParam.append(" and t.RES_STATE  = :resourceState");
            }
        }
        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        // Parameters are bound under the same three conditions used to add them to the SQL; JPA
        // rejects setting a name that is not in the query, so both blocks must stay in sync.
        Query query = entityManager.createNativeQuery(sqlStr);
        // 查询条件以绑定参数传入
        if (terminalPositionDto != null) {
            if (!StringUtils.isEmpty(terminalPositionDto.getResourceId())) {
                query.setParameter("resourceId", terminalPositionDto.getResourceId());
            }
            if (!StringUtils.isEmpty(terminalPositionDto.getResourceSpecId())) {
                query.setParameter("resourceSpecId", terminalPositionDto.getResourceSpecId());
            }
            if (!StringUtils.isEmpty(terminalPositionDto.getResourceState())) {
                query.setParameter("resourceState", terminalPositionDto.getResourceState());
            }
        }
        // Each alias is given a Hibernate type and aliasToBean then sets the DTO property with the
        // same name, so the select aliases must match TerminalPositionDto properties. Spec id
        // comes back as Long, coordinates as strings.
        query.unwrap(SQLQuery.class)
                .addScalar("resourceId", StandardBasicTypes.STRING)
                .addScalar("resourceSpecId", StandardBasicTypes.LONG)
                .addScalar("latitude", StandardBasicTypes.STRING)
                .addScalar("longitude", StandardBasicTypes.STRING)
                .addScalar("resourceName", StandardBasicTypes.STRING)
                .addScalar("productIconUrl", StandardBasicTypes.STRING)
                .addScalar("resourceState", StandardBasicTypes.STRING)
                .addScalar("resourceStateDisplay", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(TerminalPositionDto.class));
        List<TerminalPositionDto> list = query.getResultList();
        // No rows yields null, not an empty list.
        if (list == null || list.size() == 0) return null;
        return list;
    }

    /**
     * 保存设备点位
     */
    @Override
    public TerminalPosition saveTerminalPosition(TerminalPosition terminalPosition) throws BaseException {
        // Unlike saveTerminalPositionByWeb, a null argument is logged and answered with null
        // rather than an exception.
        if (StringUtils.isEmpty(terminalPosition)) {
            log.info("Web端传入的设备点位为空");
            return null;
        }
        return terminalPositionRepository.save(terminalPosition);
    }

}
