/*
 * Tests the /dmp/terminal endpoints for characteristic values, device functions, state statistics
 * and application types. characteristic ties codes of a given type to a product, and
 * updateTerminalChar sorts submitted values into static, measured and calculated targets by that
 * type. The targets land in res_terminal_event_target for the device and for any related asset.
 * The remaining tests save and read functions, count devices by state, and delete application
 * types. count, jsonOf and failure pull numbers, raw JSON arrays and error messages out of the
 * calls.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** Characteristic values, functions, state statistics and application types: /dmp/terminal */
class TerminalCharFunctionStatisticsTest extends JobTest {

    private static final String URL = "/dmp/terminal/";

    @Test
    void updateTerminalCharStoresTheValuesByCharacteristicTypeAndCopiesThemToTheAsset() throws Exception {
        long specId = product("charp" + uid());
        // Types 2, 1 and 3; only the first two get values, so the calculated target stays empty.
        String temp = characteristic(specId, "2");
        String model = characteristic(specId, "1");
        characteristic(specId, "3");
        String id = device(specId, "char" + uid());
        String asset = device(specId, "asset" + uid());
        // The relation row names the asset as RESOURCE_ID and the device as REL_RESOURCE_ID with
        // type 3; the device's values are copied to that asset.
        jdbc.update("insert into res_terminal_rela (RESOURCE_ID, REL_RESOURCE_ID, TERMINAL_RELA_TYPE) values (?, ?, '3')", asset, id);
        String task = "task" + uid();
        // The unknown code belongs to no characteristic of the product and ends up in none of the
        // targets.
        Map<String, Object> values = map(temp, 21.5, model, "X1", "unknown" + uid(), 5);
        // The first entry names no existing device; the batch still answers 0 and the second entry
        // is stored.
        JSONObject answer = post(URL + "updateTerminalChar", List.of(map("resourceId", "none" + uid(), "charValue", values),
                map("resourceId", id, "taskInstanceId", task, "eventTime", "2026-01-02 03:04:05", "charValue", values)));
        assertEquals("0", answer.getString("resultCode"));

        // The device and its asset get the same row: measured values in MEASURE_TARGET, static
        // ones in STATIC_TARGET, {} in CALCULATE_TARGET, and the event time as sent.
        for (String resourceId : new String[] {id, asset}) {
            Map<String, Object> row = jdbc.queryForMap("select * from res_terminal_event_target where RESOURCE_ID = ? and TASK_INSTANCE_ID = ?", resourceId, task);
            assertEquals(JSON.parseObject("{\"" + temp + "\":21.5}"), JSON.parseObject((String) row.get("MEASURE_TARGET")));
            assertEquals(JSON.parseObject("{\"" + model + "\":\"X1\"}"), JSON.parseObject((String) row.get("STATIC_TARGET")));
            assertEquals("{}", row.get("CALCULATE_TARGET"));
            assertEquals("2026-01-02 03:04:05", row.get("EVENT_TIME"));
        }
        // findTargetValue answers a JSON array, so the raw body is parsed here.
        JSONObject target = JSONArray.parseArray(jsonOf("/dmp/terminalDataPoint/findTargetValue",
                map("resourceId", id, "taskInstanceId", task))).getJSONObject(0);
        assertEquals(21.5, JSON.parseObject(target.getString("measureTarget")).getDoubleValue(temp));
        assertEquals("X1", JSON.parseObject(target.getString("staticTarget")).getString(model));
    }

    @Test
    void updateTerminalCharObjStoresOneDevicesValues() throws Exception {
        long specId = product("charobjp" + uid());
        String temp = characteristic(specId, "2");
        String id = device(specId, "charobj" + uid());
        String task = "task" + uid();
        // Here charValue is a JSON string rather than a map.
        post(URL + "updateTerminalCharObj", map("resourceId", id, "taskInstanceId", task, "eventTime", "2026-01-02 03:04:05",
                "charValue", JSON.toJSONString(map(temp, 30))));
        String measure = jdbc.queryForObject("select MEASURE_TARGET from res_terminal_event_target where RESOURCE_ID = ? and TASK_INSTANCE_ID = ?",
                String.class, id, task);
        assertEquals(30, JSON.parseObject(measure).getIntValue(temp));
    }

    @Test
    void savedFunctionIsFoundByResourceId() throws Exception {
        String id = device(product("funcp" + uid()), "func" + uid());
        long functionSpecId = uid();
        assertEquals("0", post(URL + "saveTermianlFunction", map("resourceId", id, "functionSpecId", functionSpecId, "dataStatus", "1"))
                .getString("resultCode"));
        JSONArray functions = post(URL + "findFunctionByResourceId", map("resourceId", id)).getJSONArray("result");
        assertEquals(1, functions.size());
        assertEquals(functionSpecId, functions.getJSONObject(0).getLongValue("functionSpecId"));

        // Without functionSpecId the save fails with a message and adds nothing, so the count
        // stays 1.
        assertEquals("参数为空！", failure(URL + "saveTermianlFunction", map("resourceId", id)));
        assertEquals(1, jdbc.queryForObject("select count(*) from res_function where RESOURCE_ID = ?", Integer.class, id));
    }

