/*
 * Tests the software update record and terminal-to-APK relation endpoints by posting requests and
 * checking both the JSON answers and the rows in the database. The apk helper writes software and
 * APK rows straight through jdbc with chosen creation ages. Those ages decide which APK counts as
 * newest. Each test builds its own product and devices under uid-based names, because other tests'
 * rows share the same tables. apkIds and letters turn answers and ids into strings that are easy
 * to compare.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Software update records and the APKs of a device */
class SoftwareJobsTest extends JobTest {

    /**
     * Path prefixes of the two controllers under test; the helpers below append the endpoint name.
     */
    private static final String RECORD = "/dmp/updateRecord/";
    private static final String RELA = "/terminal-and-apk-rela/";

    /** a software package of the product with one APK created the given days ago; answers the APK id */
    private long apk(long specId, String type, String name, String version, int ageDays) {
        // Each call needs a name no earlier call used, because the software id is read back by
        // name. The APK's CREATE_DATE is ageDays before now, and a negative ageDays puts it in the
        // future.
        jdbc.update("insert into iot_software (SOFTWARE_NAME, SOFTWARE_URL, SOFTWARE_TYPE, PRODUCT_ID) values (?, ?, ?, ?)",
                name, "http://soft/" + name, type, specId);
        Long softwareId = jdbc.queryForObject("select SOFTWARE_ID from iot_software where SOFTWARE_NAME = ?", Long.class, name);
        jdbc.update("insert into iot_software_apk (SOFTWARE_APK_NAME, APK_VERSION, DEVELOP_LANGUAGE, CPU, PROTOCOL, DEPENDENCY,"
                + " SOFTWARE_STATUS, SOFTWARE_ID, CREATE_DATE) values (?, ?, 'java', 'arm', 'mqtt', 'none', '1', ?, now() - interval ? day)",
                name + ".apk", version, softwareId, ageDays);
        // Only one APK is inserted per software row, so the lookup by SOFTWARE_ID yields a single
        // id.
        return jdbc.queryForObject("select SOFTWARE_APK_ID from iot_software_apk where SOFTWARE_ID = ?", Long.class, softwareId);
    }

    private JSONObject saveRecord(String resourceId, String status, String requestDate) throws Exception {
        // The versions are fixed at 1.0 and 2.0; only the device, status and request time vary
        // between calls.
        return post(RECORD + "saveSoftwareUpdateRecord", map("resourceId", resourceId, "updateStatus", status,
                "originalVersion", "1.0", "updateVersion", "2.0", "updateRequestDate", requestDate));
    }

    private JSONObject records(Object businessParams) throws Exception {
        // Always asks for the first page of ten rows, which holds every record a single test
        // creates.
        return post(RECORD + "findSoftwareUpdateRecordList", page(1, 10, businessParams));
    }

    private JSONObject apks(int pageNumber, int pageSize, Object businessParams) throws Exception {
        return post(RELA + "findApkList", page(pageNumber, pageSize, businessParams));
    }

