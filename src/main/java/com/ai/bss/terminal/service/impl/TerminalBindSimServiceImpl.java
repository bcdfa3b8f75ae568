/*
 * Manages the link between a terminal, found by resource ID, and a SIM card identified by ICCID,
 * IMSI and MSISDN. Binding and updating first require all four values, then reject the request if
 * any terminal with a different resource ID already holds any one of the three card values.
 * Binding also refuses a terminal that already carries a card value, while updating overwrites it.
 * Unbinding clears the three card fields, and every change is written back through
 * TerminalRepository.save.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalBindSimService;
import com.ai.bss.terminal.service.TerminalService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class TerminalBindSimServiceImpl implements TerminalBindSimService {

	private static final Logger log = LoggerFactory.getLogger(TerminalBindSimServiceImpl.class);
	
	@Autowired
	TerminalRepository terminalRepository;
	
	@Autowired
	TerminalService terminalService;

	@Override
	public boolean checkBundingTerminal(TerminalDto terminalInfo) {
		Terminal terminal=null;
		if (terminalInfo !=null && !StringUtils.isEmpty(terminalInfo.getResourceId())) {
			terminal=terminalService.findTerminalByResoureId(terminalInfo.getResourceId());
			if (terminal !=null) {
				if (!StringUtils.isEmpty(terminal.getIccid())) {
					return true;
				}
				if (!StringUtils.isEmpty(terminal.getImsi())) {
					return true;
				}
				if (!StringUtils.isEmpty(terminal.getMsisdn())) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean checkBundingCardNo(TerminalDto terminalInfo){
		Terminal terminal=null;
		if (terminalInfo !=null && !StringUtils.isEmpty(terminalInfo.getIccid()) && !StringUtils.isEmpty(terminalInfo.getImsi()) && !StringUtils.isEmpty(terminalInfo.getBingdMsisdn())) {
			terminal=terminalRepository.findByIccidOrImsiOrMsisdn(terminalInfo.getIccid(),terminalInfo.getImsi(),terminalInfo.getBingdMsisdn()).stream().findFirst().orElse(null);		
			}
		if (terminal !=null) {
			return true;
		}
		return false;
	}
	
	@Override
	@Transactional
	public void bindingCardAndTerminal(TerminalDto terminalInfo){
		if(terminalInfo==null){
			throw new BaseException("参数为空！");
		}
		if(StringUtils.isEmpty(terminalInfo.getResourceId())){
			throw new BaseException(ExceptionMsgConsts.paramNotNull("设备ID"));
		}
		// hasText also rejects whitespace-only card values, which would become empty after the
		// trims below.
		if(!StringUtils.hasText(terminalInfo.getIccid())){
			throw new BaseException(ExceptionMsgConsts.paramNotNull("iccid"));
		}
		if(!StringUtils.hasText(terminalInfo.getImsi())){
			throw new BaseException(ExceptionMsgConsts.paramNotNull("imsi"));
		}
		if(!StringUtils.hasText(terminalInfo.getBingdMsisdn())){
			throw new BaseException(ExceptionMsgConsts.paramNotNull("msisdn"));
		}
        //查询资源ID是否存在资源库
		Terminal terminal=terminalService.findTerminalByResoureId(terminalInfo.getResourceId());
		if(terminal==null){
			throw new BaseException("设备不存在");
		}
        //根据查询卡号，判断该卡是否存在绑定过其他设备
		for(Terminal findTerminal:terminalRepository.findByIccidOrImsiOrMsisdn(terminalInfo.getIccid(), terminalInfo.getImsi(), terminalInfo.getBingdMsisdn())){
			// A match on the requested terminal itself is tolerated. A match on another resource
			// ID rejects the bind, even if only one of the three values matches, e.g. the same
			// IMSI with a different ICCID.
			if(!findTerminal.getResourceId().equals(terminalInfo.getResourceId())){
				throw new BaseException("该卡号已绑定其他设备");
			}
		}
        //判断设备是否已有iccid、imsi、msisdn其中一个
		if(checkBundingTerminal(terminalInfo)){
			throw new BaseException("设备已经绑定了其他卡号");
		}
		// The card values are stored with surrounding whitespace removed.
		terminal.setIccid(terminalInfo.getIccid().trim());
		terminal.setImsi(terminalInfo.getImsi().trim());
		terminal.setMsisdn(terminalInfo.getBingdMsisdn().trim());
		terminalRepository.save(terminal);
		
	}

	@Override
	public void deleteBindingCardAndTerminal(String resourceId) {
	
		Terminal terminal=null;
		if(StringUtils.isEmpty(resourceId)){
			throw new BaseException("设备ID为空");
		}
		terminal=terminalService.findTerminalByResoureId(resourceId);
		terminal.setIccid(null);
		terminal.setImsi(null);
		terminal.setMsisdn(null);
		terminalRepository.save(terminal);
	}
	
	@Override
	@Transactional
	public void updateBindingCardAndTerminal(TerminalDto terminalInfo){
		if(terminalInfo==null){
			throw new BaseException("参数为空！");
		}
		if(StringUtils.isEmpty(terminalInfo.getResourceId())){
			throw new BaseException(ExceptionMsgConsts.paramNotNull("设备ID"));
		}
		if(!StringUtils.hasText(terminalInfo.getIccid())){
			throw new BaseException(ExceptionMsgConsts.paramNotNull("iccid"));
		}
		if(!StringUtils.hasText(terminalInfo.getImsi())){
			throw new BaseException(ExceptionMsgConsts.paramNotNull("imsi"));
		}
		if(!StringUtils.hasText(terminalInfo.getBingdMsisdn())){
			throw new BaseException(ExceptionMsgConsts.paramNotNull("msisdn"));
		}
		for (Terminal findTerminal : terminalRepository.findByIccidOrImsiOrMsisdn(terminalInfo.getIccid(), terminalInfo.getImsi(), terminalInfo.getBingdMsisdn())) {
			if (!findTerminal.getResourceId().equals(terminalInfo.getResourceId())) {
				throw new BaseException("该卡已被其他设备绑定");
			}
		}
        //查询资源ID对应的设备
		Terminal terminal=terminalRepository.findByResourceId(terminalInfo.getResourceId());
		if(terminal==null){
			throw new BaseException("设备不存在");
		}
		terminal.setIccid(terminalInfo.getIccid());
		terminal.setImsi(terminalInfo.getImsi());
		terminal.setMsisdn(terminalInfo.getBingdMsisdn());
		terminalRepository.save(terminal);
	}
					

	@Override
	public Terminal findBindingCardAndTerminalByResourceId(TerminalDto terminalDto) {
		if(terminalDto==null){
			throw new BaseException("参数为空！");
		}
		if(StringUtils.isEmpty(terminalDto.getResourceId())){
			throw new BaseException(ExceptionMsgConsts.paramNotNull("设备ID"));
		}
		Terminal terminal=terminalService.findTerminalByResoureId(terminalDto.getResourceId());
		return terminal;
	}

	
}