    @Test
    void statisticsCountTheDevicesByStateAndTheOnlineOnesByProduct() throws Exception {
        long specId = product("statp" + uid());
        // The first device keeps the state it was created with; the other two get the online code,
        // so registered counts 3, online 2 and offline 1.
        for (int i = 0; i < 3; i++) {
            String id = device(specId, "stat" + uid());
            if (i > 0) {
                jdbc.update("update res_terminal set RES_STATE = 701008001 where RESOURCE_ID = ?", id);
            }
        }
        JSONArray states = post(URL + "findResourceStatusStatistics", map("specId", specId)).getJSONArray("result");
        assertEquals(3, states.size());
        assertEquals(3, count(states, "resStateCode", "registered", "stateCount"));
        assertEquals(2, count(states, "resStateCode", "online", "stateCount"));
        assertEquals(1, count(states, "resStateCode", "offline", "stateCount"));
        // A spec with no devices gives a null result.
        assertNull(post(URL + "findResourceStatusStatistics", map("specId", uid())).get("result"));

        // Online counts come per product, named by spec id, plus allOnline over all products,
        // which other tests' devices can raise.
        JSONArray online = get(URL + "countOnlineTerminal").getJSONArray("result");
        assertEquals(2, count(online, "name", String.valueOf(specId), "countValue"));
        assertTrue(count(online, "name", "allOnline", "countValue") >= 2);
    }

    @Test
    void deleteIotApplicationTypeRemovesOnlyATypeNoDeviceUses() throws Exception {
        long unused = applicationType();
        long used = applicationType();
        String id = device(product("appp" + uid()), "app" + uid());
        jdbc.update("update res_terminal set IOT_APP_TYPE_ID = ? where RESOURCE_ID = ?", used, id);

        // A type no device uses is deleted; a used type and an empty body are refused with their
        // own messages, and the used row stays.
        assertEquals("0", post(URL + "deleteIotApplicationType", map("id", unused)).getString("resultCode"));
        assertEquals("已在至少一台设备安装", failure(URL + "deleteIotApplicationType", map("id", used)));
        assertEquals("ID 必传", failure(URL + "deleteIotApplicationType", ""));
        assertEquals(0, jdbc.queryForObject("select count(*) from iot_application_type where ID = ?", Integer.class, unused));
        assertEquals(1, jdbc.queryForObject("select count(*) from iot_application_type where ID = ?", Integer.class, used));
    }

    /** a characteristic of the given type (1 static, 2 measured, 3 calculated) used by the product; answers its code */
    private String characteristic(long specId, String type) {
        long chaSpecId = uid();
        // The code equals the name, c followed by the id; the use row ties it to the product with
        // the given type.
        jdbc.update("insert into rb_cha_spec (CHA_SPEC_ID, CHA_SPEC_NAME, CHA_SPEC_CODE) values (?, ?, ?)", chaSpecId, "c" + chaSpecId, "c" + chaSpecId);
        jdbc.update("insert into res_spec_cha_use (SPEC_ID, CHAR_SPEC_ID, CHAR_SPEC_TYPE) values (?, ?, ?)", specId, chaSpecId, type);
        return "c" + chaSpecId;
    }

    private long applicationType() {
        String name = "type" + uid();
        // Names are unique, so the generated ID can be read back by name.
        jdbc.update("insert into iot_application_type (NAME) values (?)", name);
        return jdbc.queryForObject("select ID from iot_application_type where NAME = ?", Long.class, name);
    }

    private static long count(JSONArray rows, String key, String value, String countKey) {
        // Sums countKey over every row whose key equals value, so a missing row counts 0 and
        // repeated rows add up.
        return rows.stream().map(JSONObject.class::cast).filter(r -> value.equals(r.getString(key)))
                .mapToLong(r -> r.getLongValue(countKey)).sum();
    }

    private String jsonOf(String url, Object body) throws Exception {
        // Returns the raw body for endpoints answering a JSON array, which post's JSONObject
        // result cannot hold.
        return mvc.perform(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)))
                .andReturn().getResponse().getContentAsString();
    }

    /** the message of the exception the call ends in */
    private String failure(String url, Object body) {
        // The service's message sits on the cause of what post throws.
        Throwable thrown = assertThrows(Exception.class, () -> post(url, body));
        return thrown.getCause().getMessage();
    }
}
