/*
 * Drives the device endpoints under /dmp/terminal/ end to end, checking both the JSON answers and
 * the res_terminal, res_position, res_terminal_cha and res_terminal_rela rows they leave. Each
 * test creates its own product and devices through the JobTest helpers, with names, serials and
 * IMEIs built from uid() values. Device ids are bracketed by the resourceIdSeq value read from
 * Redis. Small helpers read a row by serial, a state column, a row count or the ids of an answer.
 * Rejections go through assertError, which expects resultCode -1 and an exact message.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/** Device records: add, check, update, change state, disable, delete and find devices. */
class TerminalRecordTest extends JobTest {

    private static final String URL = "/dmp/terminal/";

    /**
     * Gives access to the Redis sequence that addTerminal draws device ids from.
     */
    @Autowired
    private StringRedisTemplate redis;

    @Test
    void addTerminalTakesIdsFromTheSequenceAndSavesThePosition() throws Exception {
        long specId = product("p" + uid());
        // Reading the sequence before and after both inserts brackets the ids: each must be above
        // before and at most after.
        long before = seq();
        String sn = "SN" + uid();
        JSONObject answer = post(URL + "addTerminal", map("terminalSN", sn, "resourceName", "a" + sn, "specId", specId,
                "positionInfo", map("longitude", "116.4", "latitude", "39.9", "province", "北京")));
        assertEquals("0", answer.getString("resultCode"));
        // A second device, added through the helper, must take a different id from the same
        // sequence.
        String second = device(specId, "b" + sn);
        Map<String, Object> row = row(sn);
        String first = (String) row.get("RESOURCE_ID");
        long after = seq();
        for (String id : List.of(first, second)) {
            assertTrue(Long.parseLong(id) > before && Long.parseLong(id) <= after, id);
        }
        assertNotEquals(first, second);
        // A new device starts with these management and resource state codes and with data status
        // "1".
        assertEquals(701005001L, ((Number) row.get("MGMT_STATE")).longValue());
        assertEquals(701008002L, ((Number) row.get("RES_STATE")).longValue());
        assertEquals("1", row.get("DATA_STATUS"));
        Map<String, Object> position = jdbc.queryForMap("select * from res_position where POSITION_ID = ?", row.get("POSITION_ID"));
        assertEquals("39.9", position.get("LATITUDE"));
        assertEquals("116.4", position.get("LONGITUDE"));
        assertEquals("北京", position.get("PROVINCE"));
    }

    @Test
    void addTerminalRejectsMissingAndRepeatedValues() throws Exception {
        long specId = product("p" + uid());
        String msisdn = "M" + uid();
        String imei = "I" + uid();
        String sn = "SN" + uid();
        // This device holds the serial, MSISDN and IMEI that the requests below repeat one at a
        // time within the same product.
        String id = device(specId, "n" + sn, "terminalSN", sn, "msisdn", msisdn, "imei", imei);
        // Each rejected request differs from a valid add in one field, so each message is tied to
        // a single check: empty serial, missing name, then a repeated MSISDN, serial, IMEI and id.
        assertError("设备序列号不能为空", post(URL + "addTerminal", map("terminalSN", "", "resourceName", "x", "specId", specId)));
        assertError("设备名称不能为空", post(URL + "addTerminal", map("terminalSN", "SN" + uid(), "specId", specId)));
        assertError("MSISDN号不能重复绑定", post(URL + "addTerminal", map("terminalSN", "SN" + uid(), "resourceName", "x", "specId", specId, "msisdn", msisdn)));
        assertError("设备序列号重复", post(URL + "addTerminal", map("terminalSN", sn, "resourceName", "x", "specId", specId)));
        assertError("设备IMEI重复", post(URL + "addTerminal", map("terminalSN", "SN" + uid(), "resourceName", "x", "specId", specId, "imei", imei)));
        assertError("设备ID重复", post(URL + "addTerminal", map("resourceId", id, "terminalSN", "SN" + uid(), "resourceName", "x", "specId", specId)));
        // Only the first device exists in the product, so none of the rejected requests wrote a
        // row.
        assertEquals(1, jdbc.queryForObject("select count(1) from res_terminal where SPEC_ID = ?", Integer.class, specId));
        // the same serial number under another product is allowed
        assertEquals("0", post(URL + "addTerminal", map("terminalSN", sn, "resourceName", "x", "specId", product("p" + uid()))).getString("resultCode"));
    }

