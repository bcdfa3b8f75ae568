/*
 * Tests how devices authenticate and how they are registered, locked and unlocked through the
 * /dmp/terminal endpoints. Each test prepares a product and a device, sometimes setting extra
 * columns through jdbc, and posts authentication requests. It then checks the answer and the
 * device's management and resource state. assertState reads both states in one query. authenticate
 * sends the key-and-secret request that most tests repeat.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Device registration, the authentications, lock and unlock (/dmp/terminal) */
class TerminalAuthTest extends JobTest {

    /**
     * Management states (registered, activated) and resource states (online, offline, locked),
     * compared by assertState in the form MGMT/RES.
     */
    private static final String REGISTERED = "701005001", ACTIVATED = "701005002";
    private static final String ONLINE = "701008001", OFFLINE = "701008002", LOCKED = "701008003";

    @Test
    void registeredTerminalAnswersSuccessOnlyForAKnownDeviceAndProduct() throws Exception {
        long specId = product("reg" + uid());
        String model = "model" + specId, vendor = "vendor" + specId, sn = "SN" + uid();
        // Model and vendor go on the product, and SN and app type on the device; registration
        // succeeds only when all four match, and a new SN or another vendor gives -1.
        jdbc.update("update res_resource_spec set DEVICE_MODEL = ?, VENDOR_CODE = ? where SPEC_ID = ?", model, vendor, specId);
        long appType = uid();
        device(specId, "reg", "terminalSN", sn, "iotAppTypeId", appType);

        assertEquals("0", post("/dmp/terminal/registeredTerminal", map("terminalSN", sn, "iotAppTypeId", appType,
                "deviceModel", model, "vendorCode", vendor)).getString("resultCode"));
        assertEquals("-1", post("/dmp/terminal/registeredTerminal", map("terminalSN", "SN" + uid(), "iotAppTypeId", appType,
                "deviceModel", model, "vendorCode", vendor)).getString("resultCode"));
        assertEquals("-1", post("/dmp/terminal/registeredTerminal", map("terminalSN", sn, "iotAppTypeId", appType,
                "deviceModel", model, "vendorCode", "other" + specId)).getString("resultCode"));
    }

    @Test
    void keyAndSecretAuthenticationActivatesTheDeviceAndRefusesAWrongKeyOrAnUnpublishedProduct() throws Exception {
        long specId = product("key" + uid());
        String resourceId = device(specId, "key", "resourceSecret", "secret" + specId);

        // These tests take the product key to be pk followed by the spec id. Success answers
        // exactly the key, id and secret, marks the device activated and online, and fills
        // VALID_DATE.
        JSONObject answer = authenticate(resourceId, "pk" + specId, "secret" + specId);
        assertEquals("0", answer.getString("resultCode"));
        assertEquals(Map.of("productKey", "pk" + specId, "resourceId", resourceId, "resourceSecret", "secret" + specId),
                answer.getJSONObject("result").getInnerMap());
        assertState(resourceId, ACTIVATED, ONLINE);
        assertNotNull(jdbc.queryForObject("select VALID_DATE from res_terminal where RESOURCE_ID = ?", Object.class, resourceId));

        assertEquals("鉴权失败", authenticate(resourceId, "pk" + uid(), "secret" + specId).getString("resultMsg"));

        long unpublished = product("unpublished" + uid());
        // PRODUCT_STATUS 0 makes the product unpublished; authentication then fails with its own
        // message and leaves the device registered and offline.
        jdbc.update("update res_resource_spec set PRODUCT_STATUS = '0' where SPEC_ID = ?", unpublished);
        String other = device(unpublished, "unpublished", "resourceSecret", "secret" + unpublished);
        assertEquals("鉴权失败,产品未发布！", authenticate(other, "pk" + unpublished, "secret" + unpublished).getString("resultMsg"));
        assertState(other, REGISTERED, OFFLINE);
    }

    @Test
    void theSixthFailedAuthenticationLocksTheDeviceAndUnlockSetsItOffline() throws Exception {
        long specId = product("lock" + uid());
        String resourceId = device(specId, "lock", "resourceSecret", "secret" + specId);
        // The first success activates the device, so the lock count starts from activated/online.
        authenticate(resourceId, "pk" + specId, "secret" + specId);

        // Five wrong secrets fail yet keep the device online; only the sixth locks it.
        for (int i = 0; i < 5; i++) {
            assertEquals("鉴权失败", authenticate(resourceId, "pk" + specId, "wrong").getString("resultMsg"));
        }
        assertState(resourceId, ACTIVATED, ONLINE);
        authenticate(resourceId, "pk" + specId, "wrong");
        assertState(resourceId, ACTIVATED, LOCKED);

        // Unlock sets the device offline and keeps it activated; one wrong try right afterwards
        // does not lock it again.
        assertEquals("0", post("/dmp/terminal/unlockTerminal", map("resourceId", resourceId)).getString("resultCode"));
        assertState(resourceId, ACTIVATED, OFFLINE);
        authenticate(resourceId, "pk" + specId, "wrong");
        assertState(resourceId, ACTIVATED, OFFLINE);
    }

