/*
 * Run-state codes for terminal rules: 701020001 for normal and 701020002 for paused.
 */
package com.ai.bss.terminal.constant;

public class TerminalRuleConsts {

    //运行态相关参数
    public static final Long TERMINAL_RULE_STATUS_NORMAL = 701020001L; //正常
    public static final Long TERMINAL_RULE_STATUS_PAUSE = 701020002L;  //暂停

}
