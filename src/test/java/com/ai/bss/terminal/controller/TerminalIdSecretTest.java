/*
 * Exercises the id and secret endpoints under /dmp/terminal and the resourceIdSeq sequence that
 * hands out device ids. Tests read the sequence through getSeqByKey and move it forward with
 * setSql. They check that findResourceSecret allocates distinct ids and skips an id a device
 * already holds, and that findResourceSecretByUserAuth answers a device's secret or a parameter
 * error.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Device ids, secrets and the id sequence: /dmp/terminal */
class TerminalIdSecretTest extends JobTest {

    private static final String URL = "/dmp/terminal/";

    @Test
    void findResourceSecretGivesNewIdsAndSecrets() throws Exception {
        JSONObject first = post(URL + "findResourceSecret", "").getJSONObject("result");
        JSONObject second = post(URL + "findResourceSecret", "").getJSONObject("result");
        assertNotEquals(first.getString("resourceId"), second.getString("resourceId"));
        // Each secret must be exactly 32 lowercase hex characters.
        assertTrue(first.getString("resourceSecret").matches("[0-9a-f]{32}"));
        assertTrue(second.getString("resourceSecret").matches("[0-9a-f]{32}"));
        assertNotEquals(first.getString("resourceSecret"), second.getString("resourceSecret"));
    }

    @Test
    void setSqlSetsTheSequenceThatGetSeqContinuesAndGetSeqByKeyReads() throws Exception {
        // Jumping 100 past the current value keeps the target ahead of ids that other tests have
        // already drawn.
        long seq = currentSeq() + 100;
        assertEquals("0", post(URL + "setSql?key=resourceIdSeq&seq=" + seq, "").getString("resultCode"));
        long read = currentSeq();
        // The read may land somewhat above the set value, so any value from seq up to seq + 99 is
        // accepted.
        assertTrue(read >= seq && read < seq + 100, "read " + read + " after setting " + seq);
        assertTrue(Long.parseLong(get(URL + "getSeq").getString("result")) > seq);
    }

    @Test
    void findResourceSecretSkipsAnIdAlreadyTaken() throws Exception {
        long seq = currentSeq() + 100;
        post(URL + "setSql?key=resourceIdSeq&seq=" + seq, "");
        // The first id allocated after seq, seq + 1, is given to a device first, so the allocation
        // must move past it.
        String taken = String.valueOf(seq + 1);
        device(product("idp" + uid()), "taken" + uid(), "resourceId", taken);
        String id = post(URL + "findResourceSecret", "").getJSONObject("result").getString("resourceId");
        assertTrue(Long.parseLong(id) > seq + 1, id);
    }

    @Test
    void findResourceSecretByUserAuthAnswersTheDeviceSecret() throws Exception {
        JSONObject secret = post(URL + "findResourceSecret", "").getJSONObject("result");
        String id = device(product("authp" + uid()), "auth" + uid(),
                "resourceId", secret.getString("resourceId"), "resourceSecret", secret.getString("resourceSecret"));
        JSONObject answer = post(URL + "findResourceSecretByUserAuth", map("userName", "u", "passWord", "p", "resourceId", id));
        assertEquals(secret.getString("resourceSecret"), answer.getJSONObject("result").getString("resourceSecret"));

        // An unknown device answers an empty secret rather than an error.
        answer = post(URL + "findResourceSecretByUserAuth", map("userName", "u", "passWord", "p", "resourceId", "none" + uid()));
        assertEquals("", answer.getJSONObject("result").getString("resourceSecret"));
        // An empty userName, a missing passWord and an empty body each answer resultCode -1 with
        // the same message.
        for (Object body : new Object[] {map("userName", "", "passWord", "p", "resourceId", id),
                map("userName", "u", "resourceId", id), ""}) {
            answer = post(URL + "findResourceSecretByUserAuth", body);
            assertEquals("-1", answer.getString("resultCode"));
            assertEquals("参数不得为空!", answer.getString("resultMsg"));
        }
    }

    /**
     * Reads resourceIdSeq's current value through getSeqByKey and parses it as a long.
     */
    private long currentSeq() throws Exception {
        return Long.parseLong(get(URL + "getSeqByKey", "key", "resourceIdSeq").getString("result"));
    }
}