    @Test
    void addDeviceAddsADeviceNamedAfterItsSerialNumber() throws Exception {
        long specId = product("p" + uid());
        String sn = "SN" + uid();
        // addDevice is a GET carrying only a serial and a product; the stored RESOURCE_NAME is the
        // serial itself.
        assertEquals("0", get(URL + "addDevice", "terminalSN", sn, "specId", specId).getString("resultCode"));
        assertEquals(sn, jdbc.queryForObject("select RESOURCE_NAME from res_terminal where TERMINAL_SN = ? and SPEC_ID = ?", String.class, sn, specId));
    }

    @Test
    void checkResourceNameReportsADuplicateInTheSameProductOnly() throws Exception {
        long specId = product("p" + uid());
        String name = "n" + uid();
        String id = device(specId, name);
        // The name with a trailing space is still reported as a duplicate of the stored name.
        assertError("设备名称重复！", post(URL + "checkResourceName", map("specId", specId, "resourceName", name + " ")));
        // Passing the device's own id leaves it out of the comparison, so keeping its current name
        // passes; the same name in a different product does not clash either.
        assertEquals("0", post(URL + "checkResourceName", map("specId", specId, "resourceName", name, "resourceId", id)).getString("resultCode"));
        assertEquals("0", post(URL + "checkResourceName", map("specId", product("p" + uid()), "resourceName", name)).getString("resultCode"));
    }

    @Test
    void updateTerminalChangesTheRecord() throws Exception {
        long specId = product("p" + uid());
        String sn = "SN" + uid();
        String id = device(specId, "old" + sn, "terminalSN", sn);
        String other = device(specId, "o" + sn);
        long linked = uid();
        // Registers the characteristic spec id that the update's terminalChaList refers to.
        jdbc.update("insert into rb_cha_spec_rela (CHA_SPEC_ID, REL_CHA_SPEC_ID) values (?, ?)", linked, uid());
        // One update carries a new name, remarks, a position, one characteristic value and one
        // relation to the other device.
        Map<String, Object> update = map("resourceId", id, "resourceName", "new" + sn, "terminalSN", sn, "specId", specId,
                "remarks", "r", "positionInfo", map("longitude", "1.5", "latitude", "2.5"),
                "terminalChaList", List.of(map("chaSpecId", linked, "value", "7")), "terminalRelationList", List.of(map("relResourceId", other)));
        assertEquals("0", post(URL + "updateTerminal", update).getString("resultCode"));
        Map<String, Object> row = row(sn);
        assertEquals("new" + sn, row.get("RESOURCE_NAME"));
        assertEquals("r", row.get("REMARKS"));
        assertEquals("2.5", jdbc.queryForObject("select LATITUDE from res_position where POSITION_ID = ?", String.class, row.get("POSITION_ID")));
        assertEquals("7", jdbc.queryForObject("select CHA_VALUE from res_terminal_cha where RESOURCE_ID = ?", String.class, id));
        // Posting the same update again must still leave exactly one relation row, so repeated
        // updates do not append duplicates.
        post(URL + "updateTerminal", update);
        assertEquals(List.of(other), jdbc.queryForList("select REL_RESOURCE_ID from res_terminal_rela where RESOURCE_ID = ?", String.class, id));

        // The map is reused with only the name blanked, so the name check is the only one that
        // fails.
        update.put("resourceName", "");
        assertError("设备名称不能为空", post(URL + "updateTerminal", update));
        assertError("设备ID不能为空", post(URL + "updateTerminal", map("resourceName", "x", "terminalSN", sn)));
        // Giving the other device the first device's serial is refused, and the other device keeps
        // its old name.
        assertEquals("-1", post(URL + "updateTerminal", map("resourceId", other, "resourceName", "x", "terminalSN", sn, "specId", specId)).getString("resultCode"));
        assertEquals("o" + sn, jdbc.queryForObject("select RESOURCE_NAME from res_terminal where RESOURCE_ID = ?", String.class, other));
    }

