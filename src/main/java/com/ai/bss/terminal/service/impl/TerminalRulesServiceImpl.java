package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.constant.TerminalRuleConsts;
import com.ai.bss.terminal.dto.TerminalRulesDto;
import com.ai.bss.terminal.dto.TerminalRulesEntityDto;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalRules;
import com.ai.bss.terminal.repository.TerminalRulesRepository;
import com.ai.bss.terminal.service.TerminalRulesService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.utils.ScriptRuleEngineUtil;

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
import org.springframework.util.StringUtils;

@Service
public class TerminalRulesServiceImpl implements TerminalRulesService {

    private static final Logger log = LoggerFactory.getLogger(TerminalRulesServiceImpl.class);

    @Autowired
    TerminalRulesRepository terminalRulesRepository;

    @Autowired
    TerminalService terminalService;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    @Autowired
    EntityManager entityManager;

    @Override
    public void saveTerminalRules(TerminalRulesDto terminalRulesDto) {
        // A resource id is required, and the terminal it names must exist before anything is
        // built.
        if(terminalRulesDto == null || StringUtils.isEmpty(terminalRulesDto.getResourceId())){
            throw new BaseException("10013", "参数为空！");
        }else{
            TerminalRules terminalRules = new TerminalRules();
            String messageTopic = terminalRulesDto.getMessageTopic();
            Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalRulesDto.getResourceId());
            if (terminal == null) {
                throw new BaseException("设备不存在");
            }
            Long messageSpecId = terminalRulesDto.getMessageSpecId();
            ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
            // The target terminal is optional. If an id is given but no terminal is found, the
            // rule is saved without a target and no error is raised.
            Terminal targetTerminal = StringUtils.isEmpty(terminalRulesDto.getTargetResourceId()) ? null : terminalService.findTerminalSimpleByResoureId(terminalRulesDto.getTargetResourceId());
            if(targetTerminal != null){
                terminalRules.setTargetResourceId(targetTerminal.getResourceId().toString());
            }
            // New rules start in the normal status, so queryResourceHaveRules returns them
            // straight away.
            terminalRules.setRuleStatus(TerminalRuleConsts.TERMINAL_RULE_STATUS_NORMAL);
            terminalRules.setResourceId(terminal.getResourceId());
            terminalRules.setTerminalRuleName(terminalRulesDto.getTerminalRuleName());
            terminalRules.setRuleContent(terminalRulesDto.getRuleContent());
            terminalRules.setMessageSpecId(messageSpecId);
            terminalRules.setMessageTopic(messageTopic);
            terminalRules.setRemarks(terminalRulesDto.getRemarks());
            String ruleEntityXml = null;
            try{
                // The XML is derived from the rule content when the rule is saved. If generation
                // fails, nothing is saved and the caller gets a BaseException.
                ruleEntityXml = ScriptRuleEngineUtil.createRuleEntityXml(terminalRulesDto.getRuleContent());
                terminalRules.setRuleEntityXml(ruleEntityXml);
            }catch (Exception e){
                log.info("生成脚本错误");
                throw new BaseException("生成脚本错误");
            }
            terminalRulesRepository.save(terminalRules);
        }
    }

    @Override
    public void updateTerminalRulestate(TerminalRules terminalRules) {
        // Both the rule id and the new status are required. Only the status is changed.
        if(terminalRules == null || StringUtils.isEmpty(terminalRules.getTerminalRuleId()) || StringUtils.isEmpty(terminalRules.getRuleStatus())){
            throw new BaseException("10013", "参数为空！");
        }else{
            TerminalRules oldTerminalRules = terminalRulesRepository.findTerminalRulesByTerminalRuleId(terminalRules.getTerminalRuleId());
            if(oldTerminalRules != null){
                oldTerminalRules.setRuleStatus(terminalRules.getRuleStatus());
            }else{
                throw new BaseException("10011", "规则不存在");
            }
            terminalRulesRepository.save(oldTerminalRules);
        }
    }

    /**
     * Only non-empty fields overwrite the stored rule, so this method cannot clear a field. The
     * rule must already exist.
     */
    @Override
    public void updateTerminalRule(TerminalRules terminalRules) {
        if(terminalRules == null || StringUtils.isEmpty(terminalRules.getTerminalRuleId())){
            throw new BaseException("10013", "参数为空！");
        }else{
            TerminalRules oldTerminalRules = terminalRulesRepository.findTerminalRulesByTerminalRuleId(terminalRules.getTerminalRuleId());
            if(oldTerminalRules == null){
                throw new BaseException("10011", "设备为空");
            }else{
                if(!StringUtils.isEmpty(terminalRules.getRuleContent())){
                    oldTerminalRules.setRuleContent(terminalRules.getRuleContent());
                    // Content and generated XML are replaced together so they stay in step. Unlike
                    // in save, an error from generation is not wrapped here.
                    oldTerminalRules.setRuleEntityXml(ScriptRuleEngineUtil.createRuleEntityXml(terminalRules.getRuleContent()));
                }
                if(!StringUtils.isEmpty(terminalRules.getTerminalRuleName())){
                    oldTerminalRules.setTerminalRuleName(terminalRules.getTerminalRuleName());
                }
                if(!StringUtils.isEmpty(terminalRules.getMessageSpecId())){
                    oldTerminalRules.setMessageSpecId(terminalRules.getMessageSpecId());
                }
                if(!StringUtils.isEmpty(terminalRules.getMessageTopic())){
                    oldTerminalRules.setMessageTopic(terminalRules.getMessageTopic());
                }
                if(!StringUtils.isEmpty(terminalRules.getTargetResourceId())){
                    oldTerminalRules.setTargetResourceId(terminalRules.getTargetResourceId());
                }
                if(!StringUtils.isEmpty(terminalRules.getRuleStatus())){
                    oldTerminalRules.setRuleStatus(terminalRules.getRuleStatus());
                }
                terminalRulesRepository.save(oldTerminalRules);
            }

        }
    }

    @Override
    public void deleteTerminalRules(String resourceRulesIds) {
        if (StringUtils.isEmpty(resourceRulesIds)) {
            throw new BaseException("10013", "参数为空！");
        } else {
            // Takes a comma-separated id list such as "3,,7". Empty entries and ids with no stored
            // rule are skipped. A non-numeric entry makes Long.valueOf throw, and rules already
            // deleted earlier in the loop stay deleted.
            String[] idArr = resourceRulesIds.split(",");
            for (int i = 0; i < idArr.length; i++) {
                if (!StringUtils.isEmpty(idArr[i])) {
                    TerminalRules terminalRules = terminalRulesRepository.findById(Long.valueOf(idArr[i])).orElse(null);
                    if (terminalRules != null) {
                        terminalRulesRepository.delete(terminalRules);
                    }
                }
            }
        }
    }

    /**
     * Fills in the DTO that was passed in and returns it. If no rule has that id, the DTO comes
     * back unchanged.
     */
    @Override
    public TerminalRulesDto findTerminalRulesByTerminalRuleId(TerminalRulesDto terminalRulesDto) {
        if(terminalRulesDto == null || StringUtils.isEmpty(terminalRulesDto.getTerminalRuleId())){
            throw new BaseException("10013", "参数为空！");
        }else{
            TerminalRules terminalRules =terminalRulesRepository.findTerminalRulesByTerminalRuleId(terminalRulesDto.getTerminalRuleId());
            if (terminalRules != null) {
                Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalRules.getResourceId());
                if (terminal != null) {
                    terminalRulesDto.setResourceName(terminal.getResourceName());
                    ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
                    terminalRulesDto.setResourceSpecId(resourceSpec.getSpecId());
                    terminalRulesDto.setResourceSpecName(resourceSpec.getSpecName());
                    Terminal targetTerminal = StringUtils.isEmpty(terminalRules.getTargetResourceId()) ? null : terminalService.findTerminalSimpleByResoureId(terminalRules.getTargetResourceId());
                    if (targetTerminal != null) {
                        terminalRulesDto.setTargetResourceName(targetTerminal.getResourceName());
                    }
                }
                // The topic returned is the message spec's topic, not the topic stored on the
                // rule, and it is set only when the spec is found.
                TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findBySpecId(terminalRules.getMessageSpecId());
                if (terminalMessageSpec != null) {
                    terminalRulesDto.setMessageTopic(terminalMessageSpec.getMessageTopic());
                    terminalRulesDto.setMessageSpecId(terminalMessageSpec.getSpecId());
                    terminalRulesDto.setMessageSpecName(terminalMessageSpec.getSpecName());
                }

                // The status id is resolved to its display text. The raw id is still copied into
                // ruleStatus below.
                CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(terminalRules.getRuleStatus());
                if (characteristicSpecValue != null) {
                    terminalRulesDto.setRuleStatusDisplay(characteristicSpecValue.getDisplayValue());
                }
                terminalRulesDto.setResourceId(terminalRules.getResourceId());
                terminalRulesDto.setRemarks(terminalRules.getRemarks());
                terminalRulesDto.setCreateDate(terminalRules.getCreateDate().toString());
                terminalRulesDto.setTargetResourceId(terminalRules.getTargetResourceId());
                terminalRulesDto.setTerminalRuleName(terminalRules.getTerminalRuleName());
                terminalRulesDto.setTerminalRuleId(terminalRules.getTerminalRuleId());
                terminalRulesDto.setRuleStatus(terminalRules.getRuleStatus().toString());
                terminalRulesDto.setRuleContent(terminalRules.getRuleContent());
                terminalRulesDto.setRuleEntityXml(terminalRules.getRuleEntityXml());
                terminalRulesDto.setRemarks(terminalRules.getRemarks());
            }
            return terminalRulesDto;
        }
    }

    @Override
    public List<TerminalRules> findTerminalRulesByResourceId(String resourceId) {
        if(StringUtils.isEmpty(resourceId)){
            throw new BaseException("10013", "参数为空！");
        }else{
            return terminalRulesRepository.findTerminalRulesByResourceId(resourceId);
        }
    }

    @Override
    public List<TerminalRulesDto> findByTerminalRulesList(TerminalRulesDto terminalRulesDto, PageInfo pageInfo) {
        CheckSqlInjection.checkObject(terminalRulesDto);
        StringBuilder sqlValue = new StringBuilder("select r.TERMINAL_RULE_NAME terminalRuleName,"
            + "r.TERMINAL_RULE_ID terminalRuleId, "
            + "t.resource_name resourceName,"
            + "t.RESOURCE_ID resourceId,"
            + "s.SPEC_NAME resourceSpecName,"
            + "rs.SPEC_ID resourceSpecId, "
            + "ms.MESSAGE_TOPIC messageTopic,"
            + "msc.SPEC_NAME messageSpecName,"
            + "msc.SPEC_ID messageSpecId,"
            + "r.RULE_STATUS ruleStatus,"
            + "rv.DISPLAY_VALUE ruleStatusDisplay, "
            + "r.CREATE_DATE createDate, "
            + "t2.resource_name targetResourceName,"
            + "r.REMARKS remarks ");
        StringBuilder sqlFrom = new StringBuilder("from res_terminal_rules r  "
            + "left join res_terminal t on r.RESOURCE_ID = t.RESOURCE_ID "
            + "left join res_resource_spec rs on t.SPEC_ID = rs.SPEC_ID "
            + "left join cb_spec s on rs.SPEC_ID = s.SPEC_ID "
            + "left join cb_message_spec ms on ms.SPEC_ID = r.MESSAGE_SPEC_ID "
            + "left join cb_spec msc on msc.SPEC_ID = ms.SPEC_ID "
            + "left join rb_cha_spec_val rv on rv.CHA_SPEC_VAL_ID = r.RULE_STATUS "
            + "left join res_terminal t2 on r.TARGET_RESOURCE_ID = t2.RESOURCE_ID ");
        // "1=1" lets every optional filter below start with " and", whichever of them apply.
        StringBuilder sqlParam = new StringBuilder(" where 1=1  ");
        if (terminalRulesDto != null) {
            if(!StringUtils.isEmpty(terminalRulesDto.getResourceIdOrNa())){
                // A numeric value is taken as an exact resource id. Anything else is matched as a
                // substring of the resource name.
                if (CommonUtils.isInteger(terminalRulesDto.getResourceIdOrNa())) {
                    sqlParam.append(" and  t.RESOURCE_ID = ").append(terminalRulesDto.getResourceIdOrNa());
                } else {
                    sqlParam.append(" and t.resource_name like '%").append(terminalRulesDto.getResourceIdOrNa()).append("%'");
                }
            }

            if (!StringUtils.isEmpty(terminalRulesDto.getResourceId())) {
                sqlParam.append(" and  t.RESOURCE_ID = ").append(terminalRulesDto.getResourceId());
            }

            if(!StringUtils.isEmpty(terminalRulesDto.getResourceSpecId())) {
                sqlParam.append(" and t.SPEC_ID  = ").append(terminalRulesDto.getResourceSpecId());
            }

            if(!StringUtils.isEmpty(terminalRulesDto.getMessageSpecId())) {
                sqlParam.append(" and ms.SPEC_ID  = ").append(terminalRulesDto.getMessageSpecId());
            }

            if(!StringUtils.isEmpty(terminalRulesDto.getTerminalRuleName())){
                sqlParam.append(" and r.TERMINAL_RULE_NAME  like '%").append(terminalRulesDto.getTerminalRuleName()).append("%'");
            }

            // The time filter is applied only when both bounds are given. Both ends are exclusive,
            // and the values are placed in the SQL as quoted text.
            if(!StringUtils.isEmpty(terminalRulesDto.getStartTime()) && !StringUtils.isEmpty(terminalRulesDto.getEndTime())) {
                sqlParam.append(" and ( r.CREATE_DATE  > '").append(terminalRulesDto.getStartTime()).append("' and r.CREATE_DATE < '").append(terminalRulesDto.getEndTime()).append("')");
            }
        }
        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        // Each scalar name must match a select alias above and a property of TerminalRulesDto, or
        // aliasToBean cannot fill it. createDate and ruleStatus come back as strings, not as dates
        // or numbers.
        query.unwrap(org.hibernate.SQLQuery.class).addScalar("resourceId", StandardBasicTypes.STRING)
            .addScalar("terminalRuleName", StandardBasicTypes.STRING).addScalar("terminalRuleId", StandardBasicTypes.LONG)
            .addScalar("resourceName", StandardBasicTypes.STRING).addScalar("resourceSpecName", StandardBasicTypes.STRING)
            .addScalar("targetResourceName", StandardBasicTypes.STRING).addScalar("remarks", StandardBasicTypes.STRING)
            .addScalar("resourceSpecId", StandardBasicTypes.LONG).addScalar("messageTopic", StandardBasicTypes.STRING)
            .addScalar("messageSpecName", StandardBasicTypes.STRING).addScalar("messageSpecId", StandardBasicTypes.LONG)
            .addScalar("ruleStatus", StandardBasicTypes.STRING).addScalar("ruleStatusDisplay", StandardBasicTypes.STRING)
            .addScalar("createDate",StandardBasicTypes.STRING)
            .setResultTransformer(Transformers.aliasToBean(TerminalRulesDto.class));
        if (pageInfo != null) {
            // Paging is zero-based: pageSize 10 and pageNumber 2 give an offset of 20 and return
            // rows 20 to 29.
            query.setFirstResult(pageInfo.getPageSize() * pageInfo.getPageNumber());
            query.setMaxResults(pageInfo.getPageSize());
            // The total is counted over the same SQL with its filters but without the offset and
            // limit, and is handed back to the caller through pageInfo.
            pageInfo.setTotalNumber(this.countSubscriber(sqlStr));
        }
        return query.getResultList();
    }

    @Override
    public List<TerminalRulesEntityDto> queryResourceHaveRules(TerminalRulesDto terminalRulesDto) {
        // Returns null, not an empty list, when no resource id is given.
        if(terminalRulesDto == null || StringUtils.isEmpty(terminalRulesDto.getResourceId())){
            return null;
        }
        List<TerminalRules> terminalRulesList = terminalRulesRepository.findTerminalRulesByResourceId(terminalRulesDto.getResourceId());
        List<TerminalRulesEntityDto> terminalRulesEntityDtoList = null;
        if(terminalRulesList != null){
            terminalRulesEntityDtoList = new ArrayList<>();
            TerminalRulesEntityDto terminalRulesEntityDto = null;
            for(TerminalRules terminalRules : terminalRulesList){
                terminalRulesEntityDto = new TerminalRulesEntityDto();
                // Only rules in the normal status are returned, and RuleContent carries the
                // generated XML rather than the raw rule content.
                if(terminalRules.getRuleStatus().equals(TerminalRuleConsts.TERMINAL_RULE_STATUS_NORMAL)){
                    terminalRulesEntityDto.setResourceId(terminalRules.getResourceId());
                    terminalRulesEntityDto.setRuleContent(terminalRules.getRuleEntityXml());
                    terminalRulesEntityDtoList.add(terminalRulesEntityDto);
                }
            }
        }
        return terminalRulesEntityDtoList;
    }

    private Long countSubscriber(String sqlStr) {
        // Wraps the full filtered query as a subquery so the count uses exactly the same joins and
        // conditions.
        StringBuilder sql = new StringBuilder("select count(1) num from ("+sqlStr+") t1");
        Query query = entityManager.createNativeQuery(sql.toString());
        query.unwrap(org.hibernate.SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
        return (Long) query.getSingleResult();

    }
}
