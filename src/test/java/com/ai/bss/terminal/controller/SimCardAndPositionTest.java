/*
 * Drives the SIM card binding endpoints and the device position endpoints, then checks the answers
 * against the res_terminal and res_position rows. Each test builds its own product and devices,
 * and card() gives every call fresh card numbers. Refusals are checked by exact message, with code
 * and message compared in one map so a failure shows both. Positions need a DELETE request, which
 * the base class lacks, so a local helper sends it.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** Binding SIM cards to devices (/res/terminal) and device positions (/dmp/terminalPosition). */
class SimCardAndPositionTest extends JobTest {

    private static final String RES = "/res/terminal/";
    private static final String POS = "/dmp/terminalPosition/";

    @Test
    void bindingACardStoresItOnTheDevice() throws Exception {
        String device = device(product("sim" + uid()), "sim" + uid());
        Map<String, Object> card = card(device);
        assertEquals("0", post(RES + "bindingCardAndTerminal", card).getString("resultCode"));
        // The request field bingdMsisdn lands in the MSISDN column; the row map from queryForMap
        // equals a HashMap with the same entries.
        assertEquals(map("ICCID", card.get("iccid"), "IMSI", card.get("imsi"), "MSISDN", card.get("bingdMsisdn")),
                jdbc.queryForMap("select ICCID, IMSI, MSISDN from res_terminal where RESOURCE_ID = ?", device));
    }

    @Test
    void bindingRefusesTakenCardsBoundDevicesUnknownDevicesAndEmptyImsi() throws Exception {
        long spec = product("sim" + uid());
        String first = device(spec, "sim" + uid());
        String second = device(spec, "sim" + uid());
        Map<String, Object> card = card(first);
        post(RES + "bindingCardAndTerminal", card);

        // The first device's card is offered to the second device, so the card check refuses it.
        card.put("resourceId", second);
        assertError("该卡号已绑定其他设备", post(RES + "bindingCardAndTerminal", card));
        // A fresh card for a device that already holds one is refused as well.
        assertError("设备已经绑定了其他卡号", post(RES + "bindingCardAndTerminal", card(first)));
        assertError("设备不存在", post(RES + "bindingCardAndTerminal", card("none" + uid())));
        Map<String, Object> noImsi = card(second);
        // A blank imsi counts as empty, not only a missing one.
        noImsi.put("imsi", " ");
        assertError("imsi不能为空", post(RES + "bindingCardAndTerminal", noImsi));
        // None of the refused calls bound anything to second.
        assertNull(jdbc.queryForObject("select ICCID from res_terminal where RESOURCE_ID = ?", String.class, second));
    }

    @Test
    void checkReportsWhichOfDeviceAndCardIsBound() throws Exception {
        long spec = product("sim" + uid());
        String bound = device(spec, "sim" + uid());
        String free = device(spec, "sim" + uid());
        Map<String, Object> card = card(bound);
        post(RES + "bindingCardAndTerminal", card);

        // Each mix of bound and free device and card gets its own message; only a free device with
        // a fresh card passes.
        assertError("卡号和设备均已被绑定!", post(RES + "checkBindingTerminalOrCardNo", card));
        assertError("设备已被绑定，请重新输入！", post(RES + "checkBindingTerminalOrCardNo", card(bound)));
        card.put("resourceId", free);
        assertError("卡号已被绑定，请重新输入！", post(RES + "checkBindingTerminalOrCardNo", card));
        assertEquals("0", post(RES + "checkBindingTerminalOrCardNo", card(free)).getString("resultCode"));
    }

    @Test
    void updateMovesTheDeviceToAnotherCardAndDeleteClearsIt() throws Exception {
        long spec = product("sim" + uid());
        String device = device(spec, "sim" + uid());
        String other = device(spec, "sim" + uid());
        post(RES + "bindingCardAndTerminal", card(device));
        Map<String, Object> otherCard = card(other);
        post(RES + "bindingCardAndTerminal", otherCard);

        Map<String, Object> newCard = card(device);
        // Updating to a fresh card replaces the device's card numbers, readable both through the
        // endpoint and in the row.
        assertEquals("0", post(RES + "updateBindingCardAndTerminal", newCard).getString("resultCode"));
        assertEquals(newCard.get("iccid"), post(RES + "findBindingCardAndTerminalByResourceId", map("resourceId", device))
                .getJSONObject("result").getString("iccid"));
        assertEquals(newCard.get("bingdMsisdn"),
                jdbc.queryForObject("select MSISDN from res_terminal where RESOURCE_ID = ?", String.class, device));
        // Changing only the imsi to an unused value is accepted.
        newCard.put("imsi", "im" + uid());
        assertEquals("0", post(RES + "updateBindingCardAndTerminal", newCard).getString("resultCode"));
        // An imsi held by the other device is enough for a refusal, even with this device's own
        // iccid and msisdn.
        newCard.put("imsi", otherCard.get("imsi"));
        assertError("该卡已被其他设备绑定", post(RES + "updateBindingCardAndTerminal", newCard));
        // The other device's whole card is refused too.
        otherCard.put("resourceId", device);
        assertError("该卡已被其他设备绑定", post(RES + "updateBindingCardAndTerminal", otherCard));

        // Deleting the binding sets all three card columns to null while the device row stays.
        assertEquals("0", post(RES + "deleteBindingCardAndTerminal", map("resourceId", device)).getString("resultCode"));
        assertEquals(map("ICCID", null, "IMSI", null, "MSISDN", null),
                jdbc.queryForMap("select ICCID, IMSI, MSISDN from res_terminal where RESOURCE_ID = ?", device));
        // An empty body lacks resourceId, which the lookup requires.
        assertError("设备ID不能为空", post(RES + "findBindingCardAndTerminalByResourceId", map()));
    }

