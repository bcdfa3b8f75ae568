/*
 * Stores and soft-deletes function records of terminals through FunctionRepository. Deletion never
 * removes rows: it sets each record's data status to TerminalConsts.DATA_STATUS_INVALID and saves
 * the record back. This is done either for a comma-separated list of function IDs or for every
 * record of one resource ID.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.core.annotations.EnableReplicating;
import com.ai.abc.exception.BaseException;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.model.Function;
import com.ai.bss.terminal.repository.FunctionRepository;
import com.ai.bss.terminal.service.TerminalFunctionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * @Description 设备功能属性表
 *
 */
@Service
public class TerminalFunctionServiceImpl implements TerminalFunctionService{
	
	@Autowired
	FunctionRepository functionRepository;

	@Override
	@Transactional
	public void saveFunction(Function function) {
		// A function needs both a resource ID and a function spec ID; a null function or an empty
		// value for either ID fails with code 10013 before any save.
		if(function==null||StringUtils.isEmpty(function.getResourceId())||StringUtils.isEmpty(function.getFunctionSpecId())){
			throw new BaseException("10013","参数为空！");
		}
		functionRepository.save(function);
	}

	@Override
	@Transactional
	public void deleteFunction(String functionIds) {
		if(StringUtils.isEmpty(functionIds)){
			throw new BaseException("10013","参数为空！");
		}
		// IDs arrive as one comma-separated string and empty pieces are skipped, so "3,,7" updates
		// records 3 and 7. An unknown ID is passed over, and a non-numeric piece makes
		// Long.valueOf throw NumberFormatException.
		String[] idArr = functionIds.split(",");
		Function function = null;
		for(int i=0;i<idArr.length;i++){
			if(!StringUtils.isEmpty(idArr[i])){ 
				function = functionRepository.findById(Long.valueOf(idArr[i])).orElse(null);
				if(function!=null && function.getFunctionId()!=null){
					function.setDataStatus(TerminalConsts.DATA_STATUS_INVALID);
					functionRepository.save(function);
				}
		 	}
		}
	}
	
	@Override
	public void deleteFunctionByResourceId(String resourceId) {
		// There is no empty check on resourceId here; all records the query returns are marked
		// invalid in memory and written back in one saveAll call.
		List<Function> fList = functionRepository.findByResourceId(resourceId);
		for(Function function:fList){
			function.setDataStatus(TerminalConsts.DATA_STATUS_INVALID);
		}
		functionRepository.saveAll(fList);
	}

	@Override
	@EnableReplicating
	public List<Function> findByResourceId(String resourceId) {
		if(StringUtils.isEmpty(resourceId)){
			throw new BaseException("10013","参数为空！");
		}
		return functionRepository.findByResourceId(resourceId);
	}

}