    @Test
    void updateTerminalResourceStateByIdOrImei() throws Exception {
        long specId = product("p" + uid());
        String imei = "I" + uid();
        String id = device(specId, "n" + imei, "imei", imei);
        // Addressed by id, the answer carries resourceId at the top level rather than inside
        // result.
        assertEquals(id, post(URL + "updateTerminalResourceState", map("resourceId", id, "resourceState", 701008001L)).getString("resourceId"));
        assertEquals(701008001L, state(id, "RES_STATE"));
        // A device can also be addressed by IMEI instead of by id.
        post(URL + "updateTerminalResourceState", map("imei", imei, "resourceState", 701008003L));
        assertEquals(701008003L, state(id, "RES_STATE"));
        // Without resourceState the stored state is left unchanged.
        post(URL + "updateTerminalResourceState", map("resourceId", id));
        assertEquals(701008003L, state(id, "RES_STATE"));
    }

    @Test
    void disabledTerminalStopsEveryListedDevice() throws Exception {
        long specId = product("p" + uid());
        String a = device(specId, "a" + uid());
        String b = device(specId, "b" + uid());
        // Device a is first given a different resource state, so the checks below show that
        // disabling resets it.
        post(URL + "updateTerminalResourceState", map("resourceId", a, "resourceState", 701008001L));
        // resourceIds is one comma-separated string; every listed device ends with management
        // state 701005003 and resource state 701008002.
        assertEquals("0", post(URL + "disabledTerminal", map("resourceIds", a + "," + b)).getString("resultCode"));
        for (String id : List.of(a, b)) {
            assertEquals(701005003L, state(id, "MGMT_STATE"));
            assertEquals(701008002L, state(id, "RES_STATE"));
        }
        assertError("参数为空！", post(URL + "disabledTerminal", map()));
    }

    @Test
    void deleteTerminalRemovesOnlyRegisteredOrDisabledDevicesWithoutChildren() throws Exception {
        long specId = product("p" + uid());
        String id = device(specId, "a" + uid());
        // A freshly added device can be deleted; deleting it a second time then answers that the
        // id does not exist.
        assertEquals("0", post(URL + "deleteTerminal", map("resourceId", id)).getString("resultCode"));
        assertEquals(0, count(id));
        assertError("设备ID不存在", post(URL + "deleteTerminal", map("resourceId", id)));
        assertError("参数为空！", post(URL + "deleteTerminal", map()));

        String active = device(specId, "b" + uid());
        // Moves the device to a management state outside the deletable ones, so deletion is
        // refused and the row stays.
        jdbc.update("update res_terminal set MGMT_STATE = 701005002 where RESOURCE_ID = ?", active);
        assertError("只有注册或停用状态的设备才能删除！", post(URL + "deleteTerminal", map("resourceId", active)));
        assertEquals(1, count(active));

        String gateway = device(specId, "g" + uid());
        String child = device(specId, "c" + uid());
        // The gateway is the RESOURCE_ID side of a type '1' relation row, so it counts as having a
        // child and cannot be deleted.
        jdbc.update("insert into res_terminal_rela (RESOURCE_ID, REL_RESOURCE_ID, TERMINAL_RELA_TYPE) values (?, ?, '1')", gateway, child);
        assertError("该设备关联了子设备，请先解除子设备关联关系！", post(URL + "deleteTerminal", map("resourceId", gateway)));
        // The child itself can be deleted, and the relation row pointing at it is removed along
        // with it.
        assertEquals("0", post(URL + "deleteTerminal", map("resourceId", child)).getString("resultCode"));
        assertEquals(0, count(child));
        assertEquals(0, jdbc.queryForObject("select count(1) from res_terminal_rela where REL_RESOURCE_ID = ?", Integer.class, child));
    }

    @Test
    void deleteTerminalByTerminalSNRemovesTheDeviceAndItsCharacteristics() throws Exception {
        long specId = product("p" + uid());
        String sn = "SN" + uid();
        // The characteristic row is created with the device so the test can show it is removed
        // too; a second device in the same product must survive.
        String id = device(specId, "a" + sn, "terminalSN", sn, "terminalChaList", List.of(map("chaSpecId", 1L, "value", "v")));
        String other = device(specId, "b" + sn);
        assertEquals("0", post(URL + "deleteTerminalByTerminalSN", map("terminalSN", sn)).getString("resultCode"));
        assertEquals(0, count(id));
        assertEquals(0, jdbc.queryForObject("select count(1) from res_terminal_cha where RESOURCE_ID = ?", Integer.class, id));
        assertEquals(1, count(other));
    }

