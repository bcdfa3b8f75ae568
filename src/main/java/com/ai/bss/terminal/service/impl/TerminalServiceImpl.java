/*
 * Manages terminal (device) records: create, update, state change, disable, delete, lookup,
 * listing and statistics, using JPA repositories, Criteria specifications and native SQL run
 * through the EntityManager. Write paths validate input, stamp the session user and save the
 * terminal. They then copy related characteristic values onto parent terminals and store relation
 * rows, logging failures of those follow-up steps instead of rethrowing them. List queries append
 * filters to SQL strings, add the session's object and org permission lists, map aliases onto DTOs
 * with Hibernate result transformers, and count pages by wrapping the same SQL. New IDs come from
 * a Redis sequence, and incoming characteristic JSON is split by characteristic type before the
 * data-point service stores it.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.core.annotations.EnableReplicating;
import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.ai.abc.exception.BaseException;
import com.ai.abc.util.PerformanceTrace;
import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecRelation;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecRelationService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.resource.spec.constant.ResourceConsts;
import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TrendsDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.repository.IotApplicationTypeRepository;
import com.ai.bss.software.service.IotApplicationTypeService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.CountDto;
import com.ai.bss.terminal.dto.TerminalCharDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.ai.bss.terminal.dto.TerminalSecretDto;
import com.ai.bss.terminal.dto.TerminalStateDto;
import com.ai.bss.terminal.dto.TopologicDto;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.model.ResourceSecret;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalCha;
import com.ai.bss.terminal.model.TerminalGroupRelation;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.OpCustomerListService;
import com.ai.bss.terminal.service.TerminalDataPointService;
import com.ai.bss.terminal.service.TerminalGroupRelaService;
import com.ai.bss.terminal.service.TerminalLwm2mService;
import com.ai.bss.terminal.service.TerminalPositionService;
import com.ai.bss.terminal.service.TerminalRelationService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.utils.SessionUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.support.atomic.RedisAtomicLong;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class TerminalServiceImpl implements TerminalService {
	private static final Logger log = LoggerFactory.getLogger(TerminalServiceImpl.class);
	public static final String LWM2M_TERMINAL_OBJECTS = "Lwm2mTerminalObjects";
	/**
	 * The text after the colon is the default, so the literal string Empty is injected when
	 * kafka.producer.topic is not configured.
	 */
	@Value("${kafka.producer.topic:Empty}")
	String KAFKA_TOPIC;
	/**
	 * As with the topic, the literal string Empty is injected when lwm2m.client.url is not
	 * configured.
	 */
	@Value("${lwm2m.client.url:Empty}")
	private String lwm2mClientUrl;
	@Autowired
	TerminalRepository terminalRepository;
	@Autowired
	ResourceSpecRepository resourceSpecRepository;
	@Autowired
	ResourceSpecService resourceSpecService;
	@Autowired
	TerminalLwm2mService terminalLwm2mService;
	@Autowired
	private ResourceSpecModelService resourceSpecModelService;
	@Autowired
	ResourceSpecRelationService resourceSpecRelationService;
	@Autowired
	TerminalPositionService terminalPositionService;
	@Autowired
	IotApplicationTypeService iotApplicationTypeService;
	@Autowired
	IotApplicationTypeRepository iotApplicationTypeRepository;
	@Autowired
	OpCustomerListService opCustomerListService;
	@Autowired
	TerminalGroupRelaService terminalGroupRelaService;
	@Autowired
	CharacteristicSpecValueService characteristicSpecValueService;
	@Autowired
	CharacteristicSpecService characteristicSpecService;
	@Autowired
	TerminalEventService terminalEventService;
	/**
	 * Every native SQL query in this class goes through this EntityManager, so those queries join
	 * whatever transaction the calling method runs in.
	 */
	@Autowired
	EntityManager entityManager;
	@Autowired
	TerminalRelationService terminalRelationService;
	@Autowired
	CharacteristicSpecRelationService characteristicSpecRelationService;

	@Autowired
	TerminalDataPointService terminalDataPointService;

	/**
	 * Injected as the literal string Empty when kafka.producer.servers is not configured.
	 */
	@Value("${kafka.producer.servers:Empty}")
	private String kafkaProducerServers;

	/**
	 * Saves the entity exactly as given, with none of the validation, default states, ID
	 * generation or relation handling that addTerminal applies.
	 */
	@Override
	@Transactional
	public Terminal saveTerminal(Terminal terminal) {
		return terminalRepository.save(terminal);
	}

	@Override
	@Transactional
	public Terminal addTerminal(Terminal terminal) {
		// The session lookup may throw when no user session exists; the error is logged and the
		// variable stays null, so the creator, operator and org fields are simply left unset
		// further down.
		SessionContext iotSecSessionUser = null;
		try {
			iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
		} catch (Exception e) {
			log.error("用户权限获取失败");
		}
		// Validation order matters: null input, then empty serial number and empty name (code
		// 10013), then a duplicate ID (10010), then a duplicate serial number or IMEI (21103).
		if (terminal == null) {
			throw new BaseException("10013", "参数不得为空!");
		}
		if (StringUtils.isEmpty(terminal.getTerminalSN())) {
			throw new BaseException("10013", "设备序列号不能为空");
		}
		if (StringUtils.isEmpty(terminal.getResourceName())) {
			throw new BaseException("10013", "设备名称不能为空");
		}

		// Checks the caller-supplied ID before a generated one could be assigned, so only an
		// explicit ID that already exists is rejected here.
		int countTerminal = terminalRepository.countByResourceId(terminal.getResourceId());
		if (countTerminal != 0) {
			throw new BaseException("10010", "设备ID重复");
		}
		// checkTerminalSN returns true when the serial number is unused within the same spec;
		// checkTerminalImei returns true when the IMEI is empty or unused. False from either one
		// aborts the add.
		if (!checkTerminalSN(terminal)) {
			throw new BaseException("21103", ExceptionMsgConsts.duplicateParam("设备序列号"));
		}
		if (!checkTerminalImei(terminal)) {
			throw new BaseException("21103", ExceptionMsgConsts.duplicateParam("设备IMEI"));
		}

		// Whatever states the caller sent are overwritten: every new terminal starts as
		// registered, offline and effective.
		terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_REGISTERED);
		terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_OFFLINE);
		terminal.setDataStatus(TerminalConsts.DATA_STATUS_EFFECTIVE);

		// Without an explicit ID, the next free value is taken from the Redis sequence through
		// findResourceSecret; only the ID is used from that result, and the secret it generates is
		// not copied onto the terminal.
		if (terminal.getResourceId() == null) {
			terminal.setResourceId(findResourceSecret().getResourceId());
		}

		// Spring's StringUtils.isEmpty on an object is true only for null or an empty string, so
		// for the position DTO this is a null check. The position is saved first so that its
		// generated ID can be stored on the terminal.
		if (!StringUtils.isEmpty(terminal.getPositionInfo())) {
			TerminalPosition terminalPosition = new TerminalPosition();
			TerminalPositionDto terminalPositionDto = terminal.getPositionInfo();
			terminalPosition.setLongitude(terminalPositionDto.getLongitude());
			terminalPosition.setLatitude(terminalPositionDto.getLatitude());
			terminalPosition.setProvince(terminalPositionDto.getProvince());
			terminalPosition = terminalPositionService.saveTerminalPosition(terminalPosition);
			terminal.setPositionId(terminalPosition.getPositionId());
		}

		if (iotSecSessionUser != null) {
			terminal.setCreateOpId(iotSecSessionUser.getUserId());
			terminal.setOrgId(iotSecSessionUser.getOrgId());
			terminal.setOpId(iotSecSessionUser.getUserId());
		}
		// The relation list is read from the request object before saving, because the instance
		// returned by save is the one used afterwards; the list is put back onto that result once
		// the relations are stored.
		List<TerminalRelation> terminalRelationList = terminal.getTerminalRelationList();
		Terminal terminalReslut = terminalRepository.save(terminal);

		// Copies this terminal's characteristic values into parent terminals that declare a
		// related characteristic. An error is only logged, so the add still returns the saved
		// terminal.
		try {
			updateMastTerminalByChildTerminal(terminalReslut);
		} catch (Exception e) {
			log.error("同步主设备属性值异常");
		}

		try {
			if (terminalRelationList != null) {
				// Each submitted relation is given the new terminal's ID as its parent side and
				// relation type "1" before the whole list is saved in one call; a failure is
				// logged and the terminal is still returned.
				for (TerminalRelation terminalRelation : terminalRelationList) {

					terminalRelation.setResourceId(terminalReslut.getResourceId());
					terminalRelation.setTerminalRelType("1"); //子设备
				}
				terminalRelationService.saveTerminalRelation(terminalRelationList);
				terminalReslut.setTerminalRelationList(terminalRelationList);
			}
		} catch (Exception e) {
			log.error("保存设备关联关系失败" + e.getMessage());
		}

		return terminalReslut;
	}

	/**
	 * 检查名字是否重复
	 *
	 * @param terminal
	 * @return
	 */
	@Override
	public boolean checkResourceName(Terminal terminal) {

		// Returns true when another terminal with the same spec, customer and trimmed name exists,
		// which is the opposite sense of checkTerminalSN. A null terminal gives false, and the
		// name must be non-null because it is trimmed.
		List<Terminal> terminalList = null;
		if (terminal != null) {
			// A null ID means a new terminal, so any match counts; otherwise the terminal's own
			// row is excluded so keeping its current name is not a duplicate.
			if (terminal.getResourceId() == null) {
				terminalList = terminalRepository.findBySpecIdAndCustomerIdAndResourceName(terminal.getSpecId(),
						terminal.getCustomerId(), terminal.getResourceName().trim());
			} else {
				terminalList = terminalRepository.findBySpecIdAndCustomerIdAndResourceNameAndResourceIdNot(
						terminal.getSpecId(), terminal.getCustomerId(), terminal.getResourceName().trim(),
						terminal.getResourceId());
			}
		}
		if (terminalList == null || terminalList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 修改设备信息
	 * @param terminal
	 * @return
	 */
	@Override
	@Transactional
	public String updateTerminal(Terminal terminal) {
		// Missing ID, name or serial number are reported by returning a message string, and an
		// empty string means success, while a duplicate serial number throws instead; callers must
		// handle both styles.
		SessionContext iotSecSessionUser = null;
		try {
			iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
		} catch (Exception e) {
			log.error("用户权限获取失败");
		}

		if (StringUtils.isEmpty(terminal.getResourceId())) {
			return ExceptionMsgConsts.paramNotNull("设备ID");
		}

		if (StringUtils.isEmpty(terminal.getResourceName())) {
			return "设备名称不能为空";
		}
		if (StringUtils.isEmpty(terminal.getTerminalSN())) {
			return "设备序列号不能为空";
		}
		if (!checkTerminalSN(terminal)) {
			throw new BaseException("21103", ExceptionMsgConsts.duplicateParam("设备序列号"));
		}
		// findTerminalByResoureId only returns effective records and throws 21101 for an unknown
		// ID, and it also fills the characteristic and relation lists of the loaded entity.
		Terminal terminalOld = findTerminalByResoureId(terminal.getResourceId());
		if (terminalOld != null) {
			// Only name, customer, spec, serial number and remarks are copied; every other column
			// keeps its stored value.
			terminalOld.setResourceName(terminal.getResourceName());
			terminalOld.setCustomerId(terminal.getCustomerId());
			terminalOld.setSpecId(terminal.getSpecId());
			terminalOld.setTerminalSN(terminal.getTerminalSN());
			terminalOld.setRemarks(terminal.getRemarks());
			// An empty or absent characteristic list leaves the stored characteristics untouched.
			// Otherwise the stored ones are indexed by spec ID; if an ID appears twice, the later
			// entry wins.
			if (terminal.getTerminalChaList() != null && terminal.getTerminalChaList().size() != 0 ) {
				Map<Long,TerminalCha> oldTerminalCharMap = new HashMap<Long,TerminalCha>();
				for (TerminalCha oldTerminalCha : terminalOld.getTerminalChaList() ) {
					oldTerminalCharMap.put(oldTerminalCha.getChaSpecId(),oldTerminalCha);
				}

				List<CharacteristicSpecRelation> characteristicSpecRelationList = null;
				List newTerminalCha = new ArrayList<TerminalCha>();
				// A characteristic whose spec has relations is a computed one, so its stored
				// entity is kept instead of the submitted value. Example: submitted specs 10 (no
				// relations) and 20 (has relations) yield the submitted 10 and the stored 20, or
				// the submitted 20 if none was stored.
				for (TerminalCha terminalCha : terminal.getTerminalChaList() ) {
					characteristicSpecRelationList = characteristicSpecRelationService.findCharacteristicSpecRelations(terminalCha.getChaSpecId());
					if (characteristicSpecRelationList != null && characteristicSpecRelationList.size() != 0) {
						// 关联的属性用旧的值
						terminalCha = oldTerminalCharMap.getOrDefault(terminalCha.getChaSpecId(), terminalCha);
					}
					newTerminalCha.add(terminalCha);
				}
				// The collection held by the loaded entity is cleared and refilled in place rather
				// than swapped for a new list, so the entity being saved carries exactly the
				// merged set.
				terminalOld.getTerminalChaList().clear();
				terminalOld.getTerminalChaList().addAll(newTerminalCha);
			}
			// IP and port are overwritten together, and only when a new IP is supplied; a supplied
			// port without an IP is ignored.
			if (!StringUtils.isEmpty(terminal.getIp())) {
				terminalOld.setIp(terminal.getIp());
				terminalOld.setPort(terminal.getPort());
			}
			// With position info present, the terminal's existing position record is reused and
			// updated when it has one; otherwise a new record is created and its ID is linked.
			TerminalPosition position = new TerminalPosition();
			if (terminal.getPositionInfo() != null) {
				TerminalPositionDto terminalPositionDto = terminal.getPositionInfo();
				if (terminalOld.getPositionId() != null) {
					position = terminalPositionService.findByPositionId(terminalOld.getPositionId());
				}
				position.setLongitude(terminalPositionDto.getLongitude());
				position.setLatitude(terminalPositionDto.getLatitude());
				position.setProvince(terminalPositionDto.getProvince());
				position = terminalPositionService.saveTerminalPosition(position);
				terminalOld.setPositionId(position.getPositionId());
			}
			// 修改人
			if (iotSecSessionUser != null) {
				terminalOld.setOpId(iotSecSessionUser.getUserId());
			}
			Terminal terminalReslut = terminalRepository.save(terminalOld);
			try {
				updateMastTerminalByChildTerminal(terminalReslut);
			} catch (Exception e) {
				log.error("同步主设备属性值异常");
			}

			try {
				// Submitted relations already stored for this parent and child pair are skipped,
				// and new ones become child relations of type "1". Stored relations missing from
				// the request are not removed here.
				List<TerminalRelation> terminalRelationList = terminal.getTerminalRelationList();
				List<TerminalRelation> terminalRelationListNew = new ArrayList<TerminalRelation>();
				List<TerminalRelation> terminalRelationListOld = null;

				if (terminalRelationList != null) {
					for (TerminalRelation terminalRelation : terminalRelationList) {
						terminalRelationListOld = terminalRelationService.findTerminalRelationByResourceIdAndRelResourceId(terminalReslut.getResourceId(),terminalRelation.getRelResourceId());
						if (terminalRelationListOld != null && terminalRelationListOld.size() != 0) {
							continue;
						}
						terminalRelation.setResourceId(terminalReslut.getResourceId());
						terminalRelation.setTerminalRelType("1"); //子设备
						terminalRelationListNew.add(terminalRelation);
					}
					terminalRelationService.saveTerminalRelation(terminalRelationListNew);
				}
			} catch (Exception e) {
				log.error("保存设备关联关系失败" + e.getMessage());
			}
			return "";
		}
		return ExceptionMsgConsts.paramNotExist("设备");
	}

	/**
	 * 根据子设备信息同步
	 * @param childTerminal
	 */
	private void updateMastTerminalByChildTerminal(Terminal childTerminal) {
		//查询主设备
		List<Terminal> mastTerminalList = terminalRelationService.findUpTerminalByRelTermianlId(childTerminal.getResourceId());
		// A terminal with no parent relations, or with no characteristics of its own, has nothing
		// to propagate.
		if (mastTerminalList == null || mastTerminalList.size() == 0) {
			return;
		}
		// 遍历属性值
		List<TerminalCha> childTerminalChrList = childTerminal.getTerminalChaList();
		if (childTerminalChrList == null || childTerminalChrList.size() == 0) {
			// 没有属性值，不进行下一步处理
			return ;
		}
		// For each parent, every parent characteristic is paired with every child characteristic
		// and the relation service is asked whether the two specs are linked, so one parent costs
		// parentChars × childChars lookups. Example: parent char A, child chars B and C, with A
		// linked to C, so A takes C's value; if A were linked to both, C's value would win because
		// it comes last.
		CharacteristicSpecRelation characteristicSpecRelation = null;
		for (Terminal mastTerminal : mastTerminalList) {
			// 获取主设备
			Terminal mastTerminalOld = findTerminalByResoureId(mastTerminal.getResourceId());
			if (mastTerminalOld.getTerminalChaList() == null || mastTerminalOld.getTerminalChaList().size() == 0) {
				// 没有属性值，不进行下一步处理
				continue;
			}
			for (TerminalCha mastTerminalChar : mastTerminalOld.getTerminalChaList() ) {

				for (TerminalCha childTerminalCha : childTerminalChrList ) {
					log.info("findByCharSpecIdAndRelCharSpecId : " + mastTerminalChar.getChaSpecId() +"  " + childTerminalCha.getChaSpecId());
					characteristicSpecRelation = characteristicSpecRelationService.findByCharSpecIdAndRelCharSpecId(mastTerminalChar.getChaSpecId(),childTerminalCha.getChaSpecId());
					if (characteristicSpecRelation != null) {
						// 定义的值进行更新
						mastTerminalChar.setValue(childTerminalCha.getValue());
					}
				}
			}

			// 保存主设备的修改
			terminalRepository.save(mastTerminalOld);
		}

	}

	/**
	 * 修改设备状态
	 * @param terminal
	 * @return
	 */
	@Override
	@Transactional
	public TerminalEvent updateTerminalResourceState(Terminal terminal) {
		// Either an ID or an IMEI identifies the terminal, and the new state is mandatory; both
		// checks throw 10013.
		if (StringUtils.isEmpty(terminal.getResourceId()) && StringUtils.isEmpty(terminal.getImei())) {
			throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("设备ID或IMEI"));
		}
		if (StringUtils.isEmpty(terminal.getResourceState())) {
			throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("设备状态"));
		}
		Terminal terminalOld = null;
		// The ID lookup does not filter on data status. When the ID is empty or unknown, the IMEI
		// is tried; if that is empty too, findTerminalByImei throws its own empty-parameter error.
		if (!StringUtils.isEmpty(terminal.getResourceId())) {
			terminalOld = findTerminalSimpleByResoureId(terminal.getResourceId());
		}
		if (terminalOld == null) {
			terminalOld = findTerminalByImei(terminal.getImei());
			if (terminalOld == null) {
				throw new BaseException(ExceptionMsgConsts.paramNotExist("设备ID或IMEI"));
			}
		}
		// The new state is saved before any event work. Exceptions in the event block below are
		// caught and logged, so they are not passed on to the caller.
		terminalOld.setResourceState(terminal.getResourceState());
		terminalRepository.save(terminalOld);

		TerminalEvent terminalEvent = new TerminalEvent();
		try {
			// find resource spec
			ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminalOld.getSpecId());
			CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService
					.acquireCharacteristicSpecValue(terminal.getResourceState());
			// record terminal state chaned event
			terminalEvent.setResourceId(terminalOld.getResourceId());
			terminalEvent.setResourceName(terminalOld.getResourceName());
			terminalEvent.setImei(terminalOld.getImei());
			terminalEvent.setResourceSpecId(String.valueOf(terminalOld.getSpecId()));

			if (characteristicSpecValue != null && characteristicSpecValue.getDisplayValue().equals("在线")) {
				terminalEvent.setMessageTopic("uploadOnline");
				// Only terminals whose spec uses the LWM2M physical protocol are observed when
				// they come online. The object cache is loaded first; a failure there is logged
				// and observation still runs.
				if (resourceSpec.getPhysicalProtocol().equals(ResourceConsts.PHYSICAL_PROTOCOL_LWM2M)) {
					try {
						terminalLwm2mService.getLwm2mTerminalOjbectsCache(terminalOld.getResourceId());
					} catch (Exception e) {
						log.error("初始化LWM2M设备资源 缓存 异常 " + e.getMessage());
					}
					terminalLwm2mService.observeTerminal(terminalOld.getResourceId(), terminalOld.getImei());
				}
			} else if (characteristicSpecValue != null && characteristicSpecValue.getDisplayValue().equals("离线")) {
				terminalEvent.setMessageTopic("uploadOffline");
				// Going offline clears the terminal's cached LWM2M objects, whatever its protocol.
				terminalLwm2mService.clearLwm2mTerminalOjbectsCache(terminalOld.getResourceId());
			}
			// The detail text is the state's display value, or an empty string when the state
			// value is unknown.
			terminalEvent
					.setDetailInfo(characteristicSpecValue == null ? "" : characteristicSpecValue.getDisplayValue());
			terminalEvent.setChildTerminalUpload(false);
			terminalEventService.saveTerminalEvent(terminalEvent);
		} catch (Exception e) {
			log.error("记录设备状态事件异常");
		}
		// The event is returned even if saving it failed, in which case it may be only partly
		// filled.
		return terminalEvent;
	}

	@Override
	public List<TerminalGroupRelation> findTerminalByGroupAndCreateDateViaSQL(Long groupId, String createDate) {
		// createDate is checked by CheckSqlInjection because it is placed inside quotes; groupId
		// is a Long and is appended as a number.
		CheckSqlInjection.checkObject(createDate);
		StringBuilder sqlValue = new StringBuilder("select t2.TERMINAL_GROUP_ID terminalGroupId ");
		StringBuilder sqlFrom = new StringBuilder(" from res_terminal_group_rel t2 ")
				.append(" left join res_group t1 on t1.GROUP_ID = t2.GROUP_ID ");
		// Matches relation rows whose group is the given group or a group whose UP_GROUP_ID is
		// that group, so one level of subgroups counts. TO_DAYS compares the calendar day only, so
		// any time on that date matches.
		StringBuilder sqlParam = new StringBuilder(" where (t1.GROUP_ID = ").append(groupId).append(" or t1.UP_GROUP_ID = ").append(groupId).append(")")
				.append(" and TO_DAYS (t2.CREATE_DATE) = TO_DAYS ('").append(createDate).append("')");
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		// Declaring the scalar with a LONG type lets aliasToBean set the Long terminalGroupId
		// property; no other field of the returned TerminalGroupRelation beans is filled.
		query.unwrap(SQLQuery.class).addScalar("terminalGroupId", StandardBasicTypes.LONG)
				.setResultTransformer(Transformers.aliasToBean(TerminalGroupRelation.class));
		List<TerminalGroupRelation> list = query.getResultList();

		return list;
	}

	@Override
	public Long countByGroupViaSQL(Long groupId){
		// Counts relation rows in the group and its direct subgroups, so a terminal placed in both
		// a group and one of its subgroups is counted twice.
		StringBuilder sqlValue = new StringBuilder("select count(1) cou ");
		StringBuilder sqlFrom = new StringBuilder(" from res_terminal_group_rel t2 ")
				.append(" left join res_group t1 on t1.GROUP_ID = t2.GROUP_ID ");
		StringBuilder sqlParam = new StringBuilder(" where (t1.GROUP_ID = ").append(groupId)
				.append(" or t1.UP_GROUP_ID = ").append(groupId).append(")");
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class).addScalar("cou", StandardBasicTypes.LONG);
		return (Long) query.getSingleResult();
	}

	@Override
	public Long countBySpecIdAndResourceStateGroupViaSQL(List<Long> specIds, Long resourceState) {
		// An empty or null spec list is rejected before the repository query runs.
		if (CollectionUtils.isEmpty(specIds)) {
			throw  new BaseException("分组查询设备id为空");
		}
		return terminalRepository.countBySpecIdAndResourceStateViaSQL(specIds, resourceState);
	}

	/**
	 * 删除设备
	 * @param resourceId
	 */
	@Override
	@Transactional
	public void deleteTerminal(String resourceId) {
		// Deletion requires, in order: a non-empty ID, an existing row of any data status,
		// customer permission (21102), a registered or disabled management state (21104), and no
		// child relations (23001).
		if (StringUtils.isEmpty(resourceId)) {
			throw new BaseException("10013", "参数为空！");
		}
		Terminal terminal = terminalRepository.findByResourceId(resourceId);
		if (terminal == null) {
			throw new BaseException("10013",ExceptionMsgConsts.paramNotExist("设备ID"));
		}
		if (!opCustomerListService.customerHasPermissions(terminal.getCustomerId())) {
			throw new BaseException("21102",ExceptionMsgConsts.paramNotPermissions("设备"));
		}
		if (terminal.getResourceId() != null) {
			//获取管理状态
			Long resStatus = terminal.getMgmtState();
			// The management state is read as a Long object and compared with equals, so any state
			// other than the two constants is refused.
			if (!resStatus.equals(TerminalConsts.RESOURCE_STATUS_REGISTERED) && !resStatus.equals(TerminalConsts.RESOURCE_STATUS_DISABLE)) {
				//只有注册或停用的设备才能删除
				throw new BaseException("21104", "只有注册或停用状态的设备才能删除！");
			}
			terminal.setDataStatus(TerminalConsts.DATA_STATUS_INVALID);

			TerminalRelation terminalRelation = new TerminalRelation();
			terminalRelation.setResourceId(terminal.getResourceId());
			// A relation with this terminal as its parent means it still has children, and
			// deletion is refused until they are unlinked.
			List<TerminalRelation> terminalRelationList = terminalRelationService.findTerminalRelations(terminalRelation);
			if (terminalRelationList != null && terminalRelationList.size() != 0) {
				throw new BaseException("23001", "该设备关联了子设备，请先解除子设备关联关系！");
			}

			terminalRelation = new TerminalRelation();
			terminalRelation.setResourceId(terminal.getResourceId());
			// Relation rows returned by findUpTerminalRelations for this ID are deleted first, so
			// no relation row is left referring to the removed terminal.
			List<TerminalRelation> relTerminalRelationList = terminalRelationService.findUpTerminalRelations(terminalRelation);
			if (relTerminalRelationList != null && relTerminalRelationList.size() != 0) {
				terminalRelationService.deleteTerminalRelations(relTerminalRelationList);
			}
			//删除设备
			terminalRepository.delete(terminal);
		}
	}

	/**
	 * 根据设备序列号删除设备
	 * @param terminalSN
	 */
	@Override
	@Transactional
	public void deleteTerminalByTerminalSN(String terminalSN) {
		// Uses findTerminalList without paging, so it inherits that query's filters: effective
		// records of resource type 0 or null that the session user may see. Every match with that
		// serial number is deleted, across specs.
		if (StringUtils.isEmpty(terminalSN)) {
			throw new BaseException("10013", "参数为空！");
		}
		TerminalDto terminalInfo = new TerminalDto();
		terminalInfo.setTerminalSN(terminalSN);
		List<TerminalDto> terminalList = findTerminalList(terminalInfo, null);
		// findTerminalList returns null rather than an empty list when nothing matches, so this
		// branch is how an unknown serial number reaches the not-exist error.
		if (terminalList != null ) {
			for (TerminalDto terminal : terminalList ) {
				terminalRepository.deleteById(terminal.getResourceId());
			}
		}else {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("设备序列号"));
		}

	}

	/**
	 * 根据设备编号和属性查询设备
	 *
	 * @param terminal
	 * @param terminalCha
	 * @param page
	 * @return
	 */
	@Override
	public List<Terminal> findTerminalByTerminalCha(final Terminal terminal, final TerminalCha terminalCha,
			PageInfo page) {

		// The left join to characteristics can return one row per matching characteristic, so
		// distinct is set to return each terminal once.
		Specification<Terminal> specification = new Specification<Terminal>() {
			@Override
			public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery,
										 CriteriaBuilder criteriaBuilder) {

				Join<Terminal, TerminalCha> chaJoin = root.join("terminalChaList", JoinType.LEFT);
				criteriaQuery.distinct(true);
				List<Predicate> list = new ArrayList<>();

				if (terminal != null) {
					if (terminal.getImei() != null) {
						list.add(criteriaBuilder.equal(root.get("imei"), terminal.getImei()));
					}
				}
				// Both characteristic conditions apply to the same joined row, so a match needs
				// one characteristic with that spec ID and that value.
				if (terminalCha != null) {
					if (terminalCha.getChaSpecId() != null) {
						list.add(criteriaBuilder.equal(chaJoin.get("chaSpecId"), terminalCha.getChaSpecId()));
					}
					if (terminalCha.getValue() != null) {
						list.add(criteriaBuilder.equal(chaJoin.get("value"), terminalCha.getValue()));
					}
				}
				Predicate[] p = new Predicate[list.size()];
				return criteriaBuilder.and(list.toArray(p));
			}

		};
		Sort sort = Sort.by(Sort.Direction.DESC, "createDate");
		Pageable pageable;

		// page must be non-null. Its number goes straight to PageRequest, which counts from zero,
		// so page 0 is the first page; the total count is written back into page.
		pageable = PageRequest.of(page.getPageNumber(), page.getPageSize(), sort);

		Page<Terminal> serviceisList = terminalRepository.findAll(specification, pageable);
		page.setTotalNumber(serviceisList.getTotalElements());

		return serviceisList.getContent();
	}

	/**
	 * 根据多个设备ID查询设备信息
	 */
	@Override
	public List<Terminal> findTerminalDtoByResoureIds(String resourceIds){
		// The ID list is split on commas without trimming, so "1, 2" looks up "1" and " 2"; no
		// data status filter is applied.
		if (StringUtils.isEmpty(resourceIds)) {
			throw new BaseException("10013", "参数为空！");
		}
		String[] resourceIdArr =  resourceIds.split(",");
		List<Terminal> terminalList = terminalRepository.findByResourceIdIn(resourceIdArr);
		return terminalList;
	}
	@Override
	public List<TerminalDto> findTerminalByAddList(TerminalDto terminalInfo, PageInfo page) {
		// The IDs in the group tree of notInGroupId become an exclusion list, so the result is the
		// terminals that could still be added to that group.
		List<String> list = terminalGroupRelaService.queryResourceIdListByGroupTree(terminalInfo.getNotInGroupId());
		terminalInfo.setNotInResourceIdList(list);
		return this.findTerminalList(terminalInfo, page);
	}

	/**
	 * 查询设备信息
	 */
	@Override
	public List<TerminalDto> findTerminalList(TerminalDto terminalInfo, final PageInfo page) {
		// CheckSqlInjection is run over the DTO because its values are concatenated into the SQL
		// text below.
		CheckSqlInjection.checkObject(terminalInfo);
		SessionContext iotSecSessionUser = null;
		try {
			iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
		} catch (Exception e) {
			log.error("用户权限获取失败");
		}
		// group_concat turns a terminal's several group memberships into comma lists in groupName
		// and groupIds; childResCount counts its relation rows of type '2' with a correlated
		// subquery.
		StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId,t.resource_name resourceName,t.resource_secret resourceSecret,r.PRODUCT_KEY productKey," +
				"s.SPEC_NAME specName,r.SPEC_ID specId,r.CATEGORY_ID categoryId,t.MGMT_STATE mgmtState,mv.DISPLAY_VALUE mgmtStateDisplay,t.imei, t.RES_STATE resourceState," +
				"rv.DISPLAY_VALUE resourceStateDisplay,group_concat(rg.GROUP_NAME SEPARATOR ',') groupName,group_concat(rg.GROUP_ID SEPARATOR ',') groupIds," +
				"pv.`CODE` physicalProtocolCode ,t.POSITION_ID  positionId,pv.DISPLAY_VALUE physicalProtocolDisplay,t.CREATE_DATE createDate," +
				"t.CREATE_DATE createDateStr,r.RES_SPEC_TYPE resSpecType,tv.DISPLAY_VALUE resSpecTypeDisplay," +
				"(select count(1) from res_terminal_rela where RESOURCE_ID  = t.RESOURCE_ID and TERMINAL_RELA_TYPE = '2') childResCount ");
		// rb_cha_spec_val is joined four times under different aliases to fetch display text for
		// the management state, resource state, physical protocol and spec type.
		StringBuilder sqlFrom = new StringBuilder(" from res_terminal t " +
				"left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID " +
				"left join cb_spec s on r.SPEC_ID = s.SPEC_ID " +
				"left join rb_cha_spec_val mv on t.MGMT_STATE = mv.CHA_SPEC_VAL_ID " +
				"left join rb_cha_spec_val rv on t.RES_STATE = rv.CHA_SPEC_VAL_ID " +
				"left join rb_cha_spec_val pv on r.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID " +
				"left join res_terminal_group_rel gr on gr.TERMINAL_ID = t.RESOURCE_ID " +
				"left join res_group rg on gr.GROUP_ID = rg.GROUP_ID " +
				"left join rb_cha_spec_val tv on tv.CHA_SPEC_VAL_ID = r.RES_SPEC_TYPE ");

		// Only effective rows (DATA_STATUS '1') of resource type '0' or with no type are listed.
		StringBuilder sqlParam = new StringBuilder(" where t.DATA_STATUS ='1' and (t.RESOURCE_TYPE ='0' or t.RESOURCE_TYPE is null)  ");
		// terminalInfo must be non-null because it is read here, before the null check below. The
		// value matches either an exact ID or any name containing it.
		if (!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa())) {
			sqlParam.append(" and  (t.RESOURCE_ID = '").append(terminalInfo.getResourceIdOrNa()).append("'");
			sqlParam.append(" or t.resource_name like '%").append(terminalInfo.getResourceIdOrNa()).append("%' ) ");
		}
		if (terminalInfo != null ) {
			// The IDs are quoted and comma-joined; for example ["11","12"] gives RESOURCE_ID in
			// ('11','12').
			if (terminalInfo.getResourceIdList() != null && terminalInfo.getResourceIdList().size() != 0) {
				String ids = "";
				for (String resId : terminalInfo.getResourceIdList()) {
					if (ids.equals("")) {
						ids = "'"+resId+"'";
					}else {
						ids = ids + ",'" + resId+"'";
					}
				}
				sqlParam.append(" and t.RESOURCE_ID  in ( ").append(ids).append(")");
			}

			// 不在分组内
			if (terminalInfo.getNotInResourceIdList() != null && terminalInfo.getNotInResourceIdList().size() != 0) {
				String ids = "";
				for (String resId : terminalInfo.getNotInResourceIdList()) {
					if (ids.equals("")) {
						ids = "'"+resId+"'";
					}else {
						ids = ids + ",'" + resId+"'";
					}
				}
				sqlParam.append(" and t.RESOURCE_ID not in ( ").append(ids).append(")");
			}
			if (!StringUtils.isEmpty(terminalInfo.getResourceId())) {
				sqlParam.append(" and  (t.RESOURCE_ID = '").append(terminalInfo.getResourceId() + "')");
			}
			if (!StringUtils.isEmpty(terminalInfo.getGroupId())) {
				sqlParam.append(" and  (rg.GROUP_ID = '").append(terminalInfo.getGroupId() + "')");
			}
			if (!StringUtils.isEmpty(terminalInfo.getResSpecType())) {
				// Spec type, management state, resource state and spec ID are appended without
				// quotes, as numbers.
				sqlParam.append(" and  (r.RES_SPEC_TYPE = ").append(terminalInfo.getResSpecType() + ")");
			}
			if (!StringUtils.isEmpty(terminalInfo.getTerminalSN())) {
				sqlParam.append(" and  (t.TERMINAL_SN = '").append(terminalInfo.getTerminalSN() + "')");
			}
			if (!StringUtils.isEmpty(terminalInfo.getImei())) {
				sqlParam.append(" and  (t.IMEI = '").append(terminalInfo.getImei() + "')"); //IMEI
			}
			// Customer IDs are joined without quotes; for example [3, 5] gives CUST_ID in (3,5).
			if (terminalInfo.getCustomerIdList() != null && terminalInfo.getCustomerIdList().length != 0) {
				String custIds = "";
				for (Long customerId : terminalInfo.getCustomerIdList()) {
					if (custIds.equals("")) {
						custIds = customerId+"";
					}else {
						custIds = custIds + "," + customerId;
					}
				}
				sqlParam.append(" and t.CUST_ID  in ( ").append(custIds).append(")");
			}
			if (!StringUtils.isEmpty(terminalInfo.getMgmtState())) {

				sqlParam.append(" and t.MGMT_STATE  = ").append(terminalInfo.getMgmtState());
			}
			if (!StringUtils.isEmpty(terminalInfo.getResourceState())) {
				sqlParam.append(" and t.RES_STATE  = ").append(terminalInfo.getResourceState());
			}
			if (!StringUtils.isEmpty(terminalInfo.getSpecId())) {
				sqlParam.append(" and t.SPEC_ID  = ").append(terminalInfo.getSpecId());
			}
		}
		StringBuilder sqlDevice = new StringBuilder("");
		StringBuilder sqlOrg  = new StringBuilder("");
		// Session permissions become two fragments, the allowed terminal IDs and the allowed org
		// IDs. When both exist they are ORed; when only one exists it is used alone; with neither,
		// no permission filter is added.
		if (iotSecSessionUser != null ) {
			if (iotSecSessionUser.getPrivObject() != null && iotSecSessionUser.getPrivObject().size() != 0) {
				String ids = "";
				for (String resId : iotSecSessionUser.getPrivObject()) {
					if (ids.equals("")) {
						ids = resId + "";
					} else {
						ids = ids +"," + resId;
					}
				}
				sqlDevice.append(" t.RESOURCE_ID  in ( ").append(ids).append(")");
			}
			if (iotSecSessionUser.getPrivOrg() != null && iotSecSessionUser.getPrivOrg().size() != 0) {
				String ids = "";
				for (String resId : iotSecSessionUser.getPrivOrg()) {
					if (ids.equals("")) {
						ids = resId + "";
					} else {
						ids = ids +"," + resId;
					}
				}
				sqlOrg.append("  t.ORG_ID  in ( ").append(ids).append(")");
			}
		}
		// Example: privObject [7, 8] and privOrg [2] give "and ( t.RESOURCE_ID in (7,8) or
		// t.ORG_ID in (2))".
		if (!sqlDevice.toString().equals("") && !sqlOrg.toString().equals("")) {
			sqlParam.append(" and (").append(sqlDevice).append(" or ").append(sqlOrg).append(")");
		}else if (!sqlDevice.toString().equals("")) {
			sqlParam.append(" and (").append(sqlDevice).append(")");
		}else if (!sqlOrg.toString().equals("")) {
			sqlParam.append(" and (").append(sqlOrg).append(")");
		}
		// The group joins give one row per group, so grouping by terminal collapses them back to
		// one row, which is what group_concat relies on.
		sqlParam.append(" group by t.RESOURCE_ID ");
		sqlParam.append(" order by t.CREATE_DATE desc ");
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		// Once addScalar is used, Hibernate returns only the declared aliases, so a column added
		// to the select must also be declared here, with its type, to reach TerminalDto.
		query.unwrap(SQLQuery.class).addScalar("resourceId", StandardBasicTypes.STRING)
				.addScalar("specId", StandardBasicTypes.LONG)
				.addScalar("specName", StandardBasicTypes.STRING)
				.addScalar("groupName", StandardBasicTypes.STRING)
				.addScalar("groupIds", StandardBasicTypes.STRING)
				.addScalar("categoryId", StandardBasicTypes.LONG)
				.addScalar("resourceName", StandardBasicTypes.STRING)
				.addScalar("productKey", StandardBasicTypes.STRING)
				.addScalar("positionId", StandardBasicTypes.LONG)
				.addScalar("imei", StandardBasicTypes.STRING)
				.addScalar("createDate", StandardBasicTypes.STRING)
				.addScalar("createDateStr", StandardBasicTypes.STRING)
				.addScalar("resourceSecret", StandardBasicTypes.STRING)
				.addScalar("resourceState", StandardBasicTypes.STRING)
				.addScalar("resourceStateDisplay", StandardBasicTypes.STRING)
				.addScalar("mgmtState", StandardBasicTypes.LONG)
				.addScalar("mgmtStateDisplay", StandardBasicTypes.STRING)
				.addScalar("resSpecType", StandardBasicTypes.LONG)
				.addScalar("resSpecTypeDisplay", StandardBasicTypes.STRING)
				.addScalar("physicalProtocolCode", StandardBasicTypes.STRING)
				.addScalar("childResCount", StandardBasicTypes.LONG)
				.setResultTransformer(Transformers.aliasToBean(TerminalDto.class));
		// The offset is pageSize × pageNumber, so numbering starts at zero; page 2 with size 10
		// returns rows 20–29. The total comes from counting the full, unpaged SQL.
		if (page != null) {
			query.setFirstResult(page.getPageSize() * page.getPageNumber());
			query.setMaxResults(page.getPageSize());
			//设置总页数
			page.setTotalNumber(countSubscriber(sqlStr));
		}

		List<TerminalDto> terminalList = query.getResultList();
		// An empty result is returned as null, not as an empty list, and callers such as
		// deleteTerminalByTerminalSN rely on that.
		if (terminalList != null && terminalList.size() != 0) {
			return terminalList;
		}else {
			return null;
		}
	}

	@Override
	public List<TerminalDto> findAssetList(TerminalDto terminalInfo, PageInfo page) {
		CheckSqlInjection.checkObject(terminalInfo);
		SessionContext iotSecSessionUser = null;
		try {
			iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
		} catch (Exception e) {
			log.error("用户权限获取失败");
		}
		// 登录用户所在区域ID
		String regionId = SessionUtils.getRegionId();
		StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId, t.resource_name resourceName, t.resource_secret resourceSecret, r.PRODUCT_KEY productKey, " +
				"s.SPEC_NAME specName, r.SPEC_ID specId, r.CATEGORY_ID categoryId, t.MGMT_STATE mgmtState, mv.DISPLAY_VALUE mgmtStateDisplay, t.imei, t.RES_STATE resourceState, " +
				"rv.DISPLAY_VALUE resourceStateDisplay, pv.`CODE` physicalProtocolCode, t.POSITION_ID positionId, pv.DISPLAY_VALUE physicalProtocolDisplay, t.CREATE_DATE createDate, " +
				"t.CREATE_DATE createDateStr, t.DONE_DATE doneDate, t.DONE_DATE doneDateStr, r.RES_SPEC_TYPE resSpecType, tv.DISPLAY_VALUE resSpecTypeDisplay, tr.resource_name assetCatalog, tr.RESOURCE_ID assetCatalogId ");

		// tr is an asset-catalog row (RESOURCE_TYPE 3) whose ID appears in the terminal's
		// comma-separated RESOURCE_FULL_ID, found with MySQL find_in_set.
		StringBuilder sqlFrom = new StringBuilder(" from res_terminal t " +
				"left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID " +
				"left join cb_spec s on r.SPEC_ID = s.SPEC_ID " +
				"left join rb_cha_spec_val mv on t.MGMT_STATE = mv.CHA_SPEC_VAL_ID " +
				"left join rb_cha_spec_val rv on t.RES_STATE = rv.CHA_SPEC_VAL_ID " +
				"left join rb_cha_spec_val pv on r.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID " +
				"left join rb_cha_spec_val tv on tv.CHA_SPEC_VAL_ID = r.RES_SPEC_TYPE " +
				"left join res_terminal_group_rel gr on gr.TERMINAL_ID = t.RESOURCE_ID " +
				"left join res_group rg on gr.GROUP_ID = rg.GROUP_ID " +
				"left join res_terminal tr on find_in_set(tr.RESOURCE_ID, t.RESOURCE_FULL_ID) and tr.RESOURCE_TYPE = 3 ");

		// Unlike findTerminalList, this lists effective rows with resource type 1 or 2.
		StringBuilder sqlParam = new StringBuilder(" where t.DATA_STATUS ='1' and t.RESOURCE_TYPE in (1, 2) ");
		if (!StringUtils.isEmpty(regionId)) {
			sqlParam.append(" and t.REGION_ID = '").append(regionId).append("' ");
		}
		if (!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa())) {
			sqlParam.append(" and  (t.RESOURCE_ID = '").append(terminalInfo.getResourceIdOrNa()).append("'");
			sqlParam.append(" or t.resource_name like '%").append(terminalInfo.getResourceIdOrNa()).append("%' ) ");
		}
		// The asset spec filter matches the joined catalog row's ID directly, and the catalog
		// filter matches any catalog whose own full ID path contains the given ID, so sub-catalogs
		// are included.
		if (!StringUtils.isEmpty(terminalInfo.getAssetSpecId())) {
			sqlParam.append(" and tr.RESOURCE_ID = ").append(terminalInfo.getAssetSpecId());
		}
		if (!StringUtils.isEmpty(terminalInfo.getAssetCatalogId())) {
			sqlParam.append(" and find_in_set( ").append(terminalInfo.getAssetCatalogId()).append(", tr.RESOURCE_FULL_ID) ");
		}
		// The remaining filters and the permission fragments are built exactly as in
		// findTerminalList.
		if (terminalInfo != null ) {
			if (terminalInfo.getResourceIdList() != null && terminalInfo.getResourceIdList().size() != 0) {
				String ids = "";
				for (String resId : terminalInfo.getResourceIdList()) {
					if (ids.equals("")) {
						ids = "'"+resId+"'";
					}else {
						ids = ids + ",'" + resId+"'";
					}
				}
				sqlParam.append(" and t.RESOURCE_ID  in ( ").append(ids).append(")");
			}

			// 不在分组内
			if (terminalInfo.getNotInResourceIdList() != null && terminalInfo.getNotInResourceIdList().size() != 0) {
				String ids = "";
				for (String resId : terminalInfo.getNotInResourceIdList()) {
					if (ids.equals("")) {
						ids = "'"+resId+"'";
					}else {
						ids = ids + ",'" + resId+"'";
					}
				}
				sqlParam.append(" and t.RESOURCE_ID not in ( ").append(ids).append(")");
			}
			if (!StringUtils.isEmpty(terminalInfo.getResourceId())) {
				sqlParam.append(" and  (t.RESOURCE_ID = '").append(terminalInfo.getResourceId() + "')");
			}
			if (!StringUtils.isEmpty(terminalInfo.getGroupId())) {
				sqlParam.append(" and  (rg.GROUP_ID = '").append(terminalInfo.getGroupId() + "')");
			}
			if (!StringUtils.isEmpty(terminalInfo.getResSpecType())) {
				sqlParam.append(" and  (r.RES_SPEC_TYPE = ").append(terminalInfo.getResSpecType() + ")");
			}
			if (!StringUtils.isEmpty(terminalInfo.getTerminalSN())) {
				sqlParam.append(" and  (t.TERMINAL_SN = '").append(terminalInfo.getTerminalSN() + "')");
			}
			if (!StringUtils.isEmpty(terminalInfo.getImei())) {
				sqlParam.append(" and  (t.IMEI = '").append(terminalInfo.getImei() + "')"); //IMEI
			}
			if (terminalInfo.getCustomerIdList() != null && terminalInfo.getCustomerIdList().length != 0) {
				String custIds = "";
				for (Long customerId : terminalInfo.getCustomerIdList()) {
					if (custIds.equals("")) {
						custIds = customerId+"";
					}else {
						custIds = custIds + "," + customerId;
					}
				}
				sqlParam.append(" and t.CUST_ID  in ( ").append(custIds).append(")");
			}
			if (!StringUtils.isEmpty(terminalInfo.getMgmtState())) {

				sqlParam.append(" and t.MGMT_STATE  = ").append(terminalInfo.getMgmtState());
			}
			if (!StringUtils.isEmpty(terminalInfo.getResourceState())) {
				sqlParam.append(" and t.RES_STATE  = ").append(terminalInfo.getResourceState());
			}
			if (!StringUtils.isEmpty(terminalInfo.getSpecId())) {
				sqlParam.append(" and t.SPEC_ID  = ").append(terminalInfo.getSpecId());
			}
		}
		StringBuilder sqlDevice = new StringBuilder("");
		StringBuilder sqlOrg  = new StringBuilder("");
		if (iotSecSessionUser != null ) {
			if (iotSecSessionUser.getPrivObject() != null && iotSecSessionUser.getPrivObject().size() != 0) {
				String ids = "";
				for (String resId : iotSecSessionUser.getPrivObject()) {
					if (ids.equals("")) {
						ids = resId + "";
					} else {
						ids = ids +"," + resId;
					}
				}
				sqlDevice.append(" t.RESOURCE_ID  in ( ").append(ids).append(")");
			}
			if (iotSecSessionUser.getPrivOrg() != null && iotSecSessionUser.getPrivOrg().size() != 0) {
				String ids = "";
				for (String resId : iotSecSessionUser.getPrivOrg()) {
					if (ids.equals("")) {
						ids = resId + "";
					} else {
						ids = ids +"," + resId;
					}
				}
				sqlOrg.append("  t.ORG_ID  in ( ").append(ids).append(")");
			}
		}
		if (!sqlDevice.toString().equals("") && !sqlOrg.toString().equals("")) {
			sqlParam.append(" and (").append(sqlDevice).append(" or ").append(sqlOrg).append(")");
		}else if (!sqlDevice.toString().equals("")) {
			sqlParam.append(" and (").append(sqlDevice).append(")");
		}else if (!sqlOrg.toString().equals("")) {
			sqlParam.append(" and (").append(sqlOrg).append(")");
		}
		// A terminal with several type-3 ancestors would give several joined rows; grouping
		// returns one, and which ancestor's name and ID it carries is left to the database.
		sqlParam.append(" group by t.RESOURCE_ID ");
		sqlParam.append(" order by t.CREATE_DATE desc ");
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		// Compared with findTerminalList, the group columns and child count are dropped and done
		// dates and the asset catalog name and ID are added.
		query.unwrap(SQLQuery.class).addScalar("resourceId", StandardBasicTypes.STRING)
				.addScalar("specId", StandardBasicTypes.LONG)
				.addScalar("specName", StandardBasicTypes.STRING)
				.addScalar("categoryId", StandardBasicTypes.LONG)
				.addScalar("resourceName", StandardBasicTypes.STRING)
				.addScalar("productKey", StandardBasicTypes.STRING)
				.addScalar("positionId", StandardBasicTypes.LONG)
				.addScalar("imei", StandardBasicTypes.STRING)
				.addScalar("createDate", StandardBasicTypes.STRING)
				.addScalar("createDateStr", StandardBasicTypes.STRING)
				.addScalar("doneDate", StandardBasicTypes.STRING)
				.addScalar("doneDateStr", StandardBasicTypes.STRING)
				.addScalar("resourceSecret", StandardBasicTypes.STRING)
				.addScalar("resourceState", StandardBasicTypes.STRING)
				.addScalar("resourceStateDisplay", StandardBasicTypes.STRING)
				.addScalar("mgmtState", StandardBasicTypes.LONG)
				.addScalar("mgmtStateDisplay", StandardBasicTypes.STRING)
				.addScalar("resSpecType", StandardBasicTypes.LONG)
				.addScalar("resSpecTypeDisplay", StandardBasicTypes.STRING)
				.addScalar("physicalProtocolCode", StandardBasicTypes.STRING)
				.addScalar("assetCatalog", StandardBasicTypes.STRING)
				.addScalar("assetCatalogId", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(TerminalDto.class));
		// Same zero-based paging and wrapped count as findTerminalList.
		if (page != null) {
			query.setFirstResult(page.getPageSize() * page.getPageNumber());
			query.setMaxResults(page.getPageSize());
			//设置总页数
			page.setTotalNumber(countSubscriber(sqlStr));
		}

		List<TerminalDto> terminalList = query.getResultList();
		if (terminalList != null && terminalList.size() != 0) {
			return terminalList;
		}else {
			return null;
		}
	}

	/**
	 * 查询无网关设备
	 * @param terminalInfo
	 * @param page
	 * @return
	 */
	@Override
	public List<TerminalDto> findNoGatewayTerminalList(TerminalDto terminalInfo, final PageInfo page) {
		// Lists terminals that appear on neither side of any relation row and whose spec type is
		// not the excluded value, leaving out the terminal given in terminalInfo.
		CheckSqlInjection.checkObject(terminalInfo);
		StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId,t.resource_name resourceName,t.resource_secret resourceSecret,r.PRODUCT_KEY productKey," +
				"s.SPEC_NAME specName,r.SPEC_ID specId,r.CATEGORY_ID categoryId,t.MGMT_STATE mgmtState,mv.DISPLAY_VALUE mgmtStateDisplay,t.imei, t.RES_STATE resourceState," +
				"rv.DISPLAY_VALUE resourceStateDisplay,pv.`CODE` physicalProtocolCode ,t.POSITION_ID  positionId,pv.DISPLAY_VALUE physicalProtocolDisplay,t.CREATE_DATE createDate," +
				"t.CREATE_DATE createDateStr,r.RES_SPEC_TYPE resSpecType,tv.DISPLAY_VALUE resSpecTypeDisplay," +
				"(select count(1) from res_terminal_rela where RESOURCE_ID  = t.RESOURCE_ID and TERMINAL_RELA_TYPE = '2') childResCount ");
		StringBuilder sqlFrom = new StringBuilder(" from res_terminal t " +
				"left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID " +
				"left join cb_spec s on r.SPEC_ID = s.SPEC_ID " +
				"left join rb_cha_spec_val mv on t.MGMT_STATE = mv.CHA_SPEC_VAL_ID " +
				"left join rb_cha_spec_val rv on t.RES_STATE = rv.CHA_SPEC_VAL_ID " +
				"left join rb_cha_spec_val pv on r.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID " +
				"left join rb_cha_spec_val tv on tv.CHA_SPEC_VAL_ID = r.RES_SPEC_TYPE ");

		// terminalInfo.getResourceId() must be set, as it is appended without quotes to exclude
		// the terminal itself.
		StringBuilder sqlParam = new StringBuilder(" where t.RESOURCE_ID not in (select distinct tr.REL_RESOURCE_ID from res_terminal_rela tr where tr.REL_RESOURCE_ID is not null) " +
				"and t.RESOURCE_ID not in (select distinct tr.RESOURCE_ID from res_terminal_rela tr where tr.RESOURCE_ID is not null)  and r.RES_SPEC_TYPE !=701003003 and t.RESOURCE_ID !=  ")
				.append(terminalInfo.getResourceId());
		// A numeric search text is treated as an exact ID and anything else as a name fragment,
		// unlike findTerminalList, which tries both at once.
		if (!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa())) {
			if (CommonUtils.isInteger(terminalInfo.getResourceIdOrNa())) {

				sqlParam.append(" and  t.RESOURCE_ID = '").append(terminalInfo.getResourceIdOrNa()).append("'");
			} else {
				sqlParam.append(" and t.resource_name like '%").append(terminalInfo.getResourceIdOrNa()).append("%'");
			}

		}
		if (terminalInfo != null ) {
			if (terminalInfo.getResourceIdList() != null && terminalInfo.getResourceIdList().size() != 0) {
				// Same quoted, comma-joined list as elsewhere, built with a StringBuilder.
				StringBuilder ids = new StringBuilder();
				for (String resId : terminalInfo.getResourceIdList()) {
					if (ids.length() == 0) {
						ids.append("'").append(resId).append("'");
					}else {
						ids.append(",'").append(resId).append("'");
					}
				}
				sqlParam.append(" and t.RESOURCE_ID  in ( ").append(ids).append(")");
			}
			if (terminalInfo.getCustomerIdList() != null && terminalInfo.getCustomerIdList().length != 0) {
				String custIds = "";
				for (Long customerId : terminalInfo.getCustomerIdList()) {
					if (custIds.equals("")) {
						custIds = customerId+"";
					}else {
						custIds = custIds + "," + customerId;
					}
				}
				sqlParam.append(" and t.CUST_ID  in ( ").append(custIds).append(")");
			}
			if (!StringUtils.isEmpty(terminalInfo.getMgmtState())) {

				sqlParam.append(" and t.MGMT_STATE  = ").append(terminalInfo.getMgmtState());
			}
			if (!StringUtils.isEmpty(terminalInfo.getResourceState())) {
				sqlParam.append(" and t.RES_STATE  = ").append(terminalInfo.getResourceState());
			}
			if (!StringUtils.isEmpty(terminalInfo.getSpecId())) {
				sqlParam.append(" and t.SPEC_ID  = ").append(terminalInfo.getSpecId());
			}
		}

		// Rows are ordered by the spec's creation date, not the terminal's. No grouping is needed
		// because no group tables are joined.
		sqlParam.append(" order by s.CREATE_DATE desc ");
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class).addScalar("resourceId", StandardBasicTypes.STRING)
				.addScalar("specId", StandardBasicTypes.LONG)
				.addScalar("specName", StandardBasicTypes.STRING)
				.addScalar("categoryId", StandardBasicTypes.LONG)
				.addScalar("resourceName", StandardBasicTypes.STRING)
				.addScalar("productKey", StandardBasicTypes.STRING)
				.addScalar("positionId", StandardBasicTypes.LONG)
				.addScalar("imei", StandardBasicTypes.STRING)
				.addScalar("createDate", StandardBasicTypes.STRING)
				.addScalar("createDateStr", StandardBasicTypes.STRING)
				.addScalar("resourceSecret", StandardBasicTypes.STRING)
				.addScalar("resourceState", StandardBasicTypes.STRING)
				.addScalar("resourceStateDisplay", StandardBasicTypes.STRING)
				.addScalar("mgmtState", StandardBasicTypes.LONG)
				.addScalar("mgmtStateDisplay", StandardBasicTypes.STRING)
				.addScalar("resSpecType", StandardBasicTypes.LONG)
				.addScalar("resSpecTypeDisplay", StandardBasicTypes.STRING)
				.addScalar("physicalProtocolCode", StandardBasicTypes.STRING)
				.addScalar("childResCount", StandardBasicTypes.LONG)
				.setResultTransformer(Transformers.aliasToBean(TerminalDto.class));
		// Same zero-based paging and wrapped count as the other list queries.
		if (page != null) {
			query.setFirstResult(page.getPageSize() * page.getPageNumber());
			query.setMaxResults(page.getPageSize());
			//设置总页数
			page.setTotalNumber(countSubscriber(sqlStr));
		}

		List<TerminalDto> terminalList = query.getResultList();
		if (terminalList != null && terminalList.size() != 0) {
			return terminalList;
		}else {
			return null;
		}
	}

	/**
	 * 查询设备信息，未分页
	 */
	@EnableReplicating
	@Override
	public List<TerminalDto> findTerminalSimpleList(TerminalDto terminalInfo) {
		// Unlike the paged lists, there is no data status or resource type filter and no session
		// permission filter; the region filter is applied when the session has one.
		CheckSqlInjection.checkObject(terminalInfo);
		StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId,t.resource_name resourceName,t.resource_secret resourceSecret," +
				"r.PRODUCT_KEY productKey,t.POSITION_ID positionId, s.SPEC_NAME specName,r.SPEC_ID specId,t.MGMT_STATE mgmtState,t.imei ,t.CREATE_DATE createDate,t.CREATE_DATE createDateStr ");
		// The catalog join is used only by the assetCatalogId filter. Without a group by, a
		// terminal under several type-3 ancestors can appear once per ancestor.
		StringBuilder sqlFrom = new StringBuilder(" from res_terminal t  left join res_terminal tr on find_in_set(tr.RESOURCE_ID, t.RESOURCE_FULL_ID)" +
				" and tr.RESOURCE_TYPE = 3 left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID left join cb_spec s on r.SPEC_ID = s.SPEC_ID ");
		StringBuilder sqlParam = new StringBuilder(" where 1=1  ");
		// 登录用户所在区域ID
		String regionId = SessionUtils.getRegionId();
		if (!StringUtils.isEmpty(regionId)) {
			sqlParam.append(" and t.REGION_ID = '").append(regionId).append("' ");
		}
		if (terminalInfo != null ) {
			// The ID-or-name search is applied only when the text is numeric, matching the exact
			// ID or a name containing the digits; non-numeric text adds no filter.
			if (!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa()) && CommonUtils.isInteger(terminalInfo.getResourceIdOrNa())) {
				sqlParam.append(" and  (t.RESOURCE_ID = '").append(terminalInfo.getResourceIdOrNa()).append("' ");
				sqlParam.append("or t.resource_name like '%").append(terminalInfo.getResourceIdOrNa()).append("%')");
			}
			if (terminalInfo.getResourceIdList() != null && terminalInfo.getResourceIdList().size() != 0) {
				String ids = "";
				for (String resId : terminalInfo.getResourceIdList()) {
					if (ids.equals("")) {
						ids = "'"+resId+"'";
					}else {
						ids = ids + ",'" + resId+"'";
					}
				}
				sqlParam.append(" and t.RESOURCE_ID  in ( ").append(ids).append(")");
			}
			if (!StringUtils.isEmpty(terminalInfo.getResourceId())) {
				sqlParam.append(" and  (t.RESOURCE_ID = '").append(terminalInfo.getResourceId()).append("') ");
			}
			if (!StringUtils.isEmpty(terminalInfo.getAssetCatalogId())) {
				sqlParam.append(" and find_in_set( ").append(terminalInfo.getAssetCatalogId()).append(", tr.RESOURCE_FULL_ID) ");
			}
			if (terminalInfo.getCustomerIdList() != null && terminalInfo.getCustomerIdList().length != 0) {
				String custIds = "";
				for (Long customerId : terminalInfo.getCustomerIdList()) {
					if (custIds.equals("")) {
						custIds = customerId+"";
					}else {
						custIds = custIds + "," + customerId;
					}
				}
				sqlParam.append(" and t.CUST_ID  in ( ").append(custIds).append(")");
			}
			if (!StringUtils.isEmpty(terminalInfo.getResourceState())) {
				sqlParam.append(" and t.RES_STATE  = ").append(terminalInfo.getResourceState());
			}
			if (!StringUtils.isEmpty(terminalInfo.getMgmtState())) {

				sqlParam.append(" and t.MGMT_STATE  = ").append(terminalInfo.getMgmtState());
			}
			if (!StringUtils.isEmpty(terminalInfo.getSpecId())) {
				sqlParam.append(" and t.SPEC_ID  = ").append(terminalInfo.getSpecId());
			}
		}

		sqlParam.append(" order by s.CREATE_DATE desc ");
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class).addScalar("resourceId", StandardBasicTypes.STRING)
				.addScalar("specId", StandardBasicTypes.LONG)
				.addScalar("specName", StandardBasicTypes.STRING)
				.addScalar("resourceName", StandardBasicTypes.STRING)
				.addScalar("productKey", StandardBasicTypes.STRING)
				.addScalar("positionId", StandardBasicTypes.LONG)
				.addScalar("imei", StandardBasicTypes.STRING)
				.addScalar("createDate", StandardBasicTypes.STRING)
				.addScalar("createDateStr", StandardBasicTypes.STRING)
				.addScalar("resourceSecret", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(TerminalDto.class));
		List<TerminalDto> list = query.getResultList();
		// An empty result is returned as null.
		if (list != null && list.size() != 0) {
			return list;
		}else {
			return null;
		}
	}

	/**
	 * 获取总数量
	 */
	private Long countSubscriber(String sqlStr) {
		// Wraps the complete listing SQL, including its group by, so the count is the number of
		// rows the listing would return, such as one per terminal for the grouped queries.
		StringBuilder sql = new StringBuilder("select count(1) num from (" + sqlStr + ") t1");
		Query query = entityManager.createNativeQuery(sql.toString());
		query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
		return (Long) query.getSingleResult();
	}

	/**
	 * 查询设备信息
	 */
	@EnableReplicating
	@Override
	public List<Terminal> findTerminal(final TerminalDto terminalInfo, PageInfo page) {
		// PerformanceTrace marks the start and logs the elapsed time of each stage under the given
		// labels.
		long startTime = PerformanceTrace.begin("================getTerminalSpecification");
		Specification<Terminal> specification = getTerminalSpecification(terminalInfo);
		PerformanceTrace.timeConsuming("================getTerminalSpecification",startTime);
		Sort sort = Sort.by(Sort.Direction.DESC, "createDate");

		// A missing page defaults to number 1 and size 10. PageRequest counts from zero, so this
		// returns the second block of ten rows, 10–19.
		if(page == null)
		{
			page = new PageInfo();
			page.setPageNumber(1);
			page.setPageSize(10);
		}
		Pageable pageable = PageRequest.of(page.getPageNumber(), page.getPageSize(), sort);
		startTime = PerformanceTrace.begin("================terminalRepository.findAll");
		// Spring Data runs a count query for the page as well, and the specification is evaluated
		// for it too; the total goes back into page.
		Page<Terminal> serviceisList = terminalRepository.findAll(specification, pageable);
		page.setTotalNumber(serviceisList.getTotalElements());
		PerformanceTrace.timeConsuming("================terminalRepository.findAll",startTime);
		List<Terminal> terminalList = serviceisList.getContent();
		startTime = PerformanceTrace.begin("================terminalRepository.acquireCharacteristicSpecValue");
		try {
			// Enrichment depends on the spec in terminalInfo: if its physical protocol has no
			// characteristic value, no terminal is enriched. Each terminal then gets category,
			// LWM2M flag and protocol code from its own spec.
			if (terminalList != null && terminalList.size() != 0) {
				ResourceSpec resourceSpec = null;
				CharacteristicSpecValue characteristicSpecValue = null;
				resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminalInfo.getSpecId());
				characteristicSpecValue = characteristicSpecValueService
						.acquireCharacteristicSpecValue(resourceSpec.getPhysicalProtocol());
				// resourceObjState is 1 for specs using the LWM2M physical protocol and 0
				// otherwise; the loop sets it again from each terminal's own spec.
				int resourceObjState = 0;
				if (ResourceConsts.PHYSICAL_PROTOCOL_LWM2M.equals(resourceSpec.getPhysicalProtocol())) {
					resourceObjState = 1;
				}

				if (characteristicSpecValue != null) {
					for (Terminal terminalObj : terminalList) {
						resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminalObj.getSpecId());
						terminalObj.setCategoryId(resourceSpec.getCategoryId());
						terminalObj.setResourceObjState(resourceObjState);
						terminalObj.setPhysicalProtocolCode(characteristicSpecValue.getCode());

						characteristicSpecValue = characteristicSpecValueService
								.acquireCharacteristicSpecValue(resourceSpec.getPhysicalProtocol());
						terminalObj.setResourceObjState(0);
						if (ResourceConsts.PHYSICAL_PROTOCOL_LWM2M.equals(resourceSpec.getPhysicalProtocol())) {
							terminalObj.setResourceObjState(1);
						}
						if (characteristicSpecValue != null) {
							terminalObj.setPhysicalProtocolCode(characteristicSpecValue.getCode());
						}
					}
				}
			}
		} catch (Exception e) {

		}
		PerformanceTrace.timeConsuming("================terminalRepository.acquireCharacteristicSpecValue",startTime);
		startTime = PerformanceTrace.begin("================findCustomerFollowsByFollowObjectType");
		PerformanceTrace.timeConsuming("================findCustomerFollowsByFollowObject   Type" ,startTime );
		return terminalList;
	}

	@EnableReplicating
	@Override
	public List<Terminal> findTerminal(final TerminalDto terminalInfo) {
		Specification<Terminal> specification = getTerminalSpecification(terminalInfo);
		Sort sort = Sort.by(Sort.Direction.DESC, "createDate");
		List<Terminal> serviceisList = terminalRepository.findAll(specification, sort);
		return serviceisList;
	}

	/**
	 * 获取查询条件
	 * @param terminalInfo
	 * @return
	 */
	private Specification<Terminal> getTerminalSpecification(final TerminalDto terminalInfo) {
		Specification<Terminal> specification = new Specification<Terminal>() {
			@Override
			public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery,
										 CriteriaBuilder criteriaBuilder) {
				// The session is read inside toPredicate, so permissions are taken when the query
				// runs, once for each query the specification builds.
				SessionContext iotSecSessionUser = null;
				try {
					iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
				} catch (Exception e) {
					log.error("用户权限获取失败");
				}
				List<Predicate> list = new ArrayList<>();
				if (!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa())) {
					// A numeric text matches the ID parsed as a Long or a name containing it;
					// other text matches only the name. Surrounding spaces are trimmed before the
					// like.
					if (CommonUtils.isInteger(terminalInfo.getResourceIdOrNa())) {
						list.add(criteriaBuilder.or(criteriaBuilder.equal(root.get("resourceId"),Long.parseLong(terminalInfo.getResourceIdOrNa())),
								criteriaBuilder.like(root.get("resourceName"), "%"+terminalInfo.getResourceIdOrNa().trim()+"%")));
					} else {
						list.add(criteriaBuilder.like(root.get("resourceName"), "%"+terminalInfo.getResourceIdOrNa().trim()+"%"));
					}
				}
				if (terminalInfo.getResourceIdList() != null && terminalInfo.getResourceIdList().size() != 0) {
					CriteriaBuilder.In in = criteriaBuilder.in(root.get("resourceId"));
					for (String resId : terminalInfo.getResourceIdList()) {
						in.value(resId);
					}
					list.add(in);
				}
				if (!StringUtils.isEmpty(terminalInfo.getResourceId())) {
					list.add(criteriaBuilder.and(criteriaBuilder.equal(root.get("resourceId"), terminalInfo.getResourceId())));
				}

				if (terminalInfo.getCustomerIdList() != null && terminalInfo.getCustomerIdList().length != 0) {
					Path<Long> path = root.get("customerId");
					CriteriaBuilder.In in = criteriaBuilder.in(path);
					for (Long customerId : terminalInfo.getCustomerIdList()) {
						in.value(customerId);
					}
					list.add(in);
				}
				// Several states can be given comma-separated; "1,3" becomes resourceState IN (1,
				// 3), and a non-numeric piece throws NumberFormatException.
				if (!StringUtils.isEmpty(terminalInfo.getResourceState())) {
					// 多个状态以逗号分隔
					String[] arr= terminalInfo.getResourceState().split(",");
					Path<Long> path = root.get("resourceState");
					CriteriaBuilder.In in = criteriaBuilder.in(path);
					for(int i = 0 ; i<arr.length;i++){
						in.value(Long.parseLong(arr[i]));
					}
					list.add(in);
				}
				if (!StringUtils.isEmpty(terminalInfo.getMgmtState())) {

					list.add(criteriaBuilder.equal(root.get("mgmtState"), terminalInfo.getMgmtState()));
				}
				if (!StringUtils.isEmpty(terminalInfo.getSpecId())) {
					list.add(criteriaBuilder.equal(root.get("specId"), terminalInfo.getSpecId()));
				}
				if (!StringUtils.isEmpty(terminalInfo.getResourceType())) {
					list.add(criteriaBuilder.equal(root.get("resourceType"), terminalInfo.getResourceType()));
				}
				// Here the object and org permission lists are separate entries in the ANDed
				// predicate list, so when both exist a terminal must satisfy both, while the SQL
				// builders join them with OR.
				if (iotSecSessionUser != null ) {
					if (iotSecSessionUser.getPrivObject() != null && iotSecSessionUser.getPrivObject().size() != 0) {
						Path<Object> path = root.get("resourceId");
						CriteriaBuilder.In<Object> in = criteriaBuilder.in(path);
						for (String resId : iotSecSessionUser.getPrivObject()) {
							in.value(resId);
						}
						list.add(criteriaBuilder.and(criteriaBuilder.and(in)));
					}
					if (iotSecSessionUser.getPrivOrg() != null && iotSecSessionUser.getPrivOrg().size() != 0) {
						Path<Object> path = root.get("orgId");
						CriteriaBuilder.In<Object> in = criteriaBuilder.in(path);
						for (String resId : iotSecSessionUser.getPrivOrg()) {
							in.value(resId);
						}
						list.add(criteriaBuilder.and(criteriaBuilder.and(in)));

					}

				}
				// Rows are excluded only when marked invalid, so a row with any other data status,
				// or with none, still matches.
				list.add(criteriaBuilder.notEqual(root.get("dataStatus"), TerminalConsts.DATA_STATUS_INVALID));
				Predicate[] p = new Predicate[list.size()];
				return criteriaBuilder.and(list.toArray(p));
			}
		};
		return specification;
	}

	/**
	 * 组装设备详细信息
	 * @param terminal
	 * @param resourceSpec
	 * @return
	 */
	private TerminalDto getTerminalDetails(Terminal terminal, ResourceSpec resourceSpec) {
		// terminal must have a non-null create date and characteristic list, as both are
		// dereferenced without checks; resourceSpec may be null.
		TerminalDto terminalDto = new TerminalDto();
		terminalDto.setRemarks(terminal.getRemarks());
		terminalDto.setImei(terminal.getImei());
		terminalDto.setTerminalSN(terminal.getTerminalSN());
		terminalDto.setSpecId(terminal.getSpecId());
		terminalDto.setResourceSecret(terminal.getResourceSecret());
		terminalDto.setCustomerId(terminal.getCustomerId());
		terminalDto.setResourceName(terminal.getResourceName());
		terminalDto.setResourceId(terminal.getResourceId());
		terminalDto.setIotAppTypeId(terminal.getIotAppTypeId());
		terminalDto.setApplicationState(terminal.getApplicationState());
		terminalDto.setResourceState(terminal.getResourceState()+"");
		terminalDto.setMgmtState(terminal.getMgmtState());
		terminalDto.setResourceCode(terminal.getResourceCode());
		terminalDto.setCreateDate(terminal.getCreateDate().toString());
		terminalDto.setValidDate(terminal.getValidDate());
		// State and management state are characteristic spec value IDs, and their display text is
		// looked up; unknown values leave the display fields null.
		CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService
				.acquireCharacteristicSpecValue(terminal.getResourceState());
		if (characteristicSpecValue != null) {
			terminalDto.setResourceStateDisplay(characteristicSpecValue.getDisplayValue());
		}
		characteristicSpecValue = characteristicSpecValueService
				.acquireCharacteristicSpecValue(terminal.getMgmtState());
		if (characteristicSpecValue != null) {
			terminalDto.setMgmtStateDisplay(characteristicSpecValue.getDisplayValue());
		}
		// IP and port are copied only when the terminal has a customer.
		if (terminal.getCustomerId() != null) {

			terminalDto.setIp(terminal.getIp());
			terminalDto.setPort(terminal.getPort());
		}
		if (terminal.getIotAppTypeId() != null) {
			Long iotAppTypeId = terminal.getIotAppTypeId();
			IotApplicationType iotApplicationType = iotApplicationTypeService.findIotApplicationType(iotAppTypeId);
			terminalDto.setIotAppTypeName(iotApplicationType == null ? "" : iotApplicationType.getName());
		}

		terminalDto.setResourceId(terminal.getResourceId());
		terminalDto.setResourceName(terminal.getResourceName());
		terminalDto.setSpecName(resourceSpec == null ? null : resourceSpec.getSpecName());
		terminalDto.setRemarks(terminal.getRemarks());
		terminalDto.setTerminalSN(terminal.getTerminalSN());
		terminalDto.setTerminalRelationList(terminal.getTerminalRelationList());
		try {
			if (resourceSpec != null) {
				terminalDto.setSpecName(resourceSpec.getSpecName());
				terminalDto.setSpecId(resourceSpec.getSpecId());
				terminalDto.setVendorName(resourceSpec.getVendorName());
				terminalDto.setDeviceModel(resourceSpec.getDeviceModel());
				terminalDto.setProductKey(resourceSpec.getProductKey());
			}
		} catch (Exception e) {

		}
		// The child count comes from the relation service, and the position is copied into both
		// position fields of the DTO when a record exists.
		terminalDto.setChildResCount(terminalRelationService.countByResourceId(terminal.getResourceId()));
		TerminalPosition terminalPosition = terminalPositionService.findByPositionId(terminal.getPositionId());
		if (terminalPosition != null) {
			TerminalPositionDto terminalPositionDto = new TerminalPositionDto();
			terminalPositionDto.setHeight(terminalPosition.getHeight());
			terminalPositionDto.setLatitude(terminalPosition.getLatitude());
			terminalPositionDto.setLongitude(terminalPosition.getLongitude());
			terminalPositionDto.setPositionId(terminalPosition.getPositionId());
			terminalPositionDto.setPositionName(terminalPosition.getPositionName());
			terminalPositionDto.setResourceId(terminalPosition.getResourceId());

			terminalDto.setTerminalPositionDto(terminalPositionDto);
			terminalDto.setPositionInfo(terminalPositionDto);
		}

		List<TerminalCha> terminalChas = terminal.getTerminalChaList();
		// Each characteristic gets its spec's unit name, or an empty string when the spec is
		// missing; this changes the terminal's own characteristic objects.
		for (TerminalCha terminalCha : terminalChas) {
			CharacteristicSpec characteristicSpec = characteristicSpecService
					.findCharacteristicSpecByCharSpecId(terminalCha.getChaSpecId());
			terminalCha.setUnitName(characteristicSpec == null ? "" : characteristicSpec.getUnitName());
		}
		terminalDto.setTerminalChaList(terminalChas);

		terminalDto.setTerminalRelationList(terminal.getTerminalRelationList());

		return terminalDto;
	}

	/**
	 * 根据设备ID查询设备信息
	 */
	@Override
	public TerminalDto findTerminalDtoByResoureId(String resourceId) {
		// findTerminalByResoureId throws for unknown or non-effective IDs, so a missing terminal
		// normally surfaces as that exception.
		if (StringUtils.isEmpty(resourceId)) {
			throw new BaseException("10013", "参数为空！");
		}
		Terminal terminal = findTerminalByResoureId(resourceId);


		if (terminal == null) {
			return null;
		}

		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
		// Details are returned only when the session may see the terminal's customer; otherwise
		// 21102 is thrown.
		if (opCustomerListService.customerHasPermissions(terminal.getCustomerId())) {
			return getTerminalDetails(terminal, resourceSpec);
		}
		throw new BaseException("21102",ExceptionMsgConsts.paramNotPermissions("设备"));
	}

	/**
	 * 根据设备ID查询产品信息
	 */
	@Override
	public ResourceSpecDto findProductByResoureId(String resourceId) {
		// The full spec DTO for the terminal's spec is returned, as resourceSpecService assembles
		// it.
		if (StringUtils.isEmpty(resourceId)) {
			throw new BaseException("10013", "参数为空！");
		}
		Terminal terminal = findTerminalByResoureId(resourceId);


		if (terminal == null) {
			return null;
		}

		ResourceSpecDto resourceSpecDto = resourceSpecService.findResourceSpecFullBySpecId(terminal.getSpecId());
		return resourceSpecDto;
	}

	@Override
	public ResourceSpec findProductInfoByResourceId(String resourceId) {
		if (StringUtils.isEmpty(resourceId)) {
			throw new BaseException("10013", "参数为空！");
		}
		// Looks up only an effective terminal and returns its spec in simple form.
		Terminal terminal = terminalRepository.findByResourceIdAndDataStatus(resourceId,TerminalConsts.DATA_STATUS_EFFECTIVE);
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
		return resourceSpec;
	}
	/**
	 * 查询设备详细信息
	 */
	@Override
	public TerminalDto findTerminalDetailsByResoureId(String resourceId) {
		// Same permission rule as findTerminalDtoByResoureId, for the detailed view.
		if (StringUtils.isEmpty(resourceId)) {
			throw new BaseException("10013", "参数为空！");
		}
		Terminal terminal = findTerminalByResoureId(resourceId);
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
		if (opCustomerListService.customerHasPermissions(terminal.getCustomerId())) {
			return getTerminalDetails(terminal, resourceSpec);
		}
		throw new BaseException("21102",ExceptionMsgConsts.paramNotPermissions("设备"));
	}


	/**
	 * 查询设备信息
	 */
	@EnableReplicating
	@Override
	public Terminal findTerminalByResoureId(String resourceId) {
		if (StringUtils.isEmpty(resourceId)) {
			throw new BaseException("10013", "参数为空！");
		}
		// Records that are not effective count as missing and raise 21101.
		Terminal terminal = terminalRepository.findByResourceIdAndDataStatus(resourceId,TerminalConsts.DATA_STATUS_EFFECTIVE);
		if (terminal == null) {
			throw new BaseException("21101",ExceptionMsgConsts.paramNotExist("设备"));
		}
		resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
		List<TerminalCha> terminalChaList = terminal.getTerminalChaList();
		if (terminalChaList != null) {
			CharacteristicSpec characteristicSpec = null;
			CharacteristicSpecValue characteristicSpecValue = null;
			List<CharacteristicSpecRelation> characteristicSpecRelationList = null;
			// Each characteristic gets its spec's name, type, description, code and unit, plus the
			// display text of its chosen value. relType "1" marks a spec that has relations,
			// meaning a computed characteristic.
			for (TerminalCha terminalCha : terminalChaList) {
				characteristicSpec = characteristicSpecService
						.acquireCharacteristicSpec(terminalCha.getChaSpecId());
				if (characteristicSpec != null) {
					terminalCha.setChaSpecName(characteristicSpec.getCharSpecName());
					terminalCha.setChaType(characteristicSpec.getValueType());
					terminalCha.setRemarks(characteristicSpec.getDescription());
					terminalCha.setChaSpecCode(characteristicSpec.getCharSpecCode());
					terminalCha.setUnitName(characteristicSpec.getUnitName());
				}
				characteristicSpecValue = characteristicSpecValueService
						.acquireCharacteristicSpecValue(terminalCha.getChaSpecValId());
				terminalCha
						.setDisplayValue(characteristicSpecValue == null ? null : characteristicSpecValue.getDisplayValue());
				//判断类型是否为计算属性
				characteristicSpecRelationList = characteristicSpecRelationService
						.findCharacteristicSpecRelations(terminalCha.getChaSpecId());
				if (characteristicSpecRelationList != null && characteristicSpecRelationList.size() != 0) {
					//有关联关系为计算属性
					terminalCha.setRelType("1");
				}
			}
		}

		// 查询子设备关联关系
		TerminalRelation terminalRelationDto = new TerminalRelation();
		terminalRelationDto.setResourceId(terminal.getResourceId());
		List<TerminalRelation> terminalRelationList = terminalRelationService
				.findTerminalRelations(terminalRelationDto);
		if (terminalRelationList != null) {
			Terminal relTerminal = null;
			ResourceSpec relResourceSpec = null;
			List<ResourceSpecRelation> resourceSpecRelationList = null;
			for (TerminalRelation terminalRelation : terminalRelationList) {
				relTerminal = findTerminalSimpleByResoureId(terminalRelation.getRelResourceId());
				relResourceSpec = relTerminal == null ? null : resourceSpecService.findResourceSpecSimpleBySpecId(relTerminal.getSpecId());
				terminalRelation.setRelResourceName(relTerminal == null ? "" : relTerminal.getResourceName());
				terminalRelation.setRelResSpecId(relTerminal == null ? "" : relTerminal.getSpecId()+"");
				terminalRelation.setRelResSpecName(relResourceSpec == null ? "" : relResourceSpec.getSpecName());
				resourceSpecRelationList = resourceSpecRelationService.findBySpecIdAndResSpecId(
						terminal.getSpecId(), relResourceSpec == null ? null : relResourceSpec.getSpecId());
				if (resourceSpecRelationList != null && !resourceSpecRelationList.isEmpty()) {
					terminalRelation.setRelativeCoordinate(resourceSpecRelationList.get(0).getRelativeCoordinate());
				}
			}
			terminal.setTerminalRelationList(terminalRelationList);
		}
		return terminal;
	}

	/**
	 * 根据设备ID查询设备基本信息
	 */
	@Override
	public Terminal findTerminalSimpleByResoureId(String resourceId) {
		// Unlike findTerminalByResoureId, there is no data status filter and no enrichment, and
		// null is returned when nothing matches.
		if (StringUtils.isEmpty(resourceId)) {
			throw new BaseException("10013", "参数为空！");
		}
		return terminalRepository.findByResourceId(resourceId);
	}

	@Override
	@Transactional
	public String registeredTerminal(TerminalDto terminalInfo) {
		// Serial number and application type are mandatory.
		if (terminalInfo == null) {
			throw new BaseException("10013", "参数为空！");
		}
		if (StringUtils.isEmpty(terminalInfo.getTerminalSN())) {
			throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("设备序列号"));
		}

		if (StringUtils.isEmpty(terminalInfo.getIotAppTypeId())) {
			throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("设备业务类型"));
		}

		ResourceSpec resourceSpec = null;
		// Returns "0" only when a terminal with this serial number and application type exists and
		// a spec with the given device model and vendor code exists; every other case returns "1".
		Terminal terminal = terminalRepository.findByTerminalSNAndIotAppTypeId(terminalInfo.getTerminalSN(),
				terminalInfo.getIotAppTypeId());

		if (terminal != null && terminal.getResourceId() != null) {
			resourceSpec = resourceSpecRepository.findByDeviceModelAndVendorCode(terminalInfo.getDeviceModel(),
					terminalInfo.getVendorCode());
		}

		if (resourceSpec != null) {
			return "0";
		}

		return "1";

	}

	private static Map<String, Integer> resourceLockMap = new HashMap<>();

	/**
	 * 停用设备
	 * @param resourceIds
	 */
	@Override
	@Transactional
	public void disabledTerminal(String resourceIds) {
		// Takes a comma-separated ID list. Empty pieces such as the middle of "a,,b" are skipped,
		// and unknown or non-effective IDs are ignored without error.
		if (StringUtils.isEmpty(resourceIds)) {
			throw new BaseException("10013", "参数为空！");
		}
		Terminal terminal = null;
		String[] idArr = resourceIds.split(",");
		for (int i = 0; i < idArr.length; i++) {

			if (!StringUtils.isEmpty(idArr[i])) {
				terminal = terminalRepository.findByResourceIdAndDataStatus(idArr[i],TerminalConsts.DATA_STATUS_EFFECTIVE);
				if (terminal != null && terminal.getResourceId() != null) {
					// Disabling also forces the runtime state to offline.
					terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_DISABLE);
					terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_OFFLINE);
					terminalRepository.save(terminal);
				}

			}
		}

	}

	@Override
	public Terminal findByTerminalSN(String terminalSN) {
		// Of the effective terminals with this serial number, the first one the repository returns
		// is used; null when there are none.
		List<Terminal> terminalList = terminalRepository.findByTerminalSNAndDataStatus(terminalSN,TerminalConsts.DATA_STATUS_EFFECTIVE);
		if (terminalList != null && terminalList.size() > 0) {
			return terminalList.get(0);
		}
		return null;
	}

	@Override
	public Terminal findTerminalByCode(String code) {

		return terminalRepository.findTerminalByEquipmentCoding(code);
	}

	@Override
	public Terminal findByResourceIdAndSpecId(String resourceId, Long specId) {
		return terminalRepository.findByResourceIdAndSpecId(resourceId, specId);
	}

	@Override
	public List<Terminal> findByPositionId(Long positionId) {
		return terminalRepository.findByPositionId(positionId);
	}


	private Specification<Terminal> getSpecificationCardTerminal(final TerminalDto terminalDto) {
		// The customer ID array is read once, when the specification is built, rather than when
		// the query runs.
		final Long[] customerIds = terminalDto.getCustomerIdList();

		Specification<Terminal> specification = new Specification<Terminal>() {
			@Override
			public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery,
										 CriteriaBuilder criteriaBuilder) {
				List<Predicate> list = new ArrayList<>();

				if(customerIds != null && customerIds.length != 0)
				{
					Path<Long> path = root.get("customerId");
					CriteriaBuilder.In in = criteriaBuilder.in(path);
					for (Long customerId : customerIds) {
						in.value(customerId);
					}
					list.add(in);
				}
				if (!StringUtils.isEmpty(terminalDto.getResourceIdOrNa())) {
					if (CommonUtils.isInteger(terminalDto.getResourceIdOrNa())) {
						list.add(criteriaBuilder.or(criteriaBuilder.equal(root.get("resourceId"),Long.parseLong(terminalDto.getResourceIdOrNa())),
								criteriaBuilder.like(root.get("resourceName"), "%"+terminalDto.getResourceIdOrNa().trim()+"%")));
					} else {
						list.add(criteriaBuilder.like(root.get("resourceName"), "%"+terminalDto.getResourceIdOrNa().trim()+"%"));
					}
				}
				Date startTime = null;
				// The create-date range is applied only when both start and end parse; a single
				// bound is ignored. between includes both ends.
				if (!StringUtils.isEmpty(terminalDto.getStartTime())) {
					startTime = TimestampUtils.dateTimeStringToTimestamp(terminalDto.getStartTime());
				}
				Date endTime = null;
				if (!StringUtils.isEmpty(terminalDto.getEndTime())) {
					endTime = TimestampUtils.dateTimeStringToTimestamp(terminalDto.getEndTime());
				}
				if (startTime != null && endTime != null) {

					list.add(criteriaBuilder.between(root.get("createDate"), startTime, endTime));
				}
				// A card-bound terminal has at least one of ICCID, IMSI or MSISDN, and only
				// effective rows qualify.
				list.add(criteriaBuilder.or(criteriaBuilder.isNotNull(root.get("iccid")),
						criteriaBuilder.isNotNull(root.get("imsi")), criteriaBuilder.isNotNull(root.get("msisdn"))));
				list.add(criteriaBuilder.equal(root.get("dataStatus"), TerminalConsts.DATA_STATUS_EFFECTIVE));
				Predicate[] p = new Predicate[list.size()];
				return criteriaBuilder.and(list.toArray(p));
			}
		};
		return specification;
	}

	/**
	 * 查询绑定了卡（ICCID、IMSI或MSISDN）的设备
	 */
	@EnableReplicating
	@Override
	public List<Terminal> findBindingCard(final TerminalDto terminalDto) {

		Specification<Terminal> specification = getSpecificationCardTerminal(terminalDto);
		Sort sort = Sort.by(Sort.Direction.DESC, "createDate");

		List<Terminal> serviceisList = terminalRepository.findAll(specification, sort);

		return serviceisList;

	}

	@Override
	public List<Terminal> findTerminalsByValidDate(final TerminalDto terminalDto, final Date startTime,
												   final Date endTime) {

		// StringUtils.isEmpty on a Date is a null check, so the valid-date range applies only when
		// both bounds are given. No data status filter is used, and terminalDto must be non-null.
		Specification<Terminal> specification = new Specification<Terminal>() {
			@Override
			public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery,
										 CriteriaBuilder criteriaBuilder) {
				List<Predicate> list = new ArrayList<>();

				if (!StringUtils.isEmpty(terminalDto.getSpecId())) {

					list.add(criteriaBuilder.equal(root.get("specId"), terminalDto.getSpecId()));
				}
				if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {

					list.add(criteriaBuilder.between(root.get("validDate"), startTime, endTime));
				}

				Predicate[] p = new Predicate[list.size()];
				return criteriaBuilder.and(list.toArray(p));
			}

		};

		return terminalRepository.findAll(specification);
	}

	@Override
	@Transactional
	public void deleteIotApplicationType(IotApplicationType iotApplicationType) {
		// An application type still referenced by any terminal cannot be deleted.
		if (iotApplicationType == null || iotApplicationType.getId() == null) {
			throw new BaseException("10013", "ID 必传");
		}
		if (terminalRepository.findByIotAppTypeId(iotApplicationType.getId()).size() > 0) {
			throw new BaseException("已在至少一台设备安装");
		}

		iotApplicationTypeRepository.deleteById(iotApplicationType.getId());
	}

	RedisAtomicLong resourceIdSeqCounter = null;
	@Autowired
	static RedisTemplate redisTemplate;
	/**
	 * Redis-backed helper that supplies the resource ID sequence and reads or writes raw key
	 * values.
	 */
	@Resource
	private RedisCacheUtil redisCacheUtil;

	private long getRedisResourceIdSeq() {
		resourceIdSeqCounter = new RedisAtomicLong("resourceIdSeq", redisTemplate.getConnectionFactory());
		return resourceIdSeqCounter.getAndIncrement();
	}

	/**
	 * 生成设备ID及设备密钥
	 */
	@Override
	public ResourceSecret findResourceSecret() {
		ResourceSecret resourceSecret = new ResourceSecret();
		String resourceId="0";
		try {
			// If the next sequence value is already used by a terminal, the method calls itself
			// for another value, using up one sequence number per attempt.
			resourceId = redisCacheUtil.getResourceIdSeq();
			// 设备ID已被占用时重新获取
			int count = terminalRepository.countByResourceId(resourceId);
			if (count != 0) {
				return findResourceSecret();
			}
		}
		catch (Exception e)
		{
			throw new BaseException("Redis获取设备ID失败");
		}

		// The secret is a random UUID without hyphens, 32 hexadecimal characters.
		String resourceSecretStr = UUID.randomUUID().toString().replace("-", "");
		resourceSecret.setResourceId(String.valueOf(resourceId));
		resourceSecret.setResourceSecret(resourceSecretStr);

		return resourceSecret;
	}

	@Override
	public List<TerminalStateDto> findResourceStatusStatistics(TerminalDto terminalDto) {
		CheckSqlInjection.checkObject(terminalDto);
		SessionContext iotSecSessionUser = null;
		try {
			iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
		} catch (Exception e) {
			log.error("用户权限获取失败");
		}
		StringBuilder sqlDevice = new StringBuilder("");
		StringBuilder sqlOrg  = new StringBuilder("");
		// The permission fragments use alias r, the table alias in both halves of the union below,
		// and are ORed as in the list queries.
		if (iotSecSessionUser != null ) {
			if (iotSecSessionUser.getPrivObject() != null && iotSecSessionUser.getPrivObject().size() != 0) {
				String ids = "";
				for (String resId : iotSecSessionUser.getPrivObject()) {
					if (ids.equals("")) {
						ids = resId + "";
					} else {
						ids = ids +"," + resId;
					}
				}
				sqlDevice.append(" r.RESOURCE_ID  in ( ").append(ids).append(")");
			}
			if (iotSecSessionUser.getPrivOrg() != null && iotSecSessionUser.getPrivOrg().size() != 0) {
				String ids = "";
				for (String resId : iotSecSessionUser.getPrivOrg()) {
					if (ids.equals("")) {
						ids = resId + "";
					} else {
						ids = ids +"," + resId;
					}
				}
				sqlOrg.append("  r.ORG_ID  in ( ").append(ids).append(")");
			}
		}
		// The first select counts terminals per management state with its display text and code;
		// no data status filter is applied.
		StringBuilder sqlValue = new StringBuilder("\n" +
				"select  r.MGMT_STATE resState,rcsv.DISPLAY_VALUE resStateDisplay ,rcsv.CODE resStateCode, count(1) stateCount \n" +
				"FROM res_terminal r \n" +
				"left join rb_cha_spec_val rcsv  on r.MGMT_STATE  = rcsv.CHA_SPEC_VAL_ID where 1=1 \n");
		if (terminalDto != null && !StringUtils.isEmpty(terminalDto.getSpecId())) {
			sqlValue.append(" and r.spec_id = ").append(terminalDto.getSpecId());
		}
		if (!sqlDevice.toString().equals("") && !sqlOrg.toString().equals("")) {
			sqlValue.append(" and (").append(sqlDevice).append(" or ").append(sqlOrg).append(")");
		}else if (!sqlDevice.toString().equals("")) {
			sqlValue.append(" and (").append(sqlDevice).append(")");
		}else if (!sqlOrg.toString().equals("")) {
			sqlValue.append(" and (").append(sqlOrg).append(")");
		}
		// The second select counts per resource state. Result names come from the first select's
		// aliases. UNION removes fully identical rows, so a management row and a state row with
		// the same value, text, code and count appear once.
		sqlValue.append(" group by r.MGMT_STATE ,rcsv.CODE ,rcsv.DISPLAY_VALUE\n" +
				"\n" +
				"union \n" +
				"\n" +
				"select  r.RES_STATE ,rcsv2.DISPLAY_VALUE RES_STATE_display ,rcsv2.CODE ,count(1) RES_STATE_count \n" +
				"FROM res_terminal r \n" +
				"left join rb_cha_spec_val rcsv2 on r.RES_STATE  = rcsv2.CHA_SPEC_VAL_ID where 1=1 \n");
		if (terminalDto != null && !StringUtils.isEmpty(terminalDto.getSpecId())) {
			sqlValue.append(" and r.spec_id = ").append(terminalDto.getSpecId());
		}
		if (!sqlDevice.toString().equals("") && !sqlOrg.toString().equals("")) {
			sqlValue.append(" and (").append(sqlDevice).append(" or ").append(sqlOrg).append(")");
		}else if (!sqlDevice.toString().equals("")) {
			sqlValue.append(" and (").append(sqlDevice).append(")");
		}else if (!sqlOrg.toString().equals("")) {
			sqlValue.append(" and (").append(sqlOrg).append(")");
		}
		sqlValue.append(" group by r.RES_STATE ,rcsv2.CODE,rcsv2.DISPLAY_VALUE ");
		String sqlStr = sqlValue.toString();

		javax.persistence.Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class).addScalar("resState", StandardBasicTypes.STRING)
				.addScalar("resStateDisplay",StandardBasicTypes.STRING).addScalar("resStateCode",StandardBasicTypes.STRING)
				.addScalar("stateCount", StandardBasicTypes.LONG)
				.setResultTransformer(Transformers.aliasToBean(TerminalStateDto.class));
		List<TerminalStateDto> list = query.getResultList();
		// An empty result is returned as null.
		if (list != null && list.size() != 0) {
			return list;
		}
		return null;

	}

	/**
	 * 获取设备ID序列
	 */
	@Override
	public String getSeq() {
		// Hands out the next resource ID from the Redis sequence; failures are logged and rethrown
		// as a generic error.
		try {
			return redisCacheUtil.getResourceIdSeq();
		}catch (Exception e){
			log.error(e.getMessage());
			throw new BaseException("获取设备ID失败");
		}
	}

	/**
	 * 根据redis key获取序列值
	 * @param key redis key
	 */
	@Override
	public Object getSeqByKey(String key) {
		// Reads whatever value is stored under the given Redis key.
		try {
			return redisCacheUtil.getValueByKey(key);
		}catch (Exception e){
			log.error(e.getMessage());
			throw new BaseException("获取设备ID 失败");
		}

	}

	/**
	 * 设置设备ID序列的初始值
	 * @param key redis key
	 * @param seq 初始值
	 */
	@Override
	public void setResourceIdSeqStartingValue(String key, Long seq) {
		// Overwrites the stored value, for example to restart the sequence at a chosen number; the
		// original exception is not logged.
		try {
			redisCacheUtil.setValueByKey(key, seq);
		}catch (Exception e)
		{
			throw new BaseException("初始化设备ID 失败");
		}
	}

	@Override
	public Terminal findByResourceIdAndCustomerId(String resourceId, Long customerId) {
		return  terminalRepository.findByResourceIdAndCustomerId( resourceId, customerId);
	}

	/**
	 * 检查设备序列号是否重复
	 * @param: Terminal
	 * @return: Boolean
	 */
	@Override
	public Boolean checkTerminalSN(Terminal terminal) {
		// Returns true when the serial number is unused within the same spec. For an existing
		// terminal its own row is excluded, so keeping its serial number passes.
		List<Terminal> results = null;
		// 判断新增还是修改
		if (terminal.getResourceId() == null) {
			// 新增

			results = terminalRepository.findBySpecIdAndTerminalSN(terminal.getSpecId(), terminal.getTerminalSN());

		}else {
			// 修改

			results = terminalRepository.findBySpecIdAndTerminalSNAndResourceIdNot(terminal.getSpecId(), terminal.getTerminalSN(),terminal.getResourceId());

		}
		if (results == null || results.size() <= 0)
			return true;
		return false;
	}

	/**
	 * An empty IMEI passes. Unlike serial numbers, IMEIs are compared across all specs, and an
	 * existing terminal's own row is excluded.
	 */
	public Boolean checkTerminalImei(Terminal terminal) {
		if (StringUtils.isEmpty(terminal.getImei())) {
			return true;
		}
		List<Terminal> results = null;
		// 判断新增还是修改
		if (terminal.getResourceId() == null) {
			// 新增

			Terminal tem = terminalRepository.findByImei(terminal.getImei());
			if (tem != null) {
				results = new ArrayList<Terminal>();
				results.add(tem);
			}
		}else {
			// 修改

			results = terminalRepository.findByImeiAndResourceIdNot(terminal.getImei(),terminal.getResourceId());

		}
		if (results == null || results.size() <= 0)
			return true;
		return false;

	}

	@Override
	public List<Terminal> findOnlineTerminalsBySpecId(Long specId, Long resState) {

		return terminalRepository.findBySpecIdAndResourceState(specId, resState);
	}

	@Override
	public int countBySpecId(Long specId) {

		return terminalRepository.countBySpecId(specId);
	}
	@Override
	public int countBySpecIdAndResourceState(Long specId, Long resState) {

		return terminalRepository.countBySpecIdAndResourceState(specId, resState);
	}

	@Override
	public int countBySpecIdAndCreateDateContains(Long specId, Date createDate) {

		return terminalRepository.countBySpecIdAndCreateDateAfter(specId, createDate);
	}

	@Override
	public Terminal findTerminalByImei(String imei) {
		if (StringUtils.isEmpty(imei)) {
			throw new BaseException("参数为空！");
		}
		return terminalRepository.findByImei(imei);
	}

	/**
	 * 检验IMEI
	 * @param: Terminal
	 * @return: int 0-校验通过，1-长度不符，2-已存在
	 */
	@Override
	public int checkIMEI(Terminal terminal) {
		// IMEI must be non-null. Its length must lie between the two length constants inclusive,
		// otherwise IMEI_LENGTH_WRONG; a duplicate gives IMEI_EXIST; otherwise IMEI_RIGHT.
		if (terminal.getImei().length() < TerminalConsts.IMEI_LENGTH_15 || terminal.getImei().length() > TerminalConsts.IMEI_LENGTH_17)
		{
			return TerminalConsts.IMEI_LENGTH_WRONG;
		}
		if (terminal.getResourceId() == null) {
			if (terminalRepository.findByImei(terminal.getImei()) != null) {
				return TerminalConsts.IMEI_EXIST;
			}
		}else {
			List<Terminal> results = terminalRepository.findByImeiAndResourceIdIsNot(terminal.getImei(), terminal.getResourceId());
			if (results !=null && results.size() > 0){
				return TerminalConsts.IMEI_EXIST;
			}
		}
		return TerminalConsts.IMEI_RIGHT;
	}

	@Override
	public String findResourceSecretByUserAuth(TerminalSecretDto terminalSecretDto,Map<String, String> headerMap){
		// All three of user name, password and resource ID must be non-empty. The stored secret of
		// that terminal is returned, or an empty string when no terminal exists.
		if (terminalSecretDto != null && !StringUtils.isEmpty(terminalSecretDto.getUserName()) && !StringUtils.isEmpty(terminalSecretDto.getPassWord()) && !StringUtils.isEmpty(terminalSecretDto.getResourceId())) {
			Terminal terminal = null;
			String resourceSecret = "" ;
			terminal = findTerminalSimpleByResoureId(terminalSecretDto.getResourceId());
			if(terminal != null){
				resourceSecret = terminal.getResourceSecret();
			}
			return resourceSecret;
		}else{
			throw new BaseException("参数不得为空!");
		}
	}
	
	@Override
	public int countBySpecIdAndResourceStateViaSQL(Long specId, Long resourceState) {
		// A null spec ID counts matching terminals across all specs.
		if (specId == null) {
			return terminalRepository.countByResourceStateViaSQL(resourceState);
		}
		return terminalRepository.countBySpecIdAndResourceStateViaSQL(specId, resourceState);
	}

	/**
	 * 按产品ID统计指定管理状态的设备数量
	 * @param: Long specId
	 * @param: Long mgmtStatus
	 * @return: int
	 */
	@Override
	public int countBySpecIdAndMgmtStateViaSQL(Long specId, Long mgmtStatus) {
		// A null spec ID counts terminals in that management state across all specs.
		if (specId == null) {
			return terminalRepository.countByMgmtStateViaSQL(mgmtStatus);
		}

		return terminalRepository.countBySpecIdAndMgmtStateViaSQL(specId, mgmtStatus);
	}
	/**
	 * 按产品ID统计指定创建日期的设备数量
	 * @param: Long specId
	 * @param: String createDate
	 * @return: int
	 */
	@Override
	public int countBySpecIdAndCreateDateViaSQL(Long specId, String createDate) {
		// A null date counts every terminal of the spec, whatever its creation date.
		if (createDate == null) {
			return terminalRepository.countBySpecIdViaSQL(specId);
		}
		return terminalRepository.countBySpecIdAndCreateDateViaSQL(specId, createDate);
	}

	@Override
	public int countBySpecIdViaSQL(Long specId) {

		return terminalRepository.countBySpecIdViaSQL(specId);
	}


	@Override
	public List<Terminal> findTerminalBySpecIdAndCreateDateViaSQL(Long specId, String createDate) {
		// Returns Terminal beans holding only resourceId, for terminals created on the given day.
		StringBuilder sqlValue = new StringBuilder("select res.RESOURCE_ID resourceId");
		StringBuilder sqlFrom = new StringBuilder(" from res_terminal res ");
		// The date is bound as a named parameter and compared against DATE(CREATE_DATE), which
		// drops the time of day.
		StringBuilder sqlParam = new StringBuilder(" where 1=1 AND DATE(res.CREATE_DATE) = :createDate");
		// The spec ID is written into a quoted literal followed by a space before the closing
		// quote.
		if (!StringUtils.isEmpty(specId)) {
			sqlParam.append(" and  ( res.SPEC_ID ='").append(specId).append(" ')");

		}
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();

		javax.persistence.Query query = entityManager.createNativeQuery(sqlStr);
		query.setParameter("createDate", createDate);
		query.unwrap(SQLQuery.class).addScalar("resourceId", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(Terminal.class));

		List<Terminal> list = query.getResultList();
		return list;

	}

	@Override
	public int countViaSQL() {
		return 0;
	}

	@Override
	public List<TrendsDto> findTerminalsOrderByCreateDateViaSQL() {
		// Groups terminals by creation day formatted as year-month-day, newest day first; an empty
		// table gives null.
		StringBuilder sqlValue = new StringBuilder(
				"select   DATE_FORMAT(f.create_date,'%Y-%m-%d') days,count(*) as count from res_terminal f   group by days order by days desc; ");

		String sqlStr = sqlValue.toString();

		javax.persistence.Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class).addScalar("days", StandardBasicTypes.STRING)
				.addScalar("count", StandardBasicTypes.LONG)
				.setResultTransformer(Transformers.aliasToBean(TrendsDto.class));
		List<TrendsDto> list = query.getResultList();
		if (list != null && list.size() != 0) {
			return list;
		}
		return null;

	}

	@Override
	public List<Terminal> findTerminalViaSQL(TerminalDto terminalDto){
		CheckSqlInjection.checkObject(terminalDto);
		SessionContext iotSecSessionUser = null;
		try {
			iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
		} catch (Exception e) {
			log.error("用户权限获取失败");
		}
		// Inner joins leave out terminals lacking a spec row or a value row for either state, so
		// only fully described terminals appear.
		StringBuilder sqlValue = new StringBuilder("select r.RESOURCE_ID as resourceId,r.resource_name as resourceName,rv1.DISPLAY_VALUE as resourceStateDisplay," +
				"rv2.DISPLAY_VALUE as mgmtStateDisplay,cs.SPEC_NAME as specName from res_terminal r \n" +
				"INNER JOIN cb_spec cs on r.SPEC_ID = cs.SPEC_ID INNER JOIN rb_cha_spec_val rv2 on r.MGMT_STATE = rv2.CHA_SPEC_VAL_ID INNER JOIN rb_cha_spec_val rv1 on r.RES_STATE = rv1.CHA_SPEC_VAL_ID ");
		StringBuilder sqlFrom = new StringBuilder("");
		StringBuilder sqlParam = new StringBuilder(" where 1=1 ");
		// Customer IDs are joined with Spring's arrayToCommaDelimitedString, for example {3, 5}
		// gives "3,5".
		if (terminalDto.getCustomerIdList() != null && terminalDto.getCustomerIdList().length != 0) {
			sqlParam.append(" and r.cust_id in ( ").append(StringUtils.arrayToCommaDelimitedString(terminalDto.getCustomerIdList())).append(")");
		}

		if (!StringUtils.isEmpty(terminalDto.getSpecId())) {
			sqlParam.append(" and  ( r.SPEC_ID ='").append(terminalDto.getSpecId()).append(" ')");
		}
		// The text matches either an exact ID or any name containing it.
		if (!StringUtils.isEmpty(terminalDto.getResourceIdOrNa())) {
			sqlParam.append(" and  ( r.resource_Id ='").append(terminalDto.getResourceIdOrNa()).append("'");
			sqlParam.append(" or r.resource_name like '%").append(terminalDto.getResourceIdOrNa()).append("%' )");

		}
		if (!StringUtils.isEmpty(terminalDto.getMgmtState())) {
			sqlParam.append(" and  ( r.MGMT_STATE ='").append(terminalDto.getMgmtState()).append(" ')");
		}
		if (!StringUtils.isEmpty(terminalDto.getResourceState())) {
			sqlParam.append(" and  ( r.RES_STATE ='").append(terminalDto.getResourceState()).append(" ')");
		}

		StringBuilder sqlDevice = new StringBuilder("");
		StringBuilder sqlOrg  = new StringBuilder("");
		// Object and org permissions are ORed as in the other SQL builders, here on alias r.
		if (iotSecSessionUser != null ) {
			if (iotSecSessionUser.getPrivObject() != null && iotSecSessionUser.getPrivObject().size() != 0) {
				String ids = "";
				for (String resId : iotSecSessionUser.getPrivObject()) {
					if (ids.equals("")) {
						ids = resId + "";
					} else {
						ids = ids +"," + resId;
					}
				}
				sqlDevice.append(" r.RESOURCE_ID  in ( ").append(ids).append(")");
			}
			if (iotSecSessionUser.getPrivOrg() != null && iotSecSessionUser.getPrivOrg().size() != 0) {
				String ids = "";
				for (String resId : iotSecSessionUser.getPrivOrg()) {
					if (ids.equals("")) {
						ids = resId + "";
					} else {
						ids = ids +"," + resId;
					}
				}
				sqlOrg.append("  r.ORG_ID  in ( ").append(ids).append(")");
			}
		}
		if (!sqlDevice.toString().equals("") && !sqlOrg.toString().equals("")) {
			sqlParam.append(" and (").append(sqlDevice).append(" or ").append(sqlOrg).append(")");
		}else if (!sqlDevice.toString().equals("")) {
			sqlParam.append(" and (").append(sqlDevice).append(")");
		}else if (!sqlOrg.toString().equals("")) {
			sqlParam.append(" and (").append(sqlOrg).append(")");
		}

		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();

		javax.persistence.Query query = entityManager.createNativeQuery(sqlStr);
		// The columns are mapped onto Terminal properties by alias, so the returned objects carry
		// only these five values.
		query.unwrap(SQLQuery.class).addScalar("resourceId", StandardBasicTypes.STRING)
				.addScalar("resourceName", StandardBasicTypes.STRING)
				.addScalar("resourceStateDisplay", StandardBasicTypes.STRING)
				.addScalar("mgmtStateDisplay", StandardBasicTypes.STRING)
				.addScalar("specName",StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(Terminal.class));
		List<Terminal> list = query.getResultList();

		return list;
	}

	@Override
	public TopologicDto findTerminalTopDtoViaSQL(String resourceId) {
		// Builds one topology node: ID, name, spec type text, state, and category ID and name.
		// Because of the inner joins, a terminal without spec, category or type rows yields null.
		CheckSqlInjection.checkObject(resourceId);
		StringBuilder sqlValue = new StringBuilder("select r.RESOURCE_ID id, r.resource_name name,rc.DISPLAY_VALUE type, r.RES_STATE state,rrsc.CATEGORY_NAME categoryName,rr.category_id categoryId  from res_terminal r \n" +
				"inner JOIN res_resource_spec rr on rr.SPEC_ID = r.SPEC_ID \n" +
				"inner join res_resource_spec_category rrsc on rr.CATEGORY_ID  = rrsc.CATEGORY_ID  \n" +
				"inner join rb_cha_spec_val rc on rc.CHA_SPEC_VAL_ID = rr.RES_SPEC_TYPE\n where RESOURCE_ID = '").append(resourceId).append("'");

		String sqlStr = sqlValue.toString();

		javax.persistence.Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class).addScalar("id", StandardBasicTypes.STRING)
				.addScalar("name", StandardBasicTypes.STRING)
				.addScalar("state", StandardBasicTypes.LONG)
				.addScalar("type", StandardBasicTypes.STRING)
				.addScalar("categoryId", StandardBasicTypes.STRING)
				.addScalar("categoryName", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(TopologicDto.class));
		List<TopologicDto> topologicDtos = query.getResultList();

		// Only the first row is returned.
		if (topologicDtos != null && topologicDtos.size() != 0) {
			return topologicDtos.get(0);
		}
		return null;
	}


	@Override
	public List<CountDto> countOnlineTerminal() {
		// Counts terminals whose RES_STATE equals the fixed value, one row per spec with the spec
		// ID in name, plus one total row named allOnline. The table is read from the aiot schema
		// by explicit name.
		StringBuilder sqlValue = new StringBuilder("select SPEC_ID name,count(1) countValue from  aiot.res_terminal t where t.RES_STATE  = '701008001'\n" +
				"group by t.SPEC_ID \n" +
				"\n" +
				"union \n" +
				"\n" +
				"select 'allOnline' name ,count(1) countValue from  aiot.res_terminal t where t.RES_STATE  = '701008001'");
		String sqlStr = sqlValue.toString();

		javax.persistence.Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class).addScalar("name", StandardBasicTypes.STRING)
				.addScalar("countValue", StandardBasicTypes.LONG)
				.setResultTransformer(Transformers.aliasToBean(CountDto.class));
		return query.getResultList();
	}

	@Override
	public void deleteBatchTerminal(List<String> ids) {
		terminalRepository.deleteBatch(ids);
	}

	@Override
	public int updateTerminalViaSQL(Terminal terminalOld) {
		return terminalRepository.updateTerminal(terminalOld);
	}
	@Override
	public String findResourceNameById(String resourceId){
		return terminalRepository.findResourceNameById(resourceId);
	}

	@Override
	public long countTerminal() {
		// Counts every terminal row through the repository, whatever its data status.
		return terminalRepository.count();
	}

	/**
	 * 保存设备属性值，并同步到所属资产
	 * @param: String terminalCharDtoStr
	 */
	@Override
	public void updateTerminalChar(String terminalCharDtoStr) {
		// Expects a JSON array whose elements are JSON strings of terminal characteristic data.
		// Each element becomes one DTO, and elements whose terminal is missing are skipped.
		JSONArray charJsonArr = JSONArray.parseArray(terminalCharDtoStr);
		List<TerminalCharDto> terminalCharDtoList = new ArrayList<>();
		if (charJsonArr != null && charJsonArr.size() != 0) {
			List<Terminal> terminalList = null;
			String resourceId = null;
			Terminal terminal = null;
			TerminalCharDto assetCharDto = null;
			for (int i = 0; i < charJsonArr.size(); i++) {
				TerminalCharDto terminalCharDto = processTerminalChar(charJsonArr.getString(i));
				if (terminalCharDto == null) {
					continue;
				}
				terminalCharDtoList.add(terminalCharDto);
				resourceId = terminalCharDto.getResourceId();
				// If the terminal has a parent through relation type "3", the same static, measure
				// and calculate targets are also recorded for the first such parent. Example: two
				// elements, one with such a parent, produce three DTOs.
				terminalList = terminalRelationService.findUpTerminalByRelTermianlIdAndRelType(resourceId,"3");
				if (terminalList == null || terminalList.size() == 0) {
					continue;
				}
				terminal = terminalList.get(0);
				assetCharDto = new TerminalCharDto();
				assetCharDto.setTaskInstanceId(terminalCharDto.getTaskInstanceId());
				assetCharDto.setResourceId(terminal.getResourceId());
				assetCharDto.setEventTime(terminalCharDto.getEventTime());
				assetCharDto.setStaticTarget(terminalCharDto.getStaticTarget());
				assetCharDto.setCalculateTarget(terminalCharDto.getCalculateTarget());
				assetCharDto.setMeasureTarget(terminalCharDto.getMeasureTarget());
				terminalCharDtoList.add(assetCharDto);
			}
		}
		// All DTOs are saved in one call, even when the list is empty.
		terminalDataPointService.saveTargetValue(terminalCharDtoList);
	}


	/**
	 * charSpecType: "1" 静态属性, "2" 测量属性, "3" 计算属性
	 */
	private TerminalCharDto processTerminalChar(String terminalCharDtoStr) {
		// resourceId must be non-empty, because findTerminalSimpleByResoureId throws on an empty
		// ID. A missing terminal returns null so the caller skips the element.
		JSONObject charJson = JSONObject.parseObject(terminalCharDtoStr);
		String resourceId = charJson.getString("resourceId");
		String eventTime = charJson.getString("eventTime");
		String charValueStr = charJson.getString("charValue");
		String taskInstanceId = charJson.getString("taskInstanceId");
		JSONObject charValueJson = JSONObject.parseObject(charValueStr);
		Terminal terminal = findTerminalSimpleByResoureId(resourceId);
		if (terminal == null) {
			return null;
		}
		CharacteristicSpecDto characteristicSpecDto = new CharacteristicSpecDto();
		characteristicSpecDto.setSpecId(terminal.getSpecId());
		// Known characteristics are those of the terminal's own spec plus those of every spec
		// related to it, so values for related specs' codes are also sorted into the buckets.
		List<CharacteristicSpecDto> characteristicSpecDtoList =resourceSpecModelService.findBusinessSpecCharacteristicUseList(characteristicSpecDto);

		List<ResourceSpecRelation> resourceSpecRelationList = resourceSpecRelationService.findResourceSpecRelations(terminal.getSpecId());
		if (resourceSpecRelationList != null) {
			for (ResourceSpecRelation resourceSpecRelation: resourceSpecRelationList) {
				characteristicSpecDto = new CharacteristicSpecDto();
				characteristicSpecDto.setSpecId(resourceSpecRelation.getResSpecId());
				characteristicSpecDtoList.addAll(resourceSpecModelService.findBusinessSpecCharacteristicUseList(characteristicSpecDto));
			}
		}
		JSONObject terminalChar_1 = new JSONObject();
		JSONObject terminalChar_2 = new JSONObject();
		JSONObject terminalChar_3 = new JSONObject();
		JSONObject charValue_1 = new JSONObject();
		JSONObject charValue_2 = new JSONObject();
		JSONObject charValue_3 = new JSONObject();
		TerminalCharDto terminalCharDto = new TerminalCharDto();
		terminalCharDto.setResourceId(resourceId);
		terminalCharDto.setTaskInstanceId(taskInstanceId);
		if (characteristicSpecDtoList != null) {
			for (CharacteristicSpecDto characteristicSpecDto1 : characteristicSpecDtoList) {
				// A characteristic without a type is treated as type "2", measured.
				if (characteristicSpecDto1.getCharSpecType() == null) {
					characteristicSpecDto1.setCharSpecType("2");
				}
				// Values are keyed by characteristic code and taken only when present. The
				// per-type marker object becomes non-empty once any characteristic of that type
				// exists, even if no value was sent for it.
				if (characteristicSpecDto1.getCharSpecType().equals("1")) {
					if (charValueJson.get(characteristicSpecDto1.getCharSpecCode()) != null) {
						charValue_1.put(characteristicSpecDto1.getCharSpecCode(), charValueJson.get(characteristicSpecDto1.getCharSpecCode()));
					}
					terminalChar_1.put("resourceId", resourceId);
					terminalChar_1.put("charSpecType", characteristicSpecDto1.getCharSpecType());
					terminalChar_1.put("charValue", charValue_1);
				}
				if (characteristicSpecDto1.getCharSpecType().equals("2")) {
					if (charValueJson.get(characteristicSpecDto1.getCharSpecCode()) != null) {
						charValue_2.put(characteristicSpecDto1.getCharSpecCode(), charValueJson.get(characteristicSpecDto1.getCharSpecCode()));
					}
					terminalChar_2.put("resourceId", resourceId);
					terminalChar_2.put("charSpecType", characteristicSpecDto1.getCharSpecType());
					terminalChar_2.put("charValue", charValue_2);
				}
				if (characteristicSpecDto1.getCharSpecType().equals("3")) {
					if (charValueJson.get(characteristicSpecDto1.getCharSpecCode()) != null) {
						charValue_3.put(characteristicSpecDto1.getCharSpecCode(), charValueJson.get(characteristicSpecDto1.getCharSpecCode()));
					}
					terminalChar_3.put("resourceId", resourceId);
					terminalChar_3.put("charSpecType", characteristicSpecDto1.getCharSpecType());
					terminalChar_3.put("charValue", charValue_3);
				}
			}
		}

		// Example: spec characteristics A of type 1, B untyped and C of type 3, with charValue
		// {"A":5,"B":7}, give static {"A":5}, measure {"B":7} and calculate {}. A type with no
		// characteristics leaves its target unset.
		if (terminalChar_1.size() != 0) {
			terminalCharDto.setStaticTarget(charValue_1.toJSONString());
		}
		if (terminalChar_2.size() != 0) {
			terminalCharDto.setMeasureTarget(charValue_2.toJSONString());
		}
		if (terminalChar_3.size() != 0) {
			terminalCharDto.setCalculateTarget(charValue_3.toJSONString());
		}
		// The event time is passed through as the incoming string, without parsing.
		terminalCharDto.setEventTime(eventTime);
		log.info("terminalCharDto:"+terminalCharDto.toJSONString());
		return terminalCharDto;
	}

}
