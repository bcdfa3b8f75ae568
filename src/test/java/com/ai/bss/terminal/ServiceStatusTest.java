/*
 * Checks that the application context starts and that /dmp/terminal/test answers resultCode 0 with
 * its fixed status text.
 */
package com.ai.bss.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class ServiceStatusTest extends JobTest {

    @Test
    void startsAndAnswersTheStatusCheck() throws Exception {
        JSONObject answer = get("/dmp/terminal/test");
        assertEquals("0", answer.getString("resultCode"));
        assertEquals("Server is Normal !", answer.getString("result"));
    }
}
