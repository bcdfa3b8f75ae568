/*
 * Offers create, read, update, delete and list operations for terminal positions under
 * /dmp/terminalPosition, each handler forwarding to TerminalPositionService. A BaseException from
 * the service is caught and returned as an error result with its message. Any other exception is
 * not caught here. Success results carry the found position or the list where the operation has
 * one.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.service.TerminalPositionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dmp/terminalPosition")
public class TerminalPositionController {
    @Autowired
    TerminalPositionService terminalPositionService;

    @DeleteMapping(value = "/deletePositionInfo")
    public ResponseResult deletePositionInfo(@RequestParam(required = false) Long positionId) {
        try {
            // positionId is optional, so a null id reaches the service unchanged.
            terminalPositionService.deleteTerminalPosition(positionId);
        } catch (BaseException e) {
            return  ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess();
    }

    @GetMapping(value = "/queryPositionInfo")
    public ResponseResult<TerminalPosition> queryPositionInfo(@RequestParam(required = false) Long positionId) {
        // This placeholder is replaced on success. It is never returned on failure, because the
        // catch block returns its own error result.
        TerminalPosition terminalPosition = new TerminalPosition();
        try {
            terminalPosition = terminalPositionService.findByPositionId(positionId);
        } catch (BaseException e) {
            return  ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(terminalPosition);
    }

    @PostMapping(value = "/modifyPositionInfo")
    public ResponseResult modifyPositionInfo(@RequestBody TerminalPosition terminalPosition) {
        try  {
            // The body is passed whole to the service. The handler returns no updated entity, only
            // success.
            terminalPositionService.updateByTerminalPosition(terminalPosition);
        } catch (BaseException e) {
            return  ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess();
    }

    @PostMapping(value = "/addPositionInfo")
    public ResponseResult addPositionInfo(@RequestBody TerminalPosition terminalPosition) {
        try {
            // Saves through the service's web-specific save method. Nothing from the saved record
            // is returned to the caller.
            terminalPositionService.saveTerminalPositionByWeb(terminalPosition);
        } catch (BaseException e) {
            return  ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess();
    }

    @PostMapping(value = "/queryPositionInfoList")
    public ResponseResult queryPositionInfoList(@RequestBody TerminalPositionDto terminalPositionDto) {
        // Starts null but is returned only after a successful query, so the success result holds
        // the service's list as given.
        List<TerminalPositionDto> terminalPositionDtoList = null;
        try {
             terminalPositionDtoList = terminalPositionService.queryPositionInfoList(terminalPositionDto);
        } catch (BaseException e) {
            return  ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(terminalPositionDtoList);
    }
}
