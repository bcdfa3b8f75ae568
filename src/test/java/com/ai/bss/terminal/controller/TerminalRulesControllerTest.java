package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TerminalRulesControllerTest extends JobTest {

    private static final String URL = "/dmp/terminalRules/";

    private long n;
    private long messageSpecId;
    private String device;
    private String target;

    /** a device, a target device and a message spec of their product */
    @BeforeEach
    void setUp() throws Exception {
        n = uid();
        long product = product("rp" + n);
        device = device(product, "rd" + n);
        target = device(product, "rt" + n);
        messageSpecId = uid();
        jdbc.update("insert into cb_spec (SPEC_ID, SPEC_NAME, CREATE_DATE) values (?, ?, now())", messageSpecId, "rm" + n);
        jdbc.update("insert into cb_message_spec (SPEC_ID, MESSAGE_TOPIC, RESOURCE_SPEC_ID) values (?, ?, ?)", messageSpecId, "topic/" + n, product);
    }

    private JSONObject add(String name, String script) throws Exception {
        return post(URL + "addTerminalRulesDto", map("resourceId", device, "messageSpecId", messageSpecId, "messageTopic", "topic/" + n,
                "targetResourceId", target, "terminalRuleName", name, "ruleContent", script, "remarks", "note" + n));
    }

    /** adds two rules and answers their ids in order */
    private List<Long> addTwo() throws Exception {
        assertEquals("0", add("r1" + n, "return a < 1 && b;").getString("resultCode"));
        assertEquals("0", add("r2" + n, "return 2;").getString("resultCode"));
        return ids();
    }

    private List<Long> ids() {
        return jdbc.queryForList("select TERMINAL_RULE_ID from res_terminal_rules where RESOURCE_ID = ? order by TERMINAL_RULE_ID", Long.class, device);
    }

    private JSONObject list(Object businessParams, int pageSize) throws Exception {
        return post(URL + "findTerminalRulesList", page(1, pageSize, businessParams));
    }

    @Test
    void addTerminalRulesDtoStoresNormalRulesWithTheirXml() throws Exception {
        List<Long> ids = addTwo();
        assertEquals(2, ids.size());
        Map<String, Object> row = jdbc.queryForMap("select * from res_terminal_rules where TERMINAL_RULE_ID = ?", ids.get(0));
        assertEquals(701020001L, ((Number) row.get("RULE_STATUS")).longValue());
        assertEquals("r1" + n, row.get("TERMINAL_RULE_NAME"));
        assertEquals(target, row.get("TARGET_RESOURCE_ID"));
        assertEquals(messageSpecId, ((Number) row.get("MESSAGE_SPEC_ID")).longValue());
        assertTrue(((String) row.get("RULE_ENTITY_XML")).contains("<script><![CDATA[return a < 1 && b;]]></script>"));
        assertEquals("0", add("r3" + n, "return m[k[0]]>1;").getString("resultCode"));
        String xml = jdbc.queryForObject("select RULE_ENTITY_XML from res_terminal_rules where TERMINAL_RULE_NAME = ?", String.class, "r3" + n);
        assertEquals("return m[k[0]]>1;", DocumentHelper.parseText(xml).getRootElement().element("rule").elementText("script"));
    }

    @Test
    void addTerminalRulesDtoRefusesAMissingOrUnknownDeviceAndTakesNoTarget() throws Exception {
        assertEquals("参数为空！", post(URL + "addTerminalRulesDto", map("resourceId", "", "terminalRuleName", "x" + n)).getString("resultMsg"));
        assertEquals("设备不存在", post(URL + "addTerminalRulesDto", map("resourceId", "-" + n)).getString("resultMsg"));
        assertEquals(List.of(), ids());

        assertEquals("0", post(URL + "addTerminalRulesDto", map("resourceId", device, "messageSpecId", messageSpecId,
                "terminalRuleName", "r0" + n, "ruleContent", "return 0;")).getString("resultCode"));
        JSONObject found = post(URL + "findTerminalRulesByTerminalRuleId", map("terminalRuleId", ids().get(0))).getJSONObject("result");
        assertEquals("r0" + n, found.getString("terminalRuleName"));
        assertNull(found.getString("targetResourceId"));
    }

    @Test
    void findTerminalRulesListAnswersNamesTopicStatusAndTotal() throws Exception {
        addTwo();
        JSONObject answer = list(map("resourceId", device), 10);
        assertEquals(2L, answer.getLongValue("total"));
        JSONArray rows = answer.getJSONArray("result");
        assertEquals(2, rows.size());
        for (int i = 0; i < 2; i++) {
            JSONObject row = rows.getJSONObject(i);
            assertEquals("rd" + n, row.getString("resourceName"));
            assertEquals("rp" + n, row.getString("resourceSpecName"));
            assertEquals("topic/" + n, row.getString("messageTopic"));
            assertEquals("rm" + n, row.getString("messageSpecName"));
            assertEquals("rt" + n, row.getString("targetResourceName"));
            assertEquals("正常", row.getString("ruleStatusDisplay"));
        }
        answer = list(map("resourceIdOrNa", "rd" + n, "terminalRuleName", "r2" + n), 10);
        assertEquals(1L, answer.getLongValue("total"));
        assertEquals("r2" + n, answer.getJSONArray("result").getJSONObject(0).getString("terminalRuleName"));
        answer = list(map("messageSpecId", messageSpecId), 1);
        assertEquals(2L, answer.getLongValue("total"));
        assertEquals(1, answer.getJSONArray("result").size());
    }

    @Test
    void findTerminalRulesByResoureIdAnswersTheDevicesRules() throws Exception {
        List<Long> ids = addTwo();
        JSONArray rules = post(URL + "findTerminalRulesByResoureId", map("resourceId", device)).getJSONArray("result");
        assertEquals(ids, List.of(rules.getJSONObject(0).getLong("terminalRuleId"), rules.getJSONObject(1).getLong("terminalRuleId")));
        assertEquals("参数为空！", post(URL + "findTerminalRulesByResoureId", map()).getString("resultMsg"));
    }

    @Test
    void findTerminalRulesByTerminalRuleIdAnswersTheRule() throws Exception {
        List<Long> ids = addTwo();
        JSONObject found = post(URL + "findTerminalRulesByTerminalRuleId", map("terminalRuleId", ids.get(1))).getJSONObject("result");
        assertEquals("r2" + n, found.getString("terminalRuleName"));
        assertEquals("rd" + n, found.getString("resourceName"));
        assertEquals("rt" + n, found.getString("targetResourceName"));
        assertEquals("topic/" + n, found.getString("messageTopic"));
        assertEquals("正常", found.getString("ruleStatusDisplay"));
        assertEquals("return 2;", found.getString("ruleContent"));
    }

    @Test
    void updateTerminalRuleAndItsStateAreReadBack() throws Exception {
        List<Long> ids = addTwo();
        assertEquals("0", post(URL + "updateTerminalRule", map("terminalRuleId", ids.get(0), "terminalRuleName", "new" + n,
                "ruleContent", "return 3;")).getString("resultCode"));
        assertEquals("0", post(URL + "updateTerminalRuleState", map("terminalRuleId", ids.get(1), "ruleStatus", 701020002L)).getString("resultCode"));
        JSONObject first = post(URL + "findTerminalRulesByTerminalRuleId", map("terminalRuleId", ids.get(0))).getJSONObject("result");
        assertEquals("new" + n, first.getString("terminalRuleName"));
        assertEquals("return 3;", first.getString("ruleContent"));
        assertTrue(jdbc.queryForObject("select RULE_ENTITY_XML from res_terminal_rules where TERMINAL_RULE_ID = ?", String.class, ids.get(0))
                .contains("<![CDATA[return 3;]]>"));
        assertEquals("正常", first.getString("ruleStatusDisplay"));
        JSONObject second = post(URL + "findTerminalRulesByTerminalRuleId", map("terminalRuleId", ids.get(1))).getJSONObject("result");
        assertEquals("暂停", second.getString("ruleStatusDisplay"));
        assertEquals(701020002L, jdbc.queryForObject("select RULE_STATUS from res_terminal_rules where TERMINAL_RULE_ID = ?", Long.class, ids.get(1)));
    }

    @Test
    void queryResourceHaveRulesAnswersTheNormalRulesXml() throws Exception {
        List<Long> ids = addTwo();
        post(URL + "updateTerminalRuleState", map("terminalRuleId", ids.get(1), "ruleStatus", 701020002L));
        JSONArray rules = post(URL + "queryResourceHaveRules", map("resourceId", device)).getJSONArray("result");
        assertEquals(1, rules.size());
        assertEquals(device, rules.getJSONObject(0).getString("resourceId"));
        assertTrue(rules.getJSONObject(0).getString("ruleContent").contains("<![CDATA[return a < 1 && b;]]>"));
    }

    @Test
    void deleteTerminalRulesByIdsEmptiesTheList() throws Exception {
        List<Long> ids = addTwo();
        assertEquals("0", post(URL + "deleteTerminalRules", map("terminalRuleIds", ids.get(0) + "," + ids.get(1))).getString("resultCode"));
        assertEquals(List.of(), ids());
        JSONObject answer = list(map("resourceId", device), 10);
        assertEquals(0L, answer.getLongValue("total"));
        assertEquals(0, answer.getJSONArray("result").size());
        assertEquals("参数为空！", post(URL + "deleteTerminalRules", map()).getString("resultMsg"));
    }
}
