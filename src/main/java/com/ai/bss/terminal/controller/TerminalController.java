/*
 * Exposes terminal (device) management over HTTP under /dmp/terminal. Each handler turns a JSON
 * body or query parameters into a call on one of the injected services and wraps the outcome in
 * ResponseResult. Paged queries convert the client's 1-based page number into a 0-based PageInfo,
 * pass it to the service, and then report the total held by that PageInfo. Add, update, unlock,
 * delete and disable write an audit entry through LogInfoUtil with NORMAL or ERROR state, and they
 * turn exceptions into error results instead of letting them propagate. The combined
 * authentication endpoint picks a service method from the terminal's stored auth type and locks
 * the terminal when that path throws.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.annotations.EnableMethodBaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.service.IotApplicationTypeService;
import com.ai.bss.terminal.dto.Lwm2mTerminalInfoDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalSecretDto;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.model.Function;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalAuthService;
import com.ai.bss.terminal.service.TerminalFunctionService;
import com.ai.bss.terminal.service.TerminalLwm2mService;
import com.ai.bss.terminal.service.TerminalService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dmp/terminal")
public class TerminalController {

    /**
     * Receives stack traces for update, state change, unlock and delete failures, and only the
     * message for authentication failures; audit records go through logInfoUtil instead.
     */
    private static final Logger log = LoggerFactory.getLogger(TerminalController.class);
    /**
     * Page size used by all three paged queries when the request leaves pageSize out.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    @Autowired
    TerminalService terminalService;

    @Autowired
    TerminalLwm2mService terminalLwm2mService;

    /**
     * Serves unlock, lock and every authentication path below, including the fallback lock in
     * authenticationTerminal.
     */
    @Autowired
    TerminalAuthService terminalAuthService;

    @Autowired
    TerminalFunctionService terminalFunctionService;

    @Autowired
    IotApplicationTypeService iotApplicationTypeService;
    /**
     * Writes audit entries made of a LogInfoState, an operation label and the request payload,
     * which is logged even when it is null.
     */
    @Autowired
    private LogInfoUtil logInfoUtil;

    /**
     * 根据IMEI获取终端信息
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalByTerminalCha", method = RequestMethod.POST)
    public ResponseResult findTerminalByTerminalCha(@RequestBody RequestParams<TerminalDto> terminalDto) {

        // Only the IMEI is read from the business params, so those params must be present or the
        // next lines throw before any query runs.
        TerminalDto terminal = terminalDto.getBusinessParams();
        // The probe sent to the service is a fresh Terminal that carries only the IMEI; every
        // other field in the request is dropped.
        Terminal terminalObj = new Terminal();
        terminalObj.setImei(terminal.getImei());
        // Client page numbers are 1-based while PageInfo is 0-based, so a request for page 3
        // becomes index 2, and a missing value means index 0.
        int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
        int pageSize = terminalDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalDto.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // The same PageInfo is handed to the service and its total is read afterwards, so the
        // response can only be built after this call.
        List<Terminal> terminalList = terminalService.findTerminalByTerminalCha(terminalObj, null, page);
        // The first argument is the total taken from page, and the second is just the rows of the
        // requested page.
        return ResponseResult.sucess(page.getTotalNumber(), terminalList);
    }

    /**
     * 列表查询设备
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminal", method = RequestMethod.POST)
    public ResponseResult findTerminal(@RequestBody RequestParams<TerminalDto> terminalDto) {
        // Same conversion as above; for example, pageNumber 1 with no pageSize gives PageInfo(0,
        // 10).
        int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
        int pageSize = terminalDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalDto.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Unlike the IMEI lookup, the whole business DTO is passed as the filter, and the service
        // returns DTOs rather than entities.
        List<TerminalDto> terminalList = terminalService.findTerminalList(terminalDto.getBusinessParams(), page);
        return ResponseResult.sucess(page.getTotalNumber(), terminalList);
    }

    /**
     * 列表查询设备（不包括网关）
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findNoGatewayTerminalList", method = RequestMethod.POST)
    public ResponseResult findNoGatewayTerminalList(@RequestBody RequestParams<TerminalDto> terminalDto) {
        int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
        int pageSize = terminalDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalDto.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Differs from findTerminal only in the service method called; the paging and total
        // handling are identical.
        List<TerminalDto> terminalList = terminalService.findNoGatewayTerminalList(terminalDto.getBusinessParams(), page);
        return ResponseResult.sucess(page.getTotalNumber(), terminalList);
    }

    /**
     * 根据资源ID列表查询设备
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalByResoureIds", method = RequestMethod.POST)
    public ResponseResult findTerminalByResoureIds(@RequestBody TerminalDto terminalDto) {
        try {
            // A BaseException from the service becomes an error result carrying its message; other
            // exception types are not caught here.
            List<Terminal> terminalList = terminalService.findTerminalDtoByResoureIds(terminalDto.getResourceIds());
            return ResponseResult.sucess(terminalList);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }

    /**
     * 列表不分页设备条件查询
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalNotPage", method = RequestMethod.POST)
    public ResponseResult findTerminalNotPage(@RequestBody TerminalDto terminalDto) {
        // Passing null instead of a PageInfo asks the same list query for every matching row.
        List<TerminalDto> terminalList = terminalService.findTerminalList(terminalDto, null);
        // Without a PageInfo there is no total from the service, so the count is the list size, or
        // 0 when the service returns null.
        return ResponseResult.sucess(terminalList == null ? 0l : terminalList.size(), terminalList);
    }

    /**
     * 详情查询设备
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalByResoureId", method = RequestMethod.POST)
    public ResponseResult findTerminalByResoureId(@RequestBody TerminalDto terminalDto) {
        try {
            // Same error mapping as the id-list lookup: only a BaseException is turned into an
            // error result with its message.
            TerminalDto terminal = terminalService.findTerminalDtoByResoureId(terminalDto.getResourceId());
            return ResponseResult.sucess(terminal);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }

    /**
     * 详情查询产品
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findProductByResoureId", method = RequestMethod.POST)
    public ResponseResult findProductByResoureId(@RequestBody TerminalDto terminalDto) {

        try {
            // Looks up the product spec behind a device's resource id, with the same
            // BaseException-only mapping.
            ResourceSpecDto resourceSpecDto = terminalService.findProductByResoureId(terminalDto.getResourceId());
            return ResponseResult.sucess(resourceSpecDto);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }

    /**
     * 录入设备信息
     *
     * @param terminal
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/addTerminal", method = RequestMethod.POST)
    public ResponseResult addTerminal(@RequestBody(required = false) Terminal terminal) {
        // The catch clauses run from most to least specific. Every failure branch writes an ERROR
        // audit entry before it returns, and the NORMAL entry is written only after the try
        // completes without throwing.
        try {
            terminalService.addTerminal(terminal);
        } catch (BaseException e) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "录入设备信息", terminal);
            return ResponseResult.error(e.getMessage());
        } catch (DataIntegrityViolationException d) {
            // A constraint violation whose message names one of these four unique indexes is
            // answered with the fixed duplicate-binding message; any other integrity violation
            // gets the generic error.
            if (d.getMessage().contains("IDX_TERM_ID") || d.getMessage().contains("IDX_TERMINAL_MSISDN") || d.getMessage().contains("IDX_TERMINAL_ICCID") || d.getMessage().contains("IDX_TERMINAL_IMSI")) {
                logInfoUtil.insertLog(LogInfoState.ERROR, "录入设备信息", terminal);
                return ResponseResult.error("MSISDN号不能重复绑定");
            }
            logInfoUtil.insertLog(LogInfoState.ERROR, "录入设备信息", terminal);
            return ResponseResult.error();
        } catch (Exception e) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "录入设备信息", terminal);
            return ResponseResult.error();
        }
        // Reached only when addTerminal returned normally.
        logInfoUtil.insertLog(LogInfoState.NORMAL, "录入设备信息", terminal);
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/checkResourceName", method = RequestMethod.POST)
    public ResponseResult checkResourceName(@RequestBody(required = false) Terminal terminal) {
        // A true result is answered with the duplicate-name error, and false is answered with
        // plain success.
        boolean resourceNameIsRepeat = terminalService.checkResourceName(terminal);
        if (resourceNameIsRepeat) {
            return ResponseResult.error("设备名称重复！");
        }
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/test")
    public ResponseResult testServiceStatus() {
        // Liveness check that calls no service; the mapping names no HTTP method, so any method
        // reaches it.
        return ResponseResult.sucess("Server is Normal !");
    }

    /**
     * 录入设备信息
     *
     * @param terminalSN
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/addDevice")
    public ResponseResult addDevice(@RequestParam(required = false) String terminalSN, @RequestParam(required = false) Long specId) {
        // Builds a terminal from query parameters alone, with the serial number doubling as the
        // resource name. Both parameters are optional, so nulls are passed through to the service.
        Terminal terminal = new Terminal();
        terminal.setTerminalSN(terminalSN);
        terminal.setResourceName(terminalSN);
        terminal.setSpecId(specId);
        // Unlike addTerminal, there is no try/catch and no audit entry, so exceptions propagate to
        // Spring's own handling.
        terminalService.addTerminal(terminal);
        return ResponseResult.sucess();
    }

    /**
     * 修改设备信息
     *
     * @param terminal
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/updateTerminal", method = RequestMethod.POST)
    public ResponseResult updateTerminal(@RequestBody(required = false) Terminal terminal) {
        // Starts empty so that a normal service return with no message counts as success in the
        // check below.
        String errorMsg = "";
        try {
            // The service reports rule failures by returning a message rather than throwing; only
            // real exceptions reach the catch clauses.
            errorMsg = terminalService.updateTerminal(terminal);
        } catch (DataIntegrityViolationException d) {
            log.error("修改设备信息错误", d);
            logInfoUtil.insertLog(LogInfoState.ERROR, "修改设备信息", terminal);
            // Any integrity violation on update is answered with the duplicate-binding message,
            // without the index-name check used by addTerminal.
            return ResponseResult.error("MSISDN号不能重复绑定");
        } catch (Exception e) {
            log.error("修改设备信息错误", e);
            logInfoUtil.insertLog(LogInfoState.ERROR, "修改设备信息", terminal);
            return ResponseResult.error(e.getMessage());
        }

        // StringUtils.isEmpty treats both null and "" as success; any other text is returned to
        // the client as the error.
        if (StringUtils.isEmpty(errorMsg)) {
            logInfoUtil.insertLog(LogInfoState.NORMAL, "修改设备信息", terminal);
            return ResponseResult.sucess();
        } else {
            logInfoUtil.insertLog(LogInfoState.ERROR, "修改设备信息", terminal);
            return ResponseResult.error(errorMsg);
        }

    }

    /**
     * 修改设备资源状态
     *
     * @param terminal
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/updateTerminalResourceState", method = RequestMethod.POST)
    public TerminalEvent updateTerminalResourceState(@RequestBody(required = false) Terminal terminal) {
        // Returns the service's TerminalEvent directly instead of a ResponseResult, so on failure
        // the caller receives null, an empty body.
        TerminalEvent terminalEvent = null;
        try {
            terminalEvent = terminalService.updateTerminalResourceState(terminal);
        } catch (Exception e) {
            log.error("更新设备状态错误", e);
            logInfoUtil.insertLog(LogInfoState.ERROR, "更新设备状态", terminal);
            return null;
        }

        // The success audit entry is written only when the state update did not throw.
        logInfoUtil.insertLog(LogInfoState.NORMAL, "更新设备状态", terminal);

        return terminalEvent;
    }

    /**
     * 解锁终端
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/unlockTerminal", method = RequestMethod.POST)
    public ResponseResult unlockTerminal(@RequestBody(required = false) TerminalDto terminalDto) {
        try {
            // Failures are logged with a stack trace, audited, and then returned with the
            // exception's message.
            terminalAuthService.unlockTerminal(terminalDto);
        } catch (Exception e) {
            log.error("解锁设备错误", e);
            logInfoUtil.insertLog(LogInfoState.ERROR, "解锁设备", terminalDto);
            return ResponseResult.error(e.getMessage());
        }
        logInfoUtil.insertLog(LogInfoState.NORMAL, "解锁设备", terminalDto);
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/deleteTerminal", method = RequestMethod.POST)
    public ResponseResult deleteTerminal(@RequestBody(required = false) TerminalDto terminalDto) {

        try {
            // The NORMAL audit entry is written inside the try, after the delete, so a failed
            // delete never records success. BaseException messages reach the client; any other
            // exception yields the generic error.
            terminalService.deleteTerminal(terminalDto.getResourceId());
            logInfoUtil.insertLog(LogInfoState.NORMAL, "删除设备", terminalDto);
            return ResponseResult.sucess();
        } catch (BaseException e) {
            log.error("删除设备错误", e);
            logInfoUtil.insertLog(LogInfoState.ERROR, "删除设备", terminalDto);
            return ResponseResult.error(e.getMessage());
        } catch (Exception e) {
            log.error("删除设备错误", e);
            logInfoUtil.insertLog(LogInfoState.ERROR, "删除设备", terminalDto);
            return ResponseResult.error();
        }
    }

    /**
     * 根据设备编号删除设备
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/deleteTerminalByTerminalSN", method = RequestMethod.POST)
    public ResponseResult deleteTerminalByTerminalSN(@RequestBody(required = false) TerminalDto terminalDto) {
        // No error mapping and no audit entry; any exception propagates to Spring.
        terminalService.deleteTerminalByTerminalSN(terminalDto.getTerminalSN());
        return ResponseResult.sucess();
    }


    /**
     * 设备注册：终端设备加到平台
     *
     * @param terminalInfo {"deviceId":"","imei":"","productKey":"","deviceType":"","deviceName":"","mjor":"","secret":"", "spId":"","servId":"",
     *                     "accessType":"","serviceVersion":"","advanceParameter":"",
     *                     "manufactureId":"","deviceModel":"","serialNumber":""
     *                     }
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/registeredTerminal", method = RequestMethod.POST)
    public ResponseResult registeredTerminal(@RequestBody(required = false) TerminalDto terminalInfo) {
        // The service signals success with the exact string "0"; any other string is returned as
        // the error message.
        String msg = terminalService.registeredTerminal(terminalInfo);
        if (msg.equals("0")) {
            return ResponseResult.sucess();
        } else {
            return ResponseResult.error(msg);
        }
    }

    /**
     * 设备认证：按设备的认证类型选择认证方式，认证失败时锁定设备
     *
     * @param terminalInfo {
     *                     "key", "10001"
     *                     "claim", "<secret>",
     *                     "terminalSN": "SN0000000000000"
     *                     }
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/authenticationTerminal", method = RequestMethod.POST)
    public ResponseResult authenticationTerminal(@RequestBody(required = false) TerminalDto terminalInfo) {
        // Stays an empty map when the auth type matches none of the three cases, and that empty
        // map is then returned as success.
        Map resultMap = new HashMap<>();
        try {
            // Reads the auth type stored for this terminal. If it is null, switching on the String
            // throws NullPointerException, which the catch below handles like a failed
            // authentication.
            Map authMap = terminalAuthService.findauthtypeByresourceId(terminalInfo);
            String authtype = MapUtils.getString(authMap, "authtype");
            // Each code is compared as a plain string and selects exactly one service method;
            // there is no default branch.
            switch (authtype) {
                case "701016001":
                    //密钥认证
                    resultMap = terminalAuthService.authenticationTerminalForDemo(terminalInfo);
                    break;
                case "701016002":
                    //productkey认证
                    resultMap = terminalAuthService.authenticationByproductkeyTerminal(terminalInfo);
                    break;
                case "701016003":
                    //deviceid认证
                    resultMap = terminalAuthService.authenticationBydeviceidTerminal(terminalInfo);
                    break;
            }
        } catch (Exception e) {
            // Only the message is logged here, not the stack trace.
            log.error(e.getMessage());
            // Any failure during the lookup or the chosen authentication locks the terminal before
            // the error result is returned.
            terminalAuthService.lockTerminal(terminalInfo);
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(resultMap);
    }

    /**
     * lwm2m设备认证
     *
     * @param terminalInfo {
     *                     "terminal_id",1,
     *                     "productKey", "10001"
     *                     "productSecret", "<secret>",
     *                     "imei": "000000000000000",
     *                     "imsi":"",
     *                     "iccid":"",
     *                     "msisdn":"",
     *                     "manufactureId":
     *                     "deviceModel":
     *                     "mjor":
     *                     "accessType":
     *                     "serviceVersion"
     *                     "userName":
     *                     "passwordStr":
     *                     }
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/authenticationTerminalLwm2m", method = RequestMethod.POST)
    public ResponseResult authenticationTerminalLwm2m(@RequestBody(required = false) TerminalDto terminalInfo) {
        // Delegates directly: there is no try/catch and no locking, so a thrown exception leaves
        // the terminal's lock state untouched by this controller.
        Map resultMap = terminalAuthService.authenticationTerminalForLwm2m(terminalInfo);
        return ResponseResult.sucess(resultMap);
    }

    /**
     * productkey设备认证
     *
     * @param terminalInfo {
     *                     productkey
     *                     deviceId
     *                     deviceName
     *                     imei
     *                     imsi,
     *                     iccid,
     *                     msisdn
     *                     }
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/authenticationByproductkeyTerminal", method = RequestMethod.POST)
    public ResponseResult authenticationByproductkeyTerminal(@RequestBody(required = false) TerminalDto terminalInfo) {
        // Calls the same service method as the second case in authenticationTerminal, but a
        // failure here does not lock the terminal.
        Map resultMap = terminalAuthService.authenticationByproductkeyTerminal(terminalInfo);
        return ResponseResult.sucess(resultMap);
    }

    /**
     * deviceid设备认证
     *
     * @param terminalInfo {
     *                     productkey
     *                     deviceId
     *                     deviceName
     *                     imei
     *                     imsi,
     *                     iccid,
     *                     msisdn
     *                     }
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/authenticationBydeviceidTerminal", method = RequestMethod.POST)
    public ResponseResult authenticationBydeviceidTerminal(@RequestBody(required = false) TerminalDto terminalInfo) {
        // Calls the same service method as the third case in authenticationTerminal, again without
        // locking on failure.
        Map resultMap = terminalAuthService.authenticationBydeviceidTerminal(terminalInfo);
        return ResponseResult.sucess(resultMap);
    }

    /**
     * 设备停用
     *
     * @param terminalDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/disabledTerminal", method = RequestMethod.POST)
    public ResponseResult disabledTerminal(@RequestBody(required = false) TerminalDto terminalDto) {
        try {
            // Takes a list of resource ids, so several terminals can be disabled in one call, and
            // one audit entry covers the whole request.
            terminalService.disabledTerminal(terminalDto.getResourceIds());
        } catch (Exception e) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "设备停用", terminalDto);
            return ResponseResult.error(e.getMessage());
        }
        logInfoUtil.insertLog(LogInfoState.NORMAL, "设备停用", terminalDto);
        return ResponseResult.sucess();
    }

    /**
     * 功能配置
     *
     * @param function
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/saveTermianlFunction", method = RequestMethod.POST)
    public ResponseResult saveTerminalFunction(@RequestBody Function function) {

        // Saved without a try/catch or an audit entry; exceptions propagate to Spring.
        terminalFunctionService.saveFunction(function);
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/findFunctionByResourceId", method = RequestMethod.POST)
    public ResponseResult findFunctionByResourceId(@RequestBody TerminalDto terminalDto) {
        // Returns every function configured for the given resource id.
        List<Function> fList = terminalFunctionService.findByResourceId(terminalDto.getResourceId());
        return ResponseResult.sucess(fList);
    }

    @ResponseBody
    @RequestMapping(value = "/findBindingCardAndTerminalByResourceId", method = RequestMethod.POST)
    public ResponseResult findBindingCardAndTerminalByResourceId(@RequestBody TerminalDto terminalDto) {
        // Same lookup as findTerminalByResoureId, but here a BaseException is not converted into
        // an error result.
        TerminalDto terminal = terminalService.findTerminalDtoByResoureId(terminalDto.getResourceId());
        return ResponseResult.sucess(terminal);
    }

    @ResponseBody
    @RequestMapping(value = "/findResourceSecret", method = RequestMethod.POST)
    public ResponseResult findResourceSecret() {
        // Takes no input; whatever the service returns is wrapped as the response data.
        return ResponseResult.sucess(terminalService.findResourceSecret());
    }

    @ResponseBody
    @RequestMapping(value = "/findResourceStatusStatistics", method = RequestMethod.POST)
    public ResponseResult findResourceStatusStatistics(@RequestBody(required = false) TerminalDto terminalDto) {
        // The body is optional and passed through unchanged, so the service may receive null.
        return ResponseResult.sucess(terminalService.findResourceStatusStatistics(terminalDto));
    }

    @ResponseBody
    @RequestMapping(value = "/getSeq")
    public ResponseResult getSeq() {
        return ResponseResult.sucess(terminalService.getSeq());
    }

    @ResponseBody
    @RequestMapping(value = "/getSeqByKey")
    public ResponseResult getSeqByKey(@RequestParam String key) {
        // key is a required query parameter; without it Spring rejects the request before this
        // method runs.
        return ResponseResult.sucess(terminalService.getSeqByKey(key));
    }

    @ResponseBody
    @RequestMapping(value = "/setSql", method = RequestMethod.POST)
    public ResponseResult setSeq(@RequestParam String key, Long seq) {
        // key is required, while seq has no annotation, so Spring binds it from a request
        // parameter of the same name and leaves it null when it is absent.
        terminalService.setResourceIdSeqStartingValue(key, seq);
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/deleteIotApplicationType", method = RequestMethod.POST)
    public ResponseResult deleteIotApplicationType(@RequestBody(required = false) IotApplicationType iotApplicationType) {
        // Delegates to the terminal service without a check or an audit entry; the response is
        // plain success whenever no exception is thrown.
        terminalService.deleteIotApplicationType(iotApplicationType);

        return ResponseResult.sucess();
    }

    /**
     * LWM2M协议资源属性上报查询
     *
     * @param lwm2mTerminalInfoDto {
     * 			"imei":"000000000000000",
     * 			"appId":"app003",
     * 			"deviceList":[
     *                        {
     *                            "objectId":"3101",
     * 			                  "objectInstanceId":"0",
     * 			                  "objectShortName":"dspStrValue"
     *                           }
     *                      ],
     * 			"userName":"",
     * 			"userKey":""
     *        }
     * @return
     */
    @EnableMethodBaseException
    @ResponseBody
    @RequestMapping(value = "/findLwm2mTerminalOjbects", method = RequestMethod.POST)
    public ResponseResult findLwm2mTerminalOjbects(@RequestBody(required = false) Lwm2mTerminalInfoDto lwm2mTerminalInfoDto) {
        // The variable is reused, so the response carries the DTO returned by the service rather
        // than the one sent in.
        lwm2mTerminalInfoDto = terminalLwm2mService.findLwm2mTerminalOjbects(lwm2mTerminalInfoDto);
        return ResponseResult.sucess(lwm2mTerminalInfoDto);
    }

    @EnableMethodBaseException
    @ResponseBody
    @RequestMapping(value = "/findResourceSecretByUserAuth", method = RequestMethod.POST)
    public ResponseResult findResourceSecretByUserAuth(@RequestBody(required = false) TerminalSecretDto terminalSecretDto, HttpServletRequest httpServletRequest) {
        // A new, empty header map is passed to the service for each request.
        Map<String, String> headerMap = new HashMap<>();
        String resourceSecret = terminalService.findResourceSecretByUserAuth(terminalSecretDto, headerMap);
        // A fresh DTO is built so the response carries only the looked-up secret and none of the
        // fields sent in the request.
        terminalSecretDto = new TerminalSecretDto();
        terminalSecretDto.setResourceSecret(resourceSecret);
        return ResponseResult.sucess(terminalSecretDto);
    }

    @EnableMethodBaseException
    @ResponseBody
    @RequestMapping(value = "/countOnlineTerminal", method = RequestMethod.GET)
    public ResponseResult countOnlineTerminal() {
        return ResponseResult.sucess(terminalService.countOnlineTerminal());
    }

    @EnableMethodBaseException
    @ResponseBody
    @RequestMapping(value = "/updateTerminalChar", method = RequestMethod.POST)
    public ResponseResult updateTerminalChar(@RequestBody String terminalCharDtoStr) {
        // The body is taken as raw JSON text and handed to the service unparsed.
        terminalService.updateTerminalChar(terminalCharDtoStr);
        return ResponseResult.sucess();
    }

    @EnableMethodBaseException
    @ResponseBody
    @RequestMapping(value = "/updateTerminalCharObj", method = RequestMethod.POST)
    public ResponseResult updateTerminalCharObj(@RequestBody String terminalCharDtoStr) {
        // Parses a single object and wraps it in a one-element array so it can reuse
        // updateTerminalChar; for example, {"a":1} is sent on as [{"a":1}]. Malformed JSON makes
        // parseObject throw before the service is called.
        JSONObject jsonObject = JSONObject.parseObject(terminalCharDtoStr);
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(jsonObject);
        terminalService.updateTerminalChar(jsonArray.toJSONString());
        return ResponseResult.sucess();
    }

}