    @Test
    void findTerminalListsWithDisplayValuesAndFilters() throws Exception {
        String productName = "p" + uid();
        long specId = product(productName);
        String sn = "SN" + uid();
        String imei = "I" + uid();
        String a = device(specId, "a" + sn, "terminalSN", sn, "imei", imei);
        String b = device(specId, "b" + sn);
        // Filtered by product, both devices come back newest first (b before a), and the older
        // device's row supplies the display fields checked below.
        JSONObject answer = post(URL + "findTerminal", page(1, 10, map("specId", specId)));
        assertEquals(2L, answer.getLongValue("total"));
        JSONArray list = answer.getJSONArray("result");
        assertEquals(List.of(b, a), List.of(list.getJSONObject(0).getString("resourceId"), list.getJSONObject(1).getString("resourceId")));
        JSONObject first = list.getJSONObject(1);
        assertEquals(productName, first.getString("specName"));
        // These are the display texts for a new device's initial state codes.
        assertEquals("注册", first.getString("mgmtStateDisplay"));
        assertEquals("离线", first.getString("resourceStateDisplay"));
        assertEquals("pk" + specId, first.getString("productKey"));

        // Page 2 of size 1 still reports a total of 2 and holds the older device, a.
        answer = post(URL + "findTerminal", page(2, 1, map("specId", specId)));
        assertEquals(2L, answer.getLongValue("total"));
        assertEquals(a, answer.getJSONArray("result").getJSONObject(0).getString("resourceId"));
        assertEquals(List.of(a), ids(post(URL + "findTerminal", page(1, 10, map("terminalSN", sn)))));
        assertEquals(List.of(a), ids(post(URL + "findTerminal", page(1, 10, map("imei", imei)))));
        // resourceIdOrNa matches the device by its name here.
        assertEquals(List.of(b), ids(post(URL + "findTerminal", page(1, 10, map("specId", specId, "resourceIdOrNa", "b" + sn)))));

        // The unpaged list also reports a total and keeps the same newest-first order.
        answer = post(URL + "findTerminalNotPage", map("specId", specId));
        assertEquals(2L, answer.getLongValue("total"));
        assertEquals(List.of(b, a), ids(answer));
    }

    @Test
    void findNoGatewayTerminalListLeavesOutTheDeviceRelatedAndGatewayDevices() throws Exception {
        long specId = product("p" + uid());
        String self = device(specId, "s" + uid());
        String free = device(specId, "f" + uid());
        String child = device(specId, "c" + uid());
        // self gains child through a type '1' relation row.
        jdbc.update("insert into res_terminal_rela (RESOURCE_ID, REL_RESOURCE_ID, TERMINAL_RELA_TYPE) values (?, ?, '1')", self, child);
        // This product is made with the same codes TerminalRelationControllerTest uses for its
        // platform gateway; its device must not appear in the answers below.
        long gatewaySpec = product("g" + uid(), 701016001L, 701002001L, 701003003L);
        device(gatewaySpec, "g" + uid());
        // With free as the device and the product as the filter, nothing is left: free itself and
        // both ends of the self–child relation are excluded.
        JSONObject answer = post(URL + "findNoGatewayTerminalList", page(1, 10, map("resourceId", free, "specId", specId)));
        assertEquals(0L, answer.getLongValue("total"));
        // Restricted to an id list with child as the device, only free remains, since child is the
        // device itself and self has a relation.
        answer = post(URL + "findNoGatewayTerminalList", page(1, 10, map("resourceId", child, "resourceIdList", List.of(self, free, child))));
        assertEquals(1L, answer.getLongValue("total"));
        assertEquals(List.of(free), ids(answer));
        // Filtering by the gateway product answers nothing, even though that product has a device.
        assertEquals(0L, post(URL + "findNoGatewayTerminalList", page(1, 10, map("resourceId", free, "specId", gatewaySpec))).getLongValue("total"));
    }

    @Test
    void findTerminalByResoureIdsAnswersEveryListedDevice() throws Exception {
        long specId = product("p" + uid());
        String a = device(specId, "a" + uid());
        String b = device(specId, "b" + uid());
        JSONArray list = post(URL + "findTerminalByResoureIds", map("resourceIds", a + "," + b)).getJSONArray("result");
        assertEquals(2, list.size());
        // Membership is checked on the JSON text, so no order of the two rows is assumed.
        assertTrue(list.toJSONString().contains("\"resourceId\":\"" + b + "\""));
        assertError("参数为空！", post(URL + "findTerminalByResoureIds", map()));
    }

