/*
 * Handles POST requests under /res/terminal for binding a SIM card number to a terminal: creating,
 * checking, deleting, updating and reading a binding through TerminalBindSimService. Bind, update
 * and lookup catch BaseException and return its message in an error response. Other exceptions,
 * and any exception from delete or the check, leave the handler uncaught. The check endpoint asks
 * separately whether the terminal and the card number are bound and maps the pair of answers to
 * one message.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalBindSimService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/res/terminal")
public class TerminalBindSimController {

    private static final Logger log = LoggerFactory.getLogger(TerminalBindSimController.class);

    @Autowired
    TerminalBindSimService terminalBindSimService;


    @ResponseBody
    @RequestMapping(value = "/bindingCardAndTerminal", method = RequestMethod.POST)
    public ResponseResult<Object> bindingCardAndTerminal(@RequestBody TerminalDto terminalDto) {
            try {
                terminalBindSimService.bindingCardAndTerminal(terminalDto);
            } catch (BaseException e) {
                return ResponseResult.error(e.getMessage());
            }
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/checkBindingTerminalOrCardNo", method = RequestMethod.POST)
    public ResponseResult checkBindingTerminalOrCardNo(@RequestBody TerminalDto terminalDto) {
        // Both checks run every time, even when the first already reports a binding, so the
        // combined case below can be detected.
        boolean isTerminalBinding = terminalBindSimService.checkBundingTerminal(terminalDto);
        boolean isCardNoBinding = terminalBindSimService.checkBundingCardNo(terminalDto);
        // The both-bound case must be tested first, or the single-binding branches would catch it;
        // a bound terminal with a free card number skips this branch and gets the terminal message
        // from the next one.
        if (isTerminalBinding && isCardNoBinding) {

            return ResponseResult.error("卡号和设备均已被绑定!");
        } else if (isTerminalBinding) {

            return ResponseResult.error("设备已被绑定，请重新输入！");
        } else if (isCardNoBinding) {

            return ResponseResult.error("卡号已被绑定，请重新输入！");
        }
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/deleteBindingCardAndTerminal", method = RequestMethod.POST)
    public ResponseResult deleteBindingCardAndTerminal(@RequestBody TerminalDto terminalDto) {
        // Only resourceId is taken from the body, and success is returned as soon as the service
        // call returns.
        terminalBindSimService.deleteBindingCardAndTerminal(terminalDto.getResourceId());
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/updateBindingCardAndTerminal", method = RequestMethod.POST)
    public ResponseResult updateBindingCardAndTerminal(@RequestBody TerminalDto terminalDto) {
            try {
                terminalBindSimService.updateBindingCardAndTerminal(terminalDto);
            } catch (BaseException e) {
                return ResponseResult.error(e.getMessage());
            }
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/findBindingCardAndTerminalByResourceId", method = RequestMethod.POST)
    public ResponseResult findBindingCardAndTerminalByResourceId(@RequestBody TerminalDto terminalDto) {
        try {
            Terminal terminal = terminalBindSimService.findBindingCardAndTerminalByResourceId(terminalDto);
            return ResponseResult.sucess(terminal);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }
}
