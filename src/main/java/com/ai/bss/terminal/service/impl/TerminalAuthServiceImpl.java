/*
 * Authenticates terminals against their stored records and resource specs, and tracks lock
 * attempts. Each authentication method validates the DTO, then finds the terminal by a different
 * key: resource id with secret, IMEI, product key with resource id, resource id alone, or serial
 * number. Most of them check the terminal against its spec, and on success they mark it activated
 * and online, set its valid date the first time, save it, and return the product key, resource id
 * and secret. Any failed check throws BaseException. lockTerminal and unlockTerminal share the
 * static TerminalConsts.resourceLockMap, which counts attempts per resource id.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.resource.spec.constant.ResourceConsts;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalAuthService;
import com.ai.bss.terminal.service.TerminalService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class TerminalAuthServiceImpl implements TerminalAuthService {

    private final static Logger log = LoggerFactory.getLogger(TerminalAuthServiceImpl.class);

    @Autowired
    TerminalRepository terminalRepository;
    @Autowired
    TerminalService terminalService;
    @Autowired
    ResourceSpecRepository resourceSpecRepository;
    @Autowired
    ResourceSpecService resourceSpecService;

   @Override
   @Transactional
   public Map findauthtypeByresourceId(TerminalDto terminalInfo){
       Map resultMap = new HashMap();

       // Any exception here is logged and reported as a nonexistent device id, including the
       // NullPointerException raised when the terminal or spec lookup returns null; the result
       // holds only the key authtype.
       try {
          Terminal terminal = terminalRepository.findByResourceId(terminalInfo.getResourceId());
          ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
          resultMap.put("authtype",resourceSpec.getAuthType());
          return resultMap;
       } catch (Exception e) {
           log.error("查询设备"+terminalInfo.getResourceId()+"错误", e);
           throw new BaseException(ExceptionMsgConsts.paramNotExist("设备Id"));
       }

   }

    @Override
    @Transactional
    public Map authenticationTerminalForDemo(TerminalDto terminalInfo) {
        Map resultMap = new HashMap();
        if(terminalInfo == null){
            throw new BaseException("10013", "参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getProductKey())){
            throw new BaseException("10013",ExceptionMsgConsts.paramNotNull("产品秘钥"));
        }
        if(StringUtils.isEmpty(terminalInfo.getResourceId())){
            throw new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备id"));
        }
        if(StringUtils.isEmpty(terminalInfo.getResourceSecret())){
            throw new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备秘钥"));
        }

        log.error("鉴权信息： resourceId:"+terminalInfo.getResourceId());
        // Matches id, secret and effective data status together, so a wrong secret and a
        // non-effective record both give null and end in the generic 21203 failure.
        Terminal terminal = terminalRepository.findByResourceIdAndResourceSecretAndDataStatus(terminalInfo.getResourceId(), terminalInfo.getResourceSecret(), TerminalConsts.DATA_STATUS_EFFECTIVE);
        if(terminal != null ){

            // The checks run in this order: disabled terminal (21104), then unpublished product
            // status "0" (20107), then product key mismatch (21203).
            if(TerminalConsts.RESOURCE_STATUS_DISABLE.equals(terminal.getMgmtState())){
                throw new BaseException("21104", "鉴权失败,设备以停用！");
            }

            ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
            if(resourceSpec != null){
                String productStatus = resourceSpec.getProductStatus();
                if("0".equals(productStatus)){
                    throw new BaseException("20107", "鉴权失败,产品未发布！");
                }
                // The supplied product key must equal the key of the terminal's own spec, which
                // ties the id and secret found above to that product.
                if(terminalInfo.getProductKey().equals(resourceSpec.getProductKey())){
                    terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_ACTIVATION);
                    terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_ONLIN);
                    // Set only when empty, so it keeps the date of the first successful
                    // authentication and later successes leave it unchanged.
                    if(terminal.getValidDate() == null ){
                        terminal.setValidDate(new Date());
                    }
                    terminalRepository.save(terminal);
                    // The returned map takes its values from the stored terminal and spec, not
                    // from the request.
                    resultMap.put("productKey",resourceSpec.getProductKey());
                    resultMap.put("resourceId",terminal.getResourceId());
                    resultMap.put("resourceSecret",terminal.getResourceSecret());
                    return resultMap;
                }else{
                    throw new BaseException("21203", "鉴权失败");
                }
            }else{
                throw new BaseException("21203", "鉴权失败");
            }
        }else{
            throw new BaseException("21203", "鉴权失败");
        }
    }

    @Override
    @Transactional
    public Map authenticationTerminalForLwm2m(TerminalDto terminalInfo) {
        Map resultMap = new HashMap();
        if(terminalInfo == null){
            throw new BaseException( "参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getImei())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("设备IMEI"));
        }
        Terminal terminal = null;
        // Any repository exception is reported as a nonexistent IMEI; a null result instead
        // reaches the generic failure below.
        try {
            terminal = terminalRepository.findByImei(terminalInfo.getImei());
        } catch (Exception e) {
            throw new BaseException(ExceptionMsgConsts.paramNotExist("设备IMEI"));
        }

        if(terminal != null ){
            ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
            if(resourceSpec != null){
                // Only terminals whose spec uses the LWM2M physical protocol pass; no product key
                // or secret is checked in this method.
                if(resourceSpec.getPhysicalProtocol().equals(ResourceConsts.PHYSICAL_PROTOCOL_LWM2M)){
                    terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_ACTIVATION);
                    terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_ONLIN);
                    if(terminal.getValidDate() == null ){
                        terminal.setValidDate(new Date());
                    }
                    terminalRepository.save(terminal);
                    resultMap.put("productKey",resourceSpec.getProductKey());
                    resultMap.put("resourceId",terminal.getResourceId());
                    resultMap.put("resourceSecret",terminal.getResourceSecret());
                    return resultMap;
                }else{
                    throw new BaseException("鉴权失败");
                }
            }else{
                throw new BaseException("鉴权失败");
            }
        }else{
            throw new BaseException("鉴权失败");
        }
    }


    @Override
    @Transactional
    public Map authenticationByproductkeyTerminal(TerminalDto terminalInfo) {
        Map resultMap = new HashMap();
        if(terminalInfo == null){
            throw new BaseException("参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getProductKey())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("产品key"));
        }
        if(StringUtils.isEmpty(terminalInfo.getResourceId())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("设备Id"));
        }

        Terminal terminal = null;
        ResourceSpec resourceSpec =null;
        try{
            // Takes the first spec with this product key; an empty list makes get(0) throw, and
            // that is reported as a nonexistent product key.
            resourceSpec = resourceSpecRepository.findByProductKey(terminalInfo.getProductKey()).get(0);
        } catch (Exception e){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("产品key"));
        }
        try{
            terminal = terminalRepository.findByResourceId(terminalInfo.getResourceId());
        } catch (Exception e){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("设备id"));
        }
        if(terminal != null){
            // Passes only when the terminal belongs to that spec, comparing the spec ids by long
            // value; no secret is checked here.
            if(resourceSpec != null && resourceSpec.getSpecId().longValue() == terminal.getSpecId().longValue()){
                terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_ACTIVATION);
                terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_ONLIN);
                if(terminal.getValidDate() == null ){
                    terminal.setValidDate(new Date());
                }
                terminalRepository.save(terminal);
                resultMap.put("productKey",resourceSpec.getProductKey());
                resultMap.put("resourceId",terminal.getResourceId());
                resultMap.put("resourceSecret",terminal.getResourceSecret());
                return resultMap;
            }else{
                throw new BaseException("鉴权失败");
            }
        }else{
            throw new BaseException("鉴权失败");
        }

    }

    @Override
    @Transactional
    public Map authenticationBydeviceidTerminal(TerminalDto terminalInfo) {
        Map resultMap = new HashMap();
        if(terminalInfo == null){
            throw new BaseException("参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getResourceId())){
            throw new BaseException( ExceptionMsgConsts.paramNotNull("设备ID"));
        }
        Terminal terminal = null;
        try {
            terminal = terminalRepository.findByResourceId(terminalInfo.getResourceId());
        } catch (Exception e) {
            throw new BaseException(ExceptionMsgConsts.paramNotExist("设备ID"));
        }
        if(terminal != null ){
            // Any terminal whose spec exists passes, since the request carries only the resource
            // id.
            ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
            if(resourceSpec != null){
                terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_ACTIVATION);
                terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_ONLIN);
                if(terminal.getValidDate() == null ){
                    terminal.setValidDate(new Date());
                }
                terminalRepository.save(terminal);
                resultMap.put("productKey",resourceSpec.getProductKey());
                resultMap.put("resourceId",terminal.getResourceId());
                resultMap.put("resourceSecret",terminal.getResourceSecret());
                return resultMap;
            }else{
                throw new BaseException("鉴权失败");
            }
        }else{
            throw new BaseException("鉴权失败");
        }
    }

    @Override
    @Transactional
    public Map authenticationTerminal(TerminalDto terminalInfo) {
        Map resultMap = new HashMap();
        if(terminalInfo == null){
            throw new BaseException("10013", "参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getTerminalSN())){
            throw new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备序列号"));
        }

        ResourceSpec resourceSpec =null;
        Terminal terminal = terminalService.findByTerminalSN(terminalInfo.getTerminalSN());

        // The spec is looked up by the request's device model and vendor code only when a terminal
        // with that serial number exists and has a resource id; that spec is never compared with
        // the terminal's own spec id.
        if(terminal != null && terminal.getResourceId() != null ){
            resourceSpec = resourceSpecRepository.findByDeviceModelAndVendorCode(terminalInfo.getDeviceModel(),terminalInfo.getVendorCode());
        }

        if(resourceSpec != null){
            // On success it returns a fixed token string, the same for every terminal, and it
            // changes no terminal state.
            resultMap.put("token","00000000000000000000000000000000");
            return resultMap;
        }else{
            throw new BaseException("21203", "鉴权失败");
        }
    }

    @Override
    @Transactional
    public void unlockTerminal(TerminalDto terminalDto) {
        if(terminalDto == null){
            throw new BaseException("参数不能为空！");
        }
        // At least one of resourceId or resourceIds must be non-empty; a single id wins when both
        // are given.
        if(StringUtils.isEmpty(terminalDto.getResourceId()) && StringUtils.isEmpty(terminalDto.getResourceIds())){
            throw new BaseException("参数不能为空！");
        }
        String resourceId = terminalDto.getResourceId();
        String resourceIds = terminalDto.getResourceIds();
        // A fresh Terminal carrying only the id and the offline state is passed to
        // updateTerminalResourceState.
        Terminal terminal = new Terminal();
        terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_OFFLINE);
        if(!StringUtils.isEmpty(resourceId)){
            terminal.setResourceId(resourceId);
            terminalService.updateTerminalResourceState(terminal);
            // Removing the entry resets the attempt count that lockTerminal keeps, so the next
            // lockTerminal call starts again at 1.
            TerminalConsts.resourceLockMap.remove(resourceId);
        } else if(!StringUtils.isEmpty(terminalDto.getResourceIds())) {
            // resourceIds is a comma-separated list; for example, "a,b" unlocks a and b. Entries
            // are not trimmed, so "a, b" passes " b" with its leading space.
            String[] resourceIdArr = resourceIds.split(",");
            for(int i=0;i<resourceIdArr.length;i++){
                terminal = new Terminal();
                terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_OFFLINE);
                terminal.setResourceId(resourceIdArr[i]);
                terminalService.updateTerminalResourceState(terminal);
                TerminalConsts.resourceLockMap.remove(resourceIdArr[i]);
            }
        }
    }

    @Override
    @Transactional
    public void lockTerminal(TerminalDto terminalDto) {
        String resourceId = terminalDto.getResourceId();
        // count attempts per resource; lock the terminal once the count exceeds 5
        if (TerminalConsts.resourceLockMap.get(resourceId) != null) {
            TerminalConsts.resourceLockMap.put(resourceId, TerminalConsts.resourceLockMap.get(resourceId) + 1);
        } else {
            TerminalConsts.resourceLockMap.put(resourceId, 1);
        }
        // The sixth call is the first to lock: five calls leave the terminal alone, and every call
        // after that sets the lock state again until unlockTerminal removes the count. The count
        // grows even when no terminal is found.
        if (TerminalConsts.resourceLockMap.get(resourceId) > 5) {
            Terminal terminal = terminalService.findTerminalSimpleByResoureId(resourceId);
            if (null != terminal) {
                terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_LOCK);
                terminalService.updateTerminalResourceState(terminal);
            }
        }
    }

}