    @Test
    void unlockTerminalTakesACommaSeparatedListOfDevices() throws Exception {
        long specId = product("unlock" + uid());
        String first = device(specId, "unlock1"), second = device(specId, "unlock2");
        // Both devices are locked directly in the table; unlock leaves each registered/offline
        // because neither was ever activated.
        jdbc.update("update res_terminal set RES_STATE = ? where RESOURCE_ID in (?, ?)", LOCKED, first, second);

        assertEquals("0", post("/dmp/terminal/unlockTerminal", map("resourceIds", first + "," + second)).getString("resultCode"));
        assertState(first, REGISTERED, OFFLINE);
        assertState(second, REGISTERED, OFFLINE);
        // A single unknown id is answered with -1.
        assertEquals("-1", post("/dmp/terminal/unlockTerminal", map("resourceId", "none" + specId)).getString("resultCode"));
    }

    @Test
    void productKeyAuthenticationActivatesTheDeviceAndRefusesTheKeyOfAnotherProduct() throws Exception {
        // The extra codes passed to product here differ from those of the deviceId test only in
        // the first code.
        long specId = product("productKey" + uid(), 701016002L, 701002001L, 701003001L);
        String resourceId = device(specId, "productKey");

        // Plain authentication with another product's key fails and leaves the state unchanged;
        // the product-key endpoint with the device's own key then activates it.
        JSONObject refused = post("/dmp/terminal/authenticationTerminal", map("resourceId", resourceId, "productKey", "pk" + product("other" + uid())));
        assertEquals("鉴权失败", refused.getString("resultMsg"));
        assertState(resourceId, REGISTERED, OFFLINE);

        JSONObject answer = post("/dmp/terminal/authenticationByproductkeyTerminal", map("resourceId", resourceId, "productKey", "pk" + specId));
        assertEquals("pk" + specId, answer.getJSONObject("result").getString("productKey"));
        assertState(resourceId, ACTIVATED, ONLINE);
    }

    @Test
    void deviceIdAuthenticationActivatesTheDevice() throws Exception {
        long specId = product("deviceId" + uid(), 701016003L, 701002001L, 701003001L);
        String resourceId = device(specId, "deviceId");

        // Only the resource id is sent, and the result echoes it back.
        JSONObject answer = post("/dmp/terminal/authenticationBydeviceidTerminal", map("resourceId", resourceId));
        assertEquals(resourceId, answer.getJSONObject("result").getString("resourceId"));
        assertState(resourceId, ACTIVATED, ONLINE);
    }

    @Test
    void lwm2mAuthenticationByImeiAcceptsOnlyDevicesOfALwm2mProduct() throws Exception {
        String imei = "86" + uid(), otherImei = "86" + uid();
        // This product's codes differ from the deviceId product only in the second code. The
        // device of the default product has an IMEI too but is refused, and the message comes on
        // the cause of the thrown exception.
        String resourceId = device(product("lwm2m" + uid(), 701016003L, 701002003L, 701003001L), "lwm2m", "imei", imei);
        String other = device(product("mqtt" + uid()), "mqtt", "imei", otherImei);

        JSONObject answer = post("/dmp/terminal/authenticationTerminalLwm2m", map("imei", imei));
        assertEquals(resourceId, answer.getJSONObject("result").getString("resourceId"));
        assertState(resourceId, ACTIVATED, ONLINE);

        Exception refused = assertThrows(Exception.class, () -> post("/dmp/terminal/authenticationTerminalLwm2m", map("imei", otherImei)));
        assertEquals("鉴权失败", refused.getCause().getMessage());
        assertState(other, REGISTERED, OFFLINE);
    }

    /**
     * Failures of this endpoint come back as answers with resultMsg, not as exceptions.
     */
    private JSONObject authenticate(String resourceId, String productKey, String resourceSecret) throws Exception {
        return post("/dmp/terminal/authenticationTerminal", map("resourceId", resourceId, "productKey", productKey, "resourceSecret", resourceSecret));
    }

    private void assertState(String resourceId, String mgmtState, String resourceState) {
        // concat returns both states at once, for example 701005002/701008001 for activated and
        // online.
        assertEquals(mgmtState + "/" + resourceState, jdbc.queryForObject(
                "select concat(MGMT_STATE, '/', RES_STATE) from res_terminal where RESOURCE_ID = ?", String.class, resourceId));
    }
}
