/*
 * Builds CSV downloads of terminal data and writes them to the HTTP response. Each export method
 * checks the request's customer ID list, fetches terminals through TerminalService, turns each
 * terminal into one comma-joined row, and hands a fixed title line plus the rows to
 * ExportCsvUtils.exportFile together with a file name. When the query returns null, nothing is
 * written, and a failed write is only logged, so the caller gets no exception either way.
 * downloadTemplate sends just a title line for the import template.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.util.CheckParamsUtils;
import com.ai.bss.infrastructure.util.DateUtils;
import com.ai.bss.infrastructure.util.ExportCsvUtils;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.software.service.IotApplicationTypeService;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalExportService;
import com.ai.bss.terminal.service.TerminalPositionService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.utils.CharacterValueMapUtil;
import com.ai.bss.terminal.utils.ResourceSpecMapUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalExportServiceImpl implements TerminalExportService {

	private static final Logger log = LoggerFactory.getLogger(TerminalExportServiceImpl.class);
	
	@Autowired
	TerminalService terminalService;
	
	@Autowired
	TerminalRepository terminalRepository;
	
	@Autowired
	ResourceSpecRepository resourceSpecRepository;
	
	@Autowired
	ResourceSpecService resourceSpecService;
	
	@Autowired
	TerminalPositionService terminalPositionService;
	
	@Autowired
	IotApplicationTypeService iotApplicationTypeService;
	
	@Autowired
	TerminalEventService terminalEventService;

	/**
	 * Maps a state code to its CharacteristicSpecValue; downloadTerminalDetails reads the display
	 * text from it for the lifecycle and status columns.
	 */
	@Autowired
	CharacterValueMapUtil characterValueUtil;
	
	@Autowired
	ResourceSpecMapUtil resourceSpecMapUtil;
	

	@Override
	public void downloadTerminalAllInfo(TerminalDto terminalDto, HttpServletResponse response){
		// Both the DTO and its customer ID list go through CheckParamsUtils before the query runs.
		CheckParamsUtils.isEmpty(terminalDto, "参数");
		Long[] customerIdList = terminalDto.getCustomerIdList();
		CheckParamsUtils.isEmpty(customerIdList, "customerIdList");
		// Rows here come from findTerminalViaSQL, and the state columns use the display values
		// already on each Terminal rather than a lookup.
		List<Terminal> terminalList = terminalService.findTerminalViaSQL(terminalDto);
		List<String> csvList = new ArrayList<String>();
		if (null != terminalList) {
			for (Terminal terminal : terminalList) {
				// Free-text fields pass through StringEscapeUtils.escapeCsv, which quotes a value
				// holding a comma, quote or line break and doubles inner quotes, so a name such as
				// a,b becomes "a,b" and stays in one column; a null resource name is first
				// replaced by an empty string.
				StringBuffer lineData = new StringBuffer()
						.append(terminal.getResourceId() == null?"":terminal.getResourceId()).append(",")
						.append(StringEscapeUtils.escapeCsv(terminal.getResourceName() == null?"":terminal.getResourceName())).append(",")
				         .append(StringEscapeUtils.escapeCsv(terminal.getSpecName())).append(",")
				         .append(terminal.getMgmtStateDisplay()).append(",")
				         .append(terminal.getResourceStateDisplay()).append(",");
				csvList.add(lineData.toString());
			}

			// The title order must match the append order above, column for column.
			String sTitle = "设备ID,设备名称,所属产品,生命周期,设备状态";
			String fileName = "设备生命周期管理导出结果_" + DateUtils.getCurFullDateString() + ".csv";
			// exportFile reports success as a boolean; a false result is only logged, not thrown.
			if (!ExportCsvUtils.exportFile(fileName, sTitle, csvList, 1000000, response)) {
				log.error("生成csv文件失败");
			}
		}
	}

	@Override
	public void downloadTerminalDetails(TerminalDto terminalDto, HttpServletResponse response) {
		// Unlike downloadTerminalAllInfo, the checks here are inline and throw BaseException with
		// code 10013 for a null DTO or a null or empty customer ID list.
		if(null==terminalDto){
			throw new BaseException("10013","terminalDto 必传");
		}
		Long[] customerIdList = terminalDto.getCustomerIdList();
		if(null==customerIdList || customerIdList.length==0){
			throw new BaseException("10013","customerIdList 请至少填写一个");
		}
		List<Terminal> terminalDtoList = terminalService.findTerminal(terminalDto);
		List<String> csvList = new ArrayList<String>();
		if (null != terminalDtoList) {
			for (Terminal terminalInfo : terminalDtoList) {
				// Both state codes are resolved per row through characterValueUtil; the returned
				// value's display text, or an empty string when it has none, fills the lifecycle
				// and status columns.
				CharacteristicSpecValue mgmtValue= characterValueUtil.get(terminalInfo.getMgmtState());
				CharacteristicSpecValue resValue= characterValueUtil.get(terminalInfo.getResourceState());
				// Column order is ID, name, customer, MSISDN, product, lifecycle, status and valid
				// date, matching sTitle below; name, customer and product are CSV-escaped, while
				// MSISDN and the date are appended as they are.
				StringBuffer lineData = new StringBuffer()
						.append(terminalInfo.getResourceId()).append(",")
						.append(StringEscapeUtils.escapeCsv(terminalInfo.getResourceName()==null?"":terminalInfo.getResourceName())).append(",")
						.append(StringEscapeUtils.escapeCsv(terminalInfo.getCustomerName()==null?"":terminalInfo.getCustomerName())).append(",")
						.append(terminalInfo.getMsisdn()==null?"":terminalInfo.getMsisdn()).append(",")
						.append(StringEscapeUtils.escapeCsv(terminalInfo.getSpecName()==null?"":terminalInfo.getSpecName())).append(",")
						.append(mgmtValue.getDisplayValue()==null?"":mgmtValue.getDisplayValue()).append(",")
						.append(resValue.getDisplayValue()==null?"":resValue.getDisplayValue()).append(",")
						.append(terminalInfo.getValidDate()==null?"":terminalInfo.getValidDate()).append(",");
				csvList.add(lineData.toString());
			}

			String sTitle = "设备ID,设备名称,所属EC客户,MSISDN,所属产品,设备生命周期,设备状态,激活时间";
			String fileName = "设备综合信息查询导出结果_" + DateUtils.getCurFullDateString() + ".csv";
			if (!ExportCsvUtils.exportFile(fileName, sTitle, csvList, 1000000, response)) {
				log.error("生成csv文件失败");
			}
		}
	}

	@Override
	public void downloadBindingCardAndTerminalAllInfo(TerminalDto terminalInfo, HttpServletResponse response) {
		if(null==terminalInfo){
			throw new BaseException("10013","terminalDto 必传");
		}
		Long[] customerIdList = terminalInfo.getCustomerIdList();
		// Only a null customer ID list is rejected here; an empty array passes on to
		// findBindingCard.
		if(null==customerIdList){
			throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("客户ID"));
		}
		// Rows come from findBindingCard and put the customer name first, followed by the device
		// ID and name, the card identifiers ICCID, MSISDN and IMSI, and the create date.
		List<Terminal> terminalList = terminalService.findBindingCard(terminalInfo);
		List<String> csvList = new ArrayList<String>();
		if (null != terminalList) {
			for (Terminal terminal : terminalList) {
				StringBuffer lineData = new StringBuffer()
						.append(StringEscapeUtils.escapeCsv(terminal.getCustomerName() == null?"":terminal.getCustomerName())).append(",")
						.append(terminal.getResourceId()).append(",")
						.append(StringEscapeUtils.escapeCsv(terminal.getResourceName() == null?"":terminal.getResourceName())).append(",")
						.append(terminal.getIccid() == null?"":terminal.getIccid()).append(",")
						.append(terminal.getMsisdn() == null?"":terminal.getMsisdn()).append(",")
						.append(terminal.getImsi() == null?"":terminal.getImsi()).append(",")
						.append(terminal.getCreateDate() == null?"":terminal.getCreateDate()).append(",");
				csvList.add(lineData.toString());
			}

			String sTitle = "EC客户名称,设备ID,设备名称,ICCID,MSISDN,IMSI,创建时间";
			String fileName = "卡设备关联管理导出结果_" + DateUtils.getCurFullDateString() + ".csv";
			if (!ExportCsvUtils.exportFile(fileName, sTitle, csvList, 1000000, response)) {
				log.error("生成csv文件失败");
			}
		}
		
    }

	@Override
	public void downloadTemplate(HttpServletResponse response) {
		String title = "设备名称(必填),产品ID(必填),设备序列号(必填),经度,纬度,备注";
		String fileName = "设备导入模板.csv";
		// No rows are passed, only the title line of the import columns, the first three of them
		// marked as required.
		if (!ExportCsvUtils.exportFile(fileName, title, null, 1000000, response)) {
			log.error("生成csv文件失败");
		}
	}

}
