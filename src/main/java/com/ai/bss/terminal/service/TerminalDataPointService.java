/*
 * Declares terminal data storage: a real-time point is saved and returned, while target values are
 * saved as a TerminalCharDto list and read back using one TerminalCharDto as the filter.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.dto.TerminalCharDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;

import java.util.List;

public interface TerminalDataPointService {
    /**
     * 保存实时数据
     * @param terminalDataPoint
     */
    TerminalDataPoint saveTerminalDataPoint(TerminalDataPoint terminalDataPoint);
    /**
     * 保存目标值
     * @param dto
     */
    void saveTargetValue(List<TerminalCharDto> dto);
    /**
     * 查询目标值
     * @param dto
     * 返回值:
     * List<TerminalCharDto>
     */
    List<TerminalCharDto> findTargetValue(TerminalCharDto dto);

}