    /** the APK ids of the answer, ascending */
    private static String apkIds(JSONObject answer) {
        // A TreeSet both sorts the ids and drops duplicates, so the string does not depend on row
        // order; an empty result gives the empty string.
        TreeSet<Long> ids = new TreeSet<>();
        for (Object row : answer.getJSONArray("result")) {
            ids.add(((JSONObject) row).getLong("softwareApkId"));
        }
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /** a name part without digits, so that a numeric device id never matches it */
    private static String letters(long n) {
        // Maps each digit to the letter as far from 'a' as the digit is from '0'; for example 305
        // becomes daf.
        return String.valueOf(n).chars().mapToObj(c -> String.valueOf((char) ('a' + c - '0'))).collect(Collectors.joining());
    }

    @Test
    void savesListsAndFindsUpdateRecordsOfADevice() throws Exception {
        long n = uid();
        long specId = product("swprod" + n);
        String resourceId = device(specId, "swdev" + n);

        // resultCode "0" means success; the stored row gets the device and product names, which
        // are looked up from the resource id alone.
        assertEquals("0", saveRecord(resourceId, "1", "2024-03-01 10:00:00").getString("resultCode"));
        Map<String, Object> row = jdbc.queryForMap("select * from iot_software_update_record where RESOURCE_ID = ?", resourceId);
        assertEquals("swdev" + n, row.get("RESOURCE_NAME"));
        assertEquals(specId, ((Number) row.get("PRODUCT_ID")).longValue());
        assertEquals("swprod" + n, row.get("PRODUCT_NAME"));
        // Moves the first record an hour back so the two creation times differ; the list answers
        // the newer record first, as the checks on index 0 and 1 expect.
        jdbc.update("update iot_software_update_record set CREATE_DATE = now() - interval 1 hour where RESOURCE_ID = ?", resourceId);
        saveRecord(resourceId, "0", "2024-03-02 10:00:00");

        // Index 0 is the status "0" record of 03-02 with an empty done date, and index 1 the
        // status "1" record; the two statuses get different display texts.
        JSONObject list = records(map("productId", specId));
        assertEquals(2, list.getIntValue("total"));
        JSONArray result = list.getJSONArray("result");
        assertEquals("2024-03-02 10:00:00", result.getJSONObject(0).getString("updateRequestDate"));
        assertEquals("未完成", result.getJSONObject(0).getString("updateStatusDisplay"));
        assertEquals("", result.getJSONObject(0).getString("updateDoneDate"));
        assertEquals("swdev" + n, result.getJSONObject(1).getString("resourceName"));
        assertEquals("swprod" + n, result.getJSONObject(1).getString("productName"));
        assertEquals("已完成", result.getJSONObject(1).getString("updateStatusDisplay"));

        // The list row's id is the key for the detail lookup; a negative id matches nothing and
        // gives a null result rather than an error.
        long id = result.getJSONObject(1).getLongValue("id");
        JSONObject info = post(RECORD + "findSoftwareUpdateRecordInfo", map("id", id)).getJSONObject("result");
        assertEquals(resourceId, info.getString("resourceId"));
        assertEquals("已完成", info.getString("updateStatusDisplay"));
        assertNull(post(RECORD + "findSoftwareUpdateRecordInfo", map("id", -n)).get("result"));
    }

    @Test
    void filtersUpdateRecordsByDeviceAndRequestTime() throws Exception {
        // The suffix has no digits, so the name filter on swdev plus this suffix cannot also match
        // a numeric resource id.
        String n = letters(uid());
        long specId = product("swprod" + n);
        String resourceId = device(specId, "swdev" + n);
        String other = device(specId, "swother" + n);
        saveRecord(resourceId, "1", "2024-04-01 08:00:00");
        saveRecord(resourceId, "1", "2024-04-03 08:00:00");
        saveRecord(other, "1", "2024-04-02 08:00:00");

        // deviceIdOrName matches by id here and by name on the next line; either way the other
        // device's record is left out.
        assertEquals(2, records(map("productId", specId, "deviceIdOrName", resourceId)).getIntValue("total"));
        assertEquals(2, records(map("deviceIdOrName", "swdev" + n)).getIntValue("total"));
        // The window from 04-01 12:00 to 04-03 08:00 drops the 04-01 08:00 record and keeps 04-02
        // and 04-03, so an end time equal to a request time counts as inside; the next check
        // relies on the same.
        JSONObject window = records(map("productId", specId, "startTime", "2024-04-01 12:00:00", "endTime", "2024-04-03 08:00:00"));
        assertEquals(2, window.getIntValue("total"));
        assertEquals(1, records(map("productId", specId, "deviceIdOrName", other, "endTime", "2024-04-02 08:00:00")).getIntValue("total"));
    }

    @Test
    void updateRecordsNeedAKnownDevice() throws Exception {
        long n = uid();
        // Without a resourceId, or with one no device has, saving throws and stores no row; the
        // detail lookup without an id throws too.
        assertThrows(Exception.class, () -> post(RECORD + "saveSoftwareUpdateRecord", map("updateStatus", "1")));
        assertThrows(Exception.class, () -> saveRecord("none" + n, "1", "2024-03-01 10:00:00"));
        assertEquals(0, jdbc.queryForObject("select count(*) from iot_software_update_record where RESOURCE_ID = ?", Long.class, "none" + n));
        assertThrows(Exception.class, () -> post(RECORD + "findSoftwareUpdateRecordInfo", map()));
    }

    @Test
    void findsTheNewestSoftwareOfTheDeviceProduct() throws Exception {
        long n = uid();
        long specId = product("swprod" + n);
        String resourceId = device(specId, "swdev" + n);
        // Ages 0, 3 and -1 days: the other product's APK is the newest of all yet must not be
        // answered, so the choice is limited to the device's product before taking the newest.
        long newest = apk(specId, "t" + n, "swnew" + n, "2.0", 0);
        apk(specId, "t" + n, "swold" + n, "1.0", 3);
        apk(product("swprod2" + n), "t" + n, "swelse" + n, "9.0", -1);

        JSONObject latest = post(RECORD + "findLatestSoftware", map("resourceId", resourceId)).getJSONObject("result");
        assertEquals(newest, latest.getLongValue("softwareApkId"));
        assertEquals("2.0", latest.getString("apkVersion"));
        assertEquals("swnew" + n, latest.getString("name"));
        assertEquals("http://soft/swnew" + n, latest.getString("softwareUrl"));

        // A product without any software gives a null result.
        String bare = device(product("swbare" + n), "swbare" + n);
        assertNull(post(RECORD + "findLatestSoftware", map("resourceId", bare)).get("result"));
    }

    @Test
    void relatesAnApkToADeviceAndListsTheApksItHasAndHasNot() throws Exception {
        long n = uid();
        long specId = product("swprod" + n);
        String resourceId = device(specId, "swdev" + n);
        long a = apk(specId, "t" + n, "swa" + n, "1.0", 1);
        long b = apk(specId, "t" + n, "swb" + n, "2.0", 0);

        // Relating stores exactly one row; a 300-character resource id is answered with resultCode
        // -1 rather than an exception.
        assertEquals("0", post(RELA + "save", map("resourceId", resourceId, "softwareApkId", a)).getString("resultCode"));
        assertEquals(1, jdbc.queryForObject("select count(*) from res_terminal_soft_apk_rela where RESOURCE_ID = ? and SOFTWARE_APK_ID = ?",
                Long.class, resourceId, a));
        assertEquals("-1", post(RELA + "save", map("resourceId", "x".repeat(300), "softwareApkId", b)).getString("resultCode"));
        // resourceId lists the APKs related to the device, each joined with its software name and
        // URL and with the APK protocol as commProtocolType.
        JSONObject has = apks(1, 10, map("resourceId", resourceId));
        assertEquals(1, has.getIntValue("total"));
        assertEquals(String.valueOf(a), apkIds(has));
        JSONObject apk = has.getJSONArray("result").getJSONObject(0);
        assertEquals("swa" + n, apk.getString("name"));
        assertEquals("swa" + n + ".apk", apk.getString("softwareApkName"));
        assertEquals("http://soft/swa" + n, apk.getString("softwareUrl"));
        assertEquals("mqtt", apk.getString("commProtocolType"));
        // resourceIdNoteq lists APKs not related to the device; the type filter keeps out other
        // tests' APKs, leaving only b.
        assertEquals(String.valueOf(b), apkIds(apks(1, 10, map("resourceIdNoteq", resourceId, "softwareType", "t" + n))));

        // After the relation is deleted the device has no APK, and both a and b count as
        // unrelated.
        assertEquals("0", post(RELA + "delete", map("resourceId", resourceId, "softwareApkId", a)).getString("resultCode"));
        assertEquals(0, jdbc.queryForObject("select count(*) from res_terminal_soft_apk_rela where RESOURCE_ID = ?", Long.class, resourceId));
        assertEquals(0, apks(1, 10, map("resourceId", resourceId)).getIntValue("total"));
        assertEquals(2, apks(1, 10, map("resourceIdNoteq", resourceId, "softwareType", "t" + n)).getIntValue("total"));
    }

    @Test
    void listsApksWithoutADeviceFilter() throws Exception {
        long n = uid();
        long specId = product("swprod" + n);
        long a = apk(specId, "t" + n, "swa" + n, "1.0", 1);
        long b = apk(specId, "t" + n, "swb" + n, "2.0", 0);

        // Rows from other tests share the tables, so the unfiltered total can only be bounded from
        // below.
        JSONObject all = apks(1, 10, map());
        assertEquals("0", all.getString("resultCode"));
        assertTrue(all.getLongValue("total") >= 2);
        JSONObject byType = apks(1, 10, map("softwareType", "t" + n));
        assertEquals(2, byType.getIntValue("total"));
        assertEquals(a + "," + b, apkIds(byType));
        // Page 2 of size 1 still reports the filtered total of 2 but holds one row.
        JSONObject secondPage = apks(2, 1, map("softwareType", "t" + n));
        assertEquals(2, secondPage.getIntValue("total"));
        assertEquals(1, secondPage.getJSONArray("result").size());
        // name and apkVersion must both match: swb at version 1.0 gives no rows.
        assertEquals(String.valueOf(b), apkIds(apks(1, 10, map("name", "swb" + n, "apkVersion", "2.0"))));
        assertEquals("", apkIds(apks(1, 10, map("name", "swb" + n, "apkVersion", "1.0"))));
    }
}
