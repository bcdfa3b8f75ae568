/*
 * Drives the device event endpoints over HTTP and checks the rows they leave in
 * res_terminal_event. Each test seeds a product, a message spec tying a topic to that product, and
 * one or more devices, then saves events. Where order matters, the test rewrites each event's
 * EVENT_TIME so the queries have fixed times to sort and filter on. The query checks run against
 * both endpoint prefixes, which read the one table. Other tests cover refusal of unknown devices,
 * the extra event copied to a master device, and the events a state change stores.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Device events: upload, the event store and its queries, state-change events. */
class TerminalEventJobsTest extends JobTest {

    /**
     * The tests loop over these prefixes, expecting the same save and query results from each.
     */
    private static final String[] PREFIXES = {"/dmp/terminalEvent", "/dmp/terminalEventInfluxDb"};

    /**
     * Inserts a cb_spec row and a cb_message_spec row under one fresh id, linking the topic to the
     * product. The spec name gets the id appended, so repeated calls for one topic stay distinct.
     * The returned id is what saved events must report as eventSpecId.
     */
    private long messageSpec(long productId, String topic) {
        long specId = uid();
        jdbc.update("insert into cb_spec (SPEC_ID, SPEC_NAME, CREATE_DATE) values (?, ?, now())", specId, topic + specId);
        jdbc.update("insert into cb_message_spec (SPEC_ID, MESSAGE_TOPIC, RESOURCE_SPEC_ID) values (?, ?, ?)", specId, topic, productId);
        return specId;
    }

    /**
     * Saves an uploadData event through the plain save endpoint and answers the saved event, whose
     * eventId the other helpers use.
     */
    private JSONObject event(String resourceId, String detail) throws Exception {
        return post("/dmp/terminalEvent/saveTerminalEvent", map("resourceId", resourceId, "messageTopic", "uploadData", "detailInfo", detail));
    }

    /**
     * Overwrites the stored time so ordering does not depend on how fast the saves ran; the string
     * must be in Timestamp.valueOf form, yyyy-mm-dd hh:mm:ss.
     */
    private void at(JSONObject event, String time) {
        jdbc.update("update res_terminal_event set EVENT_TIME = ? where EVENT_ID = ?", Timestamp.valueOf(time), event.getLong("eventId"));
    }

    private int events(String resourceId) {
        return jdbc.queryForObject("select count(*) from res_terminal_event where RESOURCE_ID = ?", Integer.class, resourceId);
    }

    /**
     * Concatenates detailInfo in list order, so a result of e3 then e2 reads as e3e2 and one
     * assertion checks both content and order.
     */
    private static String details(JSONArray list) {
        StringBuilder details = new StringBuilder();
        list.forEach(e -> details.append(((JSONObject) e).getString("detailInfo")));
        return details.toString();
    }

    @Test
    void savesEventsAndAnswersThemNewestFirstInPagesWindowsDetailAndLatest() throws Exception {
        long product = product("event product");
        long spec = messageSpec(product, "uploadData");
        String first = device(product, "event device 1");
        String second = device(product, "event device 2");
        // Events e1, e2 and e3 get times 10:01, 10:02 and 10:03, so newest-first order is e3, e2,
        // e1.
        for (int i = 1; i <= 3; i++) {
            JSONObject saved = event(first, "e" + i);
            assertEquals(String.valueOf(spec), saved.getString("eventSpecId"));
            assertEquals("event device 1", saved.getString("resourceName"));
            assertEquals(String.valueOf(product), saved.getString("resourceSpecId"));
            at(saved, "2020-03-01 10:0" + i + ":00");
        }
        // The second device's only event is earlier than all of the first device's, so the
        // latest-record query must pick per device rather than overall.
        at(event(second, "f1"), "2020-03-01 09:00:00");
        assertEquals(3, jdbc.queryForObject("select count(*) from res_terminal_event where RESOURCE_ID = ? and EVENT_SPEC_ID = ?",
                Integer.class, first, String.valueOf(spec)));

        Map<String, Object> byDevice = map("resourceId", first);
        // A window whose start and end are both 10:03 matches only e3, which shows both bounds are
        // inclusive.
        Map<String, Object> lastOnly = map("resourceId", first, "startTime", "2020-03-01 10:03:00", "endTime", "2020-03-01 10:03:00");
        for (String prefix : PREFIXES) {
            // Page 1 of size 2 answers the two newest of the three events, while total still
            // counts all three.
            JSONObject page = post(prefix + "/findTerminalEventESInResourceIds", page(1, 2, byDevice));
            assertEquals(3L, page.getLong("total"));
            assertEquals("e3e2", details(page.getJSONArray("result")));
            JSONObject window = post(prefix + "/findTerminalEventESInResourceIds", page(1, 10, lastOnly));
            assertEquals(1L, window.getLong("total"));
            assertEquals("e3", details(window.getJSONArray("result")));
            JSONObject detail = post(prefix + "/findTerminalEventESDetail", byDevice);
            assertEquals("e3", detail.getJSONObject("result").getString("detailInfo"));
            // The ids are joined with a comma, and one latest event comes back per device: e3 for
            // the first and f1 for the second.
            JSONObject latest = post(prefix + "/findTerminalEventESInResourceIdsLatestRecord", map("resourceIds", first + "," + second));
            assertEquals("e3f1", details(latest.getJSONArray("result")));
        }
        // The second page of size 2 holds only the oldest event, e1.
        JSONObject influx = post("/dmp/terminalEventInfluxDb/findTerminalEventES", page(2, 2, byDevice));
        assertEquals(3L, influx.getLong("total"));
        assertEquals("e1", details(influx.getJSONArray("result")));
        // This endpoint puts its rows under list rather than result.
        JSONObject compared = post("/dmp/terminalEvent/findTerminalEventES", page(1, 10, lastOnly));
        assertEquals(1L, compared.getLong("total"));
        assertEquals("e3", details(compared.getJSONArray("list")));
    }

