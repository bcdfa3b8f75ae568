/*
 * Imports terminals and terminal-card bindings from uploaded comma-separated text files and
 * records each run as an import log with one detail entry per data row. Each public entry point
 * reads every line of the file as UTF-8 and hands the list to a synchronized save method. That
 * method saves an empty log to obtain its id, skips the first line as a header, then validates and
 * persists each row, writing a success or failure detail. It tallies outcomes in the shared
 * instance counters and finally re-saves the log with the counts and a status. If the file cannot
 * be read, a failed log is written and an exception is thrown before any row is processed.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.business.dto.adapter.card.request.CustomerIdAndCardIdReqDto;
import com.ai.bss.business.dto.adapter.card.response.QuerySubscriberStatusRespDto;
import com.ai.bss.business.importlog.model.ImportLog;
import com.ai.bss.business.importlog.model.ImportLogDetail;
import com.ai.bss.business.importlog.service.ImportLogDetailService;
import com.ai.bss.business.importlog.service.ImportLogService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.ResourceSecret;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.service.TerminalImportService;
import com.ai.bss.terminal.service.TerminalPositionService;
import com.ai.bss.terminal.service.TerminalService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class TerminalImportServiceImpl implements TerminalImportService {

    private static final Logger log = LoggerFactory.getLogger(TerminalImportServiceImpl.class);

    @Autowired
    private TerminalService terminalService;

    @Autowired
	private ImportLogService importLogService;
	@Autowired
	private ImportLogDetailService importLogDetailService;

    @Autowired
    private TerminalPositionService terminalPositionService;

    @Autowired
    private ResourceSpecService resourceSpecService;

    /**
     * Column positions in a split row; saveTerminalInfo reads columns 0 to 5 of its six-column
     * rows.
     */
    private static int index0 = 0;
    private static int index1 = 1;
    private static int index2 = 2;
    private static int index3 = 3;
    private static int index4 = 4;
    private static int index5 = 5;
    private static int index6 = 6;
    private static int index7 = 7;

    /**
     * Reason texts at or above this length are cut before they are stored in a detail entry.
     */
    private static int errMsgLength = 4000;//错误信息长度校验

	/**
	 * Per-run tallies held on the instance and shared by both import paths; each synchronized save
	 * method resets them at its start and copies them into the log at its end, so runs must not
	 * interleave.
	 */
	private long sucessCount = 0;
	private long failedCount = 0;
	/**
	 * 导入设备信息
	 */
	@Override
	public ImportLog importTerminalInfo(MultipartFile file) {

		//读取文件内容
		List<String> listTerminal = this.getFileData(file, "4");

		// Builds a type "4" log; the file's first line is treated as a header and not counted.
		return this.saveTerminalInfo(listTerminal, file.getOriginalFilename());
	}

	/**
	 * 导入设备与卡绑定关系
	 * @param file 文件
	 * @return ImportLog
	 */
	@Override
	public ImportLog importBindingCardAndTerminal(MultipartFile file) {
		//读取文件内容
		List<String> listTerminal = this.getFileData(file, "5");

		// Builds a type "5" log from rows whose resource id, customer id and card number sit in
		// columns 0, 2 and 3.
		return this.saveBindingCardAndTerminal(listTerminal, file.getOriginalFilename());
	}

	/**
	 * Records one binding row as a failure when no subscriber response is given or when no
	 * terminal with this resource id exists under the response's customer; otherwise re-saves the
	 * terminal and counts a success.
	 */
	private void saveTerminalForBuildCard(QuerySubscriberStatusRespDto querySubscriberStatusRespDto,String[] terminalInfo, String data, Long logId) {
		// The terminal lookup runs only when a response exists, because it needs that response's
		// customer id.
		Terminal terminal = querySubscriberStatusRespDto == null ? null
				: terminalService.findByResourceIdAndCustomerId(terminalInfo[0], querySubscriberStatusRespDto.getCustomerId());
		TerminalDto terminalDto = new TerminalDto();
		terminalDto.setResourceId(terminalInfo[0]);
		if (querySubscriberStatusRespDto == null) {
			generateImportDetailLog(logId, data, "1", "该EC客户下没有此卡", terminalInfo[0].toString());
			this.failedCount++;
		} else if (terminal == null) {
			generateImportDetailLog(logId, data, "1", "该用户下没有此设备", terminalInfo[0].toString());
			this.failedCount++;
		} else {
			terminal.setCustomerId(querySubscriberStatusRespDto.getCustomerId());
			terminalService.saveTerminal(terminal);
			// On success the terminal's resource id is stored as the detail remark.
			generateImportDetailLog(logId, data, "0", "", terminal.getResourceId().toString());
			this.sucessCount++;
		}
	}

	/**
	 * Synchronized on the service instance, so it cannot run at the same time as saveTerminalInfo;
	 * both methods reset and read the same counters.
	 */
	private synchronized ImportLog saveBindingCardAndTerminal(List<String> dataList, String fileName) {
		// The header line is excluded, so 11 lines give a total of 10, and an empty file gives 0
		// rather than -1.
		Long totalCount = Math.max(dataList.size() - 1L, 0L);
		sucessCount = 0;
		failedCount = 0;
		ImportLog importLog = new ImportLog();
		importLog.setName(fileName);
		importLog.setLogType("5");
		importLog.setTotalCount(totalCount);
		importLog.setSuccessCount(0L);
		importLog.setFailedCount(0L);
		importLog.setStatus("0");

		// Saving first gives the log an id, which every detail entry written below refers to.
		importLog = importLogService.saveImportLog(importLog);

		Long logId = importLog.getLogId();

		if (dataList != null && dataList.size() != 0) {

			List<Long> customerIds = null;
			CustomerIdAndCardIdReqDto customerIdAndCardIdReqDto = null;
			QuerySubscriberStatusRespDto querySubscriberStatusRespDto = null;
			String data = null;
			String[] terminalInfo = null;

			// Starts at 1 to skip the header line.
			for (int i = 1; i < dataList.size(); i++) {
				data = dataList.get(i);

				try {
					// A four-slot array leaves missing trailing columns null, which the checks
					// below treat as empty.
					terminalInfo = terminalInfoTrim(data, index4);
					if (terminalInfo[0] == null || StringUtils.isEmpty(terminalInfo[0].trim())) {
						generateImportDetailLog(logId, data, "1", "设备ID不能为空","");
						this.failedCount++;
						continue;
					}
					if (terminalInfo[2] == null || StringUtils.isEmpty(terminalInfo[2].trim())) {
						generateImportDetailLog(logId, data, "1", "EC客户ID不能为空","");
						this.failedCount++;
						continue;
					}
					if (terminalInfo[3] == null || StringUtils.isEmpty(terminalInfo[3].trim())) {
						generateImportDetailLog(logId, data, "1", "卡号不能为空","");
						this.failedCount++;
						continue;
					}
					customerIds = new ArrayList<>();
					customerIdAndCardIdReqDto = new CustomerIdAndCardIdReqDto();
					customerIdAndCardIdReqDto.setCustomerIdList(customerIds);
					customerIdAndCardIdReqDto.setCardNo(terminalInfo[index3]);
					saveTerminalForBuildCard(querySubscriberStatusRespDto, terminalInfo, data, logId);
				} catch (DataIntegrityViolationException d) {
					this.catchIdxException(d, logId, data);
				} catch (Exception ex) {
					log.error("saveCardInfo error: ", ex);
					String errMsg = ex.getMessage();
					// A 5000-character message is kept as its first 3998 characters.
					if (errMsg != null && errMsg.length() >= errMsgLength) {
						//message length larger than 4000, subString it as String var: errMsg
						errMsg = errMsg.substring(0, errMsgLength-2);
					}
					generateImportDetailLog(logId, data, "1",errMsg, "");
					this.failedCount++;
				}

			}
		}
		importLog.setLogId(logId);
		importLog.setName(fileName);
		importLog.setLogType("5");
		importLog.setTotalCount(totalCount);
		importLog.setSuccessCount(sucessCount);
		importLog.setFailedCount(failedCount);
		// Status "0" only when no row failed, otherwise "1", even if some rows succeeded.
		if(failedCount==0) {
			importLog.setStatus("0");
		}else {
			importLog.setStatus("1");
		}
		importLog = importLogService.saveImportLog(importLog);
		return importLog;
	}
    //key exception.check the message return to detail log
    private void catchIdxException(DataIntegrityViolationException d, Long logId, String data) {
        // Matches the constraint name inside the database message; each branch writes exactly one
        // failure detail and adds one to failedCount.
        if (d.getMessage().contains("IDX_TERMINAL_MSISDN")) {
            generateImportDetailLog(logId, data, "1",
                    "MSISDN号不能重复绑定", "");
            this.failedCount++;
        } else if (d.getMessage().contains("IDX_TERMINAL_ICCID")) {
            generateImportDetailLog(logId, data, "1",
                    "ICCID号不能重复绑定", "");
            this.failedCount++;
        } else if (d.getMessage().contains("IDX_TERMINAL_IMSI")) {
            generateImportDetailLog(logId, data, "1",
                    "IMSI号不能重复绑定", "");
            this.failedCount++;
        } else {
            generateImportDetailLog(logId, data, "1", d.getMessage(), "");
            this.failedCount++;
        }
    }

    /**
     * 去除空格
     * @param data
     * @param arrayLength
     * @return
     */
    private String[] terminalInfoTrim(String data, int arrayLength){
        // The result length is fixed by the caller, so a row with more fields than arrayLength
        // throws ArrayIndexOutOfBoundsException, which the callers catch and log as a failed row.
        String[] terminalInfo = new String[arrayLength];
        // String.split drops trailing empty fields, so for "dev1, 100 ,SN1,," with length 6 the
        // result is [dev1, 100, SN1, null, null, null].
        String[] temp = data.split(",");
        for(int j = 0;j<temp.length;j++){
            terminalInfo[j] = temp[j].trim();
        }
        return terminalInfo;
    }

    private void saveTerminalFromImport(String[] terminalInfo, String data, long logId, QuerySubscriberStatusRespDto querySubscriberStatusRespDto) {
        // The terminal's resource id and secret come from this pair; they are not taken from the
        // row.
        ResourceSecret resourceSecret = terminalService.findResourceSecret();
        Terminal terminal = new Terminal();
        terminal.setResourceId(resourceSecret.getResourceId());
        terminal.setResourceName(terminalInfo[index0].trim());
        // Column 1 has already passed the integer and existence checks in saveTerminalInfo before
        // this parse.
        terminal.setSpecId(Long.parseLong(terminalInfo[index1]));
        terminal.setCustomerId(TerminalConsts.custId);
        terminal.setTerminalSN(terminalInfo[index2]);
        terminal.setResourceSecret(resourceSecret.getResourceSecret());
        terminal.setRemarks(terminalInfo[index5]);
        terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_REGISTERED);
        terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_OFFLINE);
        terminal.setDataStatus(TerminalConsts.DATA_STATUS_EFFECTIVE);
        // Serial number uniqueness is checked before anything is written, so a rejected row leaves
        // no position or terminal behind.
        if (!terminalService.checkTerminalSN(terminal)) {
            generateImportDetailLog(logId, data, "1", ExceptionMsgConsts.duplicateParam("设备序列号"), "");
            this.failedCount++;
            return;
        }
        // A position is created when either coordinate is given; column 3 holds longitude and
        // column 4 latitude.
        if (!StringUtils.isEmpty(terminalInfo[3]) || !StringUtils.isEmpty(terminalInfo[4])) {

            TerminalPosition terminalPosition = new TerminalPosition();
            terminalPosition.setLatitude(terminalInfo[4]);
            terminalPosition.setLongitude(terminalInfo[3]);
            // The position is saved first so that its generated id can be stored on the terminal.
            terminalPosition = terminalPositionService.saveTerminalPosition(terminalPosition);
            terminal.setPositionId(terminalPosition.getPositionId());
        }
        terminalService.saveTerminal(terminal);
        generateImportDetailLog(logId, data, "0", "", "");
        this.sucessCount++;
    }

    /**
     * Six columns: name, spec id, serial number, longitude, latitude, remarks.
     */
    private static int terminalInfoArrayLength = 6;

    /**
     * 导入设备信息
     * @param dataList 数据集合
     * @param fileName 文件名
     * @return ImportLog
     */
    private synchronized ImportLog saveTerminalInfo(List<String> dataList, String fileName) {
        // Same header-excluding count as the binding import: 11 lines give a total of 10.
        Long totalCount = Math.max(dataList.size() - 1L, 0L);
        sucessCount = 0;
        failedCount = 0;
        ImportLog importLog = new ImportLog();
        importLog.setName(fileName);
        importLog.setLogType("4");
        importLog.setTotalCount(totalCount);
        importLog.setSuccessCount(0L);
        importLog.setFailedCount(0L);
        importLog.setStatus("0");

        importLog = importLogService.saveImportLog(importLog);

        Long logId = importLog.getLogId();

        String data = null;
        String[] terminalInfo = null;
        ResourceSpec resourceSpec = null;

        // Rows are checked in a fixed order, and the first failed check ends the row with a single
        // detail, so each row counts exactly once.
        if (dataList != null && !dataList.isEmpty()) {
            for (int i = 1; i < dataList.size(); i++) {
                data = dataList.get(i);

                try {
                    terminalInfo = terminalInfoTrim(data, terminalInfoArrayLength);
                    if (terminalInfo[index0] == null || StringUtils.isEmpty(terminalInfo[index0].trim())) {
                        generateImportDetailLog(logId, data, "1", "设备名称不能为空", "");
                        this.failedCount++;
                        continue;
                    }
                    if (terminalInfo[index1] == null || StringUtils.isEmpty(terminalInfo[index1].trim())) {
                        generateImportDetailLog(logId, data, "1", "产品ID不能为空", "");
                        this.failedCount++;
                        continue;
                    }
                    if (terminalInfo[index2] == null || StringUtils.isEmpty(terminalInfo[index2].trim())) {
                        generateImportDetailLog(logId, data, "1", "设备序列号不能为空", "");
                        this.failedCount++;
                        continue;
                    }
                    // The integer test comes after the empty checks, so a blank column 1 reports
                    // the empty message and not this one.
                    if (!CommonUtils.isInteger(terminalInfo[index1])) {
                        generateImportDetailLog(logId, data, "1", "设备ID格式错误", "");
                        this.failedCount++;
                        continue;
                    }

                    //检查产品ID是否存在
                    resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(Long.parseLong(terminalInfo[index1]));
                    // The spec must exist before a terminal can point to it by spec id.
                    if (resourceSpec == null) {
                        generateImportDetailLog(logId, data, "1", "产品ID不存在", "");
                        this.failedCount++;
                        continue;
                    }

                    // The success or duplicate outcome is recorded inside saveTerminalFromImport,
                    // so nothing more is counted here.
                    saveTerminalFromImport(terminalInfo, data, logId, null);

                } catch (DataIntegrityViolationException d) {
                    this.catchIdxException(d, logId, data);
                } catch (Exception ex) {
                    log.error("saveTerminalInfo error: ", ex);
                    String errMsg = ex.getMessage();
                    // Here the cut keeps 3999 characters, one more than the binding import keeps.
                    if (errMsg != null && errMsg.length() >= errMsgLength) {
                        errMsg = errMsg.substring(0, errMsgLength - 1);
                    }
                    generateImportDetailLog(logId, data, "1", errMsg, "");
                    this.failedCount++;
                }
            }

        }
        importLog.setName(fileName);
        importLog.setLogType("4");
        importLog.setTotalCount(totalCount);
        importLog.setSuccessCount(sucessCount);
        importLog.setFailedCount(failedCount);
        // Same status rule as the binding import: "0" only if failedCount is zero.
        if (failedCount == 0) {
            importLog.setStatus("0");
        } else {
            importLog.setStatus("1");
        }
        importLog = importLogService.saveImportLog(importLog);

        return importLog;
    }

    /**
     * 保存导入日志明细
     * @param logId 日志id
     * @param importData 导入数据
     * @param importResult 导入结果
     * @param failReason 失败原因
     * @param remarks 备注
     */
    private void generateImportDetailLog(Long logId, String importData, String importResult, String failReason, String remarks) {
        // Result "0" marks success and "1" failure throughout this class; the raw row text is
        // stored so the failing line can be seen.
        ImportLogDetail importLogDetail = new ImportLogDetail();
        importLogDetail.setLogId(logId);
        importLogDetail.setImportData(importData);
        importLogDetail.setImportResult(importResult);
        importLogDetail.setFailedReason(failReason);
        importLogDetail.setRemarks(remarks);
        importLogDetailService.saveImportLogDetail(importLogDetail);
    }

    /**
     * 读取文件数据
     *
     * @param file
     * @param logType
     * @return
     */
    private List<String> getFileData(MultipartFile file, String logType) {

        // Every line is kept, header included; the save methods skip index 0 themselves.
        List<String> dataList = new ArrayList<>();
        BufferedReader br = null;
        try {
            // 文件流操作
            try (InputStreamReader reader = new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8)) {
                br = new BufferedReader(reader);
                String line = "";
                while ((line = br.readLine()) != null) {
                    dataList.add(line);
                }
            }
        } catch (Exception e) {
            log.error("读取文件数据失败: ", e);

            // The failed log is written here because the caller never gets a list to build its own
            // log from.
            ImportLog importLog = new ImportLog();
            importLog.setName(file.getOriginalFilename());
            importLog.setLogType(logType);
            importLog.setTotalCount(0L);
            importLog.setSuccessCount(0L);
            importLog.setFailedCount(0L);
            importLog.setStatus("1");
            importLogService.saveImportLog(importLog);

            // Throwing stops the import, so saveTerminalInfo and saveBindingCardAndTerminal only
            // ever receive a fully read file.
            throw new BaseException("读取文件数据失败：", e.getMessage());
        } finally {
            try {
                // br stays null if opening the input stream failed, so the check avoids closing a
                // reader that was never made.
                if (null != br) {
                    br.close();
                    br = null;
                }
            } catch (IOException e) {
                log.error("close reader exception: ", e);
            }
        }
        return dataList;
    }

}
