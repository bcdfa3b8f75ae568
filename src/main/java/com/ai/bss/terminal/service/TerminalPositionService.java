package com.ai.bss.terminal.service;

import com.ai.abc.exception.BaseException;
import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.ai.bss.terminal.model.TerminalPosition;

import java.util.List;

/**
 * Every method declares the checked BaseException, so callers must catch it or rethrow it.
 * Position ids are Long and event ids are String. saveTerminalEventPosition links one position to
 * one event.
 */
public interface TerminalPositionService {

    /**
     * 保存和对应的业务关系
     * @param positionId
     * @param eventId
     * @throws BaseException 
     */
    void saveTerminalEventPosition(Long positionId, String eventId) throws BaseException;

    /**
     * 保存终端设备位置信息.
     * @return
     * @throws BaseException 
     */
    TerminalPosition saveTerminalPosition(TerminalPosition position) throws BaseException;

    /**
     * 删除终端设备位置信息.
     * @throws BaseException 
     */
    void deleteTerminalPosition(Long positionID) throws BaseException;

    /**
     * 查看终端设备位置信息.
     * @return
     * @throws BaseException 
     */
    TerminalPosition findByPositionId(Long positionID) throws BaseException;

    /**
     * 更新终端的位置信息
     * @param position
     * @throws BaseException 
     */
    void updateByTerminalPosition(TerminalPosition position) throws BaseException;

    /**
     * 在前端更新终端地址信息时,若终端已存在则更新,若终端在数据库中不存在,则新增后更新
     * @param terminalPosition
     * @throws BaseException 
     */
    void saveTerminalPositionByWeb(TerminalPosition terminalPosition) throws BaseException;

    /**
     * 通过categoryCode和事件类型查询相关事件信息
     * @param positionDto
     * @return List<TerminalPositionDto>
     * @throws BaseException 
     */
    List<TerminalPositionDto> queryPositionInfoList(TerminalPositionDto positionDto) throws BaseException;
    
}