    @Test
    void storesEventsThroughTheEventStoreEndpoints() throws Exception {
        long product = product("event store product");
        long spec = messageSpec(product, "uploadData");
        String device = device(product, "event store device");
        for (String prefix : PREFIXES) {
            JSONObject saved = post(prefix + "/saveTerminalEventES", map("resourceId", device, "messageTopic", "uploadData", "detailInfo", prefix));
            assertEquals(String.valueOf(spec), saved.getString("eventSpecId"));
            assertEquals(prefix, jdbc.queryForObject("select DETAIL_INFO from res_terminal_event where EVENT_ID = ?", String.class,
                    saved.getLong("eventId")));
        }
        // One event per prefix, both stored in the same table.
        assertEquals(2, events(device));
    }

    @Test
    void refusesEventsOfAnUnknownDeviceAndStoresNothing() {
        // A random id for which no device row was created.
        String unknown = "nodevice" + uid();
        for (String url : new String[] {"/dmp/terminalEvent/saveTerminalEvent", "/dmp/terminalEventInfluxDb/saveTerminalEventES"}) {
            // The endpoint's failure reaches the test as an exception whose cause carries the
            // server's message.
            Exception refused = assertThrows(Exception.class, () -> post(url, map("resourceId", unknown, "messageTopic", "uploadData")));
            assertEquals("设备不存在！", refused.getCause().getMessage());
        }
        // Nothing was written for the refused device.
        assertEquals(0, events(unknown));
    }

    @Test
    void recordsTheEventAgainForTheMasterDeviceOfItsBusinessSpec() throws Exception {
        long product = product("member product");
        long spec = messageSpec(product, "uploadData");
        long gatewayProduct = product("master product");
        String topic = "uploadBiz" + uid();
        long masterSpec = messageSpec(gatewayProduct, topic);
        // The business spec shares the master spec's topic and hangs off a product id that no row
        // exists for; only its topic and its link to the member's spec matter.
        long businessSpec = messageSpec(uid(), topic);
        // Links the business spec to the member's message spec, so the save can reach the shared
        // topic and through it the master's spec.
        jdbc.update("insert into cb_business_spec_rela (SPEC_ID, REL_SPEC_ID) values (?, ?)", businessSpec, spec);
        String member = device(product, "member device");
        String master = device(gatewayProduct, "master device");
        // Makes master the resource and member the related resource, with relation type '1'.
        jdbc.update("insert into res_terminal_rela (RESOURCE_ID, REL_RESOURCE_ID, TERMINAL_RELA_TYPE) values (?, ?, '1')", master, member);

        JSONObject saved = event(member, "m1");
        assertEquals(member, saved.getString("resourceId"));
        // The member's own event is not marked as a child upload; the master's copy below is.
        assertFalse(saved.getBooleanValue("childTerminalUpload"));
        Map<String, Object> copy = jdbc.queryForMap("select * from res_terminal_event where RESOURCE_ID = ?", master);
        assertEquals(topic, copy.get("MESSAGE_TOPIC"));
        assertEquals(String.valueOf(masterSpec), copy.get("EVENT_SPEC_ID"));
        assertEquals("m1", copy.get("DETAIL_INFO"));
        assertEquals("master device", copy.get("RESOURCE_NAME"));
        assertEquals(Boolean.TRUE, copy.get("CHILD_TERMINAL_UPLOAD"));
        // The member keeps only its own event, while the copy is stored under the master's id.
        assertEquals(1, events(member));
    }

    @Test
    void storesAnEventWhenTheDeviceGoesOnlineOrOffline() throws Exception {
        long product = product("state product");
        // Only the online topic gets a message spec here, so only that event's spec id is checked.
        long online = messageSpec(product, "uploadOnline");
        String device = device(product, "state device");
        // As the assertions below show, the first state update stores the uploadOnline event and
        // the second stores the uploadOffline event.
        post("/dmp/terminal/updateTerminalResourceState", map("resourceId", device, "resourceState", "701008001"));
        post("/dmp/terminal/updateTerminalResourceState", map("resourceId", device, "resourceState", "701008002"));
        JSONArray stored = post("/dmp/terminalEvent/findTerminalEventESInResourceIds", page(1, 10, map("resourceId", device)))
                .getJSONArray("result");
        assertEquals(2, stored.size());
        // Newest first: the later offline event comes before the online one.
        assertEquals("uploadOffline", stored.getJSONObject(0).getString("messageTopic"));
        assertEquals("离线", stored.getJSONObject(0).getString("detailInfo"));
        assertEquals("uploadOnline", stored.getJSONObject(1).getString("messageTopic"));
        assertEquals(String.valueOf(online), stored.getJSONObject(1).getString("eventSpecId"));
        assertEquals("在线", stored.getJSONObject(1).getString("detailInfo"));
    }
}