    @Test
    void findTerminalByResoureIdAnswersTheDetailWithItsPosition() throws Exception {
        String productName = "p" + uid();
        long specId = product(productName);
        String sn = "SN" + uid();
        String id = device(specId, "a" + sn, "terminalSN", sn, "positionInfo", map("longitude", "10", "latitude", "20"));
        // Sets a position name and a back-link directly in the table, because the add request
        // above gave only coordinates, so the detail can be checked for both.
        jdbc.update("update res_position set POSITION_NAME = ?, RESOURCE_ID = ? where POSITION_ID = ?", "pos" + sn, id, row(sn).get("POSITION_ID"));
        JSONObject detail = post(URL + "findTerminalByResoureId", map("resourceId", id)).getJSONObject("result");
        assertEquals(sn, detail.getString("terminalSN"));
        assertEquals(productName, detail.getString("specName"));
        assertEquals("注册", detail.getString("mgmtStateDisplay"));
        assertEquals("离线", detail.getString("resourceStateDisplay"));
        JSONObject position = detail.getJSONObject("positionInfo");
        assertEquals("20", position.getString("latitude"));
        assertEquals("10", position.getString("longitude"));
        assertEquals("pos" + sn, position.getString("positionName"));
        assertEquals(id, position.getString("resourceId"));
        assertError("设备不存在", post(URL + "findTerminalByResoureId", map("resourceId", "x" + uid())));

        // The card-binding lookup answers the same device's serial.
        JSONObject card = post(URL + "findBindingCardAndTerminalByResourceId", map("resourceId", id)).getJSONObject("result");
        assertEquals(sn, card.getString("terminalSN"));
    }

    @Test
    void findTerminalByTerminalChaAnswersADeviceWithSeveralCharacteristicsOnce() throws Exception {
        long specId = product("p" + uid());
        String imei = "I" + uid();
        // The device has two characteristic rows, yet the answer must count it once and carry both
        // in its terminalChaList.
        String id = device(specId, "a" + imei, "imei", imei,
                "terminalChaList", List.of(map("chaSpecId", 1L, "value", "a"), map("chaSpecId", 2L, "value", "b")));
        JSONObject answer = post(URL + "findTerminalByTerminalCha", page(1, 10, map("imei", imei)));
        assertEquals(1L, answer.getLongValue("total"));
        assertEquals(List.of(id), ids(answer));
        assertEquals(2, answer.getJSONArray("result").getJSONObject(0).getJSONArray("terminalChaList").size());
    }

    @Test
    void findProductByResoureIdAnswersTheDevicesProduct() throws Exception {
        String productName = "p" + uid();
        long specId = product(productName);
        String id = device(specId, "a" + uid());
        // The device's product comes back with the same productKey rule as the product tests: "pk"
        // followed by the spec id.
        JSONObject product = post(URL + "findProductByResoureId", map("resourceId", id)).getJSONObject("result");
        assertEquals(specId, product.getLongValue("specId"));
        assertEquals(productName, product.getString("specName"));
        assertEquals("pk" + specId, product.getString("productKey"));
        assertEquals("MQTT", product.getString("physicalProtocolDisplay"));
    }

    private long seq() {
        String value = redis.opsForValue().get("resourceIdSeq");
        // A missing key reads as 0, so the bounds check still works before any id has been drawn.
        return value == null ? 0 : Long.parseLong(value);
    }

    private Map<String, Object> row(String terminalSN) {
        return jdbc.queryForMap("select * from res_terminal where TERMINAL_SN = ?", terminalSN);
    }

    private long state(String resourceId, String column) {
        // The column name comes from the callers' constants and is spliced into the SQL; only the
        // id is bound.
        return jdbc.queryForObject("select " + column + " from res_terminal where RESOURCE_ID = ?", Long.class, resourceId);
    }

    private int count(String resourceId) {
        return jdbc.queryForObject("select count(1) from res_terminal where RESOURCE_ID = ?", Integer.class, resourceId);
    }

    private static List<String> ids(JSONObject answer) {
        JSONArray list = answer.getJSONArray("result");
        // A missing result array maps to an empty list, so an empty answer compares equal to
        // List.of().
        return list == null ? List.of() : list.stream().map(o -> ((JSONObject) o).getString("resourceId")).toList();
    }

    /**
     * Unlike the product tests' helper, this compares the message exactly, without trimming.
     */
    private static void assertError(String message, JSONObject answer) {
        assertEquals("-1", answer.getString("resultCode"));
        assertEquals(message, answer.getString("resultMsg"));
    }
}