    @Test
    void aPositionAddedForADeviceIsFoundModifiedAndDeleted() throws Exception {
        long spec = product("pos" + uid());
        // The icon is set on the product before the device exists; the position list later reports
        // it as productIconUrl.
        jdbc.update("update res_resource_spec set ICON_URL = ? where SPEC_ID = ?", "icon" + spec, spec);
        String device = device(spec, "pos" + uid());
        String name = "pos" + uid();
        assertEquals("0", post(POS + "addPositionInfo", map("resourceId", device, "longitude", "116.39",
                "latitude", "39.90", "province", "北京", "positionName", name)).getString("resultCode"));
        // The position is found by its unique name, and the device row must point at it.
        Long positionId = jdbc.queryForObject("select POSITION_ID from res_position where POSITION_NAME = ?", Long.class, name);
        assertEquals(positionId, jdbc.queryForObject("select POSITION_ID from res_terminal where RESOURCE_ID = ?", Long.class, device));

        JSONObject position = get(POS + "queryPositionInfo", "positionId", positionId).getJSONObject("result");
        // Fields are gathered into maps so one assertion shows every mismatch at once.
        assertEquals(map("lat", "39.90", "lon", "116.39", "prov", "北京", "res", device), map("lat", position.getString("latitude"),
                "lon", position.getString("longitude"), "prov", position.getString("province"), "res", position.getString("resourceId")));
        JSONObject listed = post(POS + "queryPositionInfoList", map("resourceId", device)).getJSONArray("result").getJSONObject(0);
        assertEquals(map("lat", "39.90", "lon", "116.39", "icon", "icon" + spec, "spec", spec), map("lat", listed.getString("latitude"),
                "lon", listed.getString("longitude"), "icon", listed.getString("productIconUrl"), "spec", listed.getLong("resourceSpecId")));

        // Modifying reuses the same positionId; the list then shows the new latitude.
        assertEquals("0", post(POS + "modifyPositionInfo", map("positionId", positionId, "resourceId", device, "longitude", "121.47",
                "latitude", "31.23", "province", "上海", "positionName", name)).getString("resultCode"));
        assertEquals("31.23", post(POS + "queryPositionInfoList", map("resourceId", device)).getJSONArray("result")
                .getJSONObject(0).getString("latitude"));
        // Uses -uid() as the id, expecting no position row with it.
        assertError("数据库查找的设备点位为空", post(POS + "modifyPositionInfo", map("positionId", -uid(), "latitude", "1")));

        // Deleting removes the position row and clears POSITION_ID on the device.
        assertEquals("0", delete(positionId).getString("resultCode"));
        assertEquals(0, jdbc.queryForObject("select count(*) from res_position where POSITION_ID = ?", Integer.class, positionId));
        assertNull(jdbc.queryForObject("select POSITION_ID from res_terminal where RESOURCE_ID = ?", Long.class, device));
        assertError("数据库查找的设备点位为空", get(POS + "queryPositionInfo", "positionId", positionId));
        // A second delete of the same id fails, and so does one without the parameter.
        assertError("删除点位失败", delete(positionId));
        assertError("设备点位ID为空", delete(null));
    }

    /**
     * All three numbers share one uid, so each call gives a card no other call has used.
     */
    private static Map<String, Object> card(String resourceId) {
        long n = uid();
        return map("resourceId", resourceId, "iccid", "ic" + n, "imsi", "im" + n, "bingdMsisdn", "ms" + n);
    }

    /**
     * Sends a DELETE, leaving out the query string when no id is given.
     */
    private JSONObject delete(Long positionId) throws Exception {
        String url = POS + "deletePositionInfo" + (positionId == null ? "" : "?positionId=" + positionId);
        return JSON.parseObject(mvc.perform(MockMvcRequestBuilders.delete(url)).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * Compares code and message together, so a failure shows both.
     */
    private static void assertError(String message, JSONObject answer) {
        assertEquals(map("resultCode", "-1", "resultMsg", message),
                map("resultCode", answer.getString("resultCode"), "resultMsg", answer.getString("resultMsg")));
    }
}
