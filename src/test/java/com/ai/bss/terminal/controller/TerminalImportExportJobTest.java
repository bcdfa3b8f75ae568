/*
 * Checks the CSV device import, its import log, and the three CSV downloads under /dmp/terminal.
 * importLines builds a UTF-8 CSV with a BOM, the template title and CRLF line ends, uploads it as
 * multipart field file and answers the ImportLog. assertLog checks that log's counts, and reasons
 * reads each line's failure reason from cb_import_log_detail. productWithDevices imports two good
 * lines for a fresh product, so the download tests have devices under customer 114. download
 * parses a CSV answer back into lines after checking its BOM.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class TerminalImportExportJobTest extends JobTest {

    private static final String URL = "/dmp/terminal/";

    /**
     * The template's column titles, in the order every imported line must follow; the template
     * download must answer exactly this line.
     */
    private static final String TITLE = "设备名称(必填),产品ID(必填),设备序列号(必填),经度,纬度,备注";

    /** uploads a CSV of the template's title and the lines, answers the ImportLog */
    private JSONObject importLines(String... lines) throws Exception {
        // Every line, the last included, ends in CRLF, the same separator download splits on.
        String csv = "\uFEFF" + TITLE + "\r\n" + String.join("\r\n", lines) + "\r\n";
        MockMultipartFile file = new MockMultipartFile("file", "devices.csv", "text/csv", csv.getBytes(StandardCharsets.UTF_8));
        JSONObject answer = JSON.parseObject(mvc.perform(MockMvcRequestBuilders.multipart(URL + "importTerminalInfo").file(file))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        // On failure the assertion message shows the whole answer.
        assertEquals("0", answer.getString("resultCode"), answer.toJSONString());
        return answer.getJSONObject("result");
    }

    /**
     * Compares the four counts and the status as one array, so a single failure shows all of them;
     * logType and name are the same for every import here.
     */
    private static void assertLog(JSONObject log, long total, long success, long failed, String status) {
        assertEquals("4", log.getString("logType"));
        assertEquals("devices.csv", log.getString("name"));
        assertArrayEquals(new Object[] {total, success, failed, status}, new Object[] {log.getLongValue("totalCount"),
                log.getLongValue("successCount"), log.getLongValue("failedCount"), log.getString("status")});
    }

    /** the failed reason of each line of the import, in file order ("" for a line that became a device) */
    private List<String> reasons(JSONObject log) {
        // Lines that became devices have no FAILED_REASON, and coalesce turns that null into an
        // empty string so the list compares as plain strings.
        return jdbc.queryForList("select coalesce(FAILED_REASON, '') from cb_import_log_detail where LOG_ID = ? order by DETAIL_ID",
                String.class, log.getLongValue("logId"));
    }

    /** the CSV lines a download answers, title first, without the BOM */
    private List<String> download(String job, String... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(URL + job);
        // params holds name and value pairs, so the loop steps by two.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        String csv = mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals('\uFEFF', csv.charAt(0), csv);
        // String.split drops trailing empty strings, so the final CRLF leaves no empty last line.
        return Arrays.asList(csv.substring(1).split("\r\n"));
    }

    /** a product with two imported devices (customer 114), answers {specId, product name, sn} */
    private String[] productWithDevices() throws Exception {
        String sn = "SN" + uid();
        String name = "ie" + uid();
        long specId = product(name);
        // The second line leaves longitude, latitude and remarks empty, and both lines must still
        // import.
        assertLog(importLines("d1-" + sn + "," + specId + "," + sn + "-1,116.39,39.91,first", "d2-" + sn + "," + specId + "," + sn + "-2,,,"),
                2, 2, 0, "0");
        return new String[] {String.valueOf(specId), name, sn};
    }

    private String resourceId(String sn) {
        return jdbc.queryForObject("select RESOURCE_ID from res_terminal where TERMINAL_SN = ?", String.class, sn);
    }

    @Test
    void downloadTemplateAnswersTheTitleLine() throws Exception {
        assertEquals(List.of(TITLE), download("downloadTemplate"));
    }

    @Test
    void importTerminalInfoStoresTheGoodLinesAndLogsTheFailedOne() throws Exception {
        long specId = product("ii" + uid());
        String sn = "SN" + uid();
        // Line b stops after the serial number and still imports; line c has no serial number and
        // fails.
        JSONObject log = importLines("a-" + sn + "," + specId + "," + sn + "-a,116.39,39.91,first",
                "b-" + sn + "," + specId + "," + sn + "-b", "c-" + sn + "," + specId + ",,1,2,no sn");
        assertLog(log, 3, 2, 1, "1");
        assertEquals(List.of("", "", "设备序列号不能为空"), reasons(log));
        Map<String, Object> a = jdbc.queryForMap("select * from res_terminal where TERMINAL_SN = ?", sn + "-a");
        // Besides the file's values, the stored row carries customer 114 and the management,
        // resource and data states that the import sets.
        assertArrayEquals(new Object[] {"a-" + sn, specId, "first", 114L, 701005001L, 701008002L, "1"}, new Object[] {a.get("RESOURCE_NAME"),
                a.get("SPEC_ID"), a.get("REMARKS"), a.get("CUST_ID"), a.get("MGMT_STATE"), a.get("RES_STATE"), a.get("DATA_STATUS")});
        assertEquals("b-" + sn, jdbc.queryForObject("select RESOURCE_NAME from res_terminal where TERMINAL_SN = ?", String.class, sn + "-b"));
        assertEquals(0, jdbc.queryForObject("select count(*) from res_terminal where RESOURCE_NAME = ?", Integer.class, "c-" + sn));
    }

    @Test
    void importTerminalInfoRejectsLinesLackingOrMismatchingAValue() throws Exception {
        long specId = product("ir" + uid());
        String sn = "SN" + uid();
        // Six lines, each with one defect except the fifth: no name, no product id, a product id
        // no product has, a non-numeric product id, a good line, and a line reusing the fifth
        // line's serial number.
        JSONObject log = importLines("," + specId + "," + sn + "-1", "n-" + sn + ",," + sn + "-2", "n-" + sn + "," + uid() + "," + sn + "-3",
                "n-" + sn + ",x1," + sn + "-4", "n-" + sn + "," + specId + "," + sn + "-5", "m-" + sn + "," + specId + "," + sn + "-5");
        assertLog(log, 6, 1, 5, "1");
        // Reasons follow file order; the duplicate is caught against the line imported just before
        // it.
        assertEquals(List.of("设备名称不能为空", "产品ID不能为空", "产品ID不存在", "设备ID格式错误", "", "设备序列号重复"), reasons(log));
        assertEquals(1, jdbc.queryForObject("select count(*) from res_terminal where TERMINAL_SN like ?", Integer.class, sn + "-%"));
    }

    @Test
    void downloadTerminalAllInfoListsTheDevicesWithProductAndStates() throws Exception {
        String[] p = productWithDevices();
        // Moves device 2 to customer 115 and gives it a name containing a comma, so each customer
        // filter answers one device and the quoting can be checked.
        jdbc.update("update res_terminal set CUST_ID = 115, RESOURCE_NAME = ? where TERMINAL_SN = ?", "d2, " + p[2], p[2] + "-2");
        String title = "设备ID,设备名称,所属产品,生命周期,设备状态";
        // Rows carry the product name rather than its id, and end in a comma after the state
        // column.
        assertEquals(List.of(title, resourceId(p[2] + "-1") + ",d1-" + p[2] + "," + p[1] + ",注册,离线,"),
                download("downloadTerminalAllInfo", "customerIds", "114", "specId", p[0]));
        // The name containing a comma comes back quoted.
        assertEquals(List.of(title, resourceId(p[2] + "-2") + ",\"d2, " + p[2] + "\"," + p[1] + ",注册,离线,"),
                download("downloadTerminalAllInfo", "customerIds", "115", "specId", p[0]));
    }

    @Test
    void downloadTerminalDetailsListsTheDevicesWithProductAndStates() throws Exception {
        String[] p = productWithDevices();
        jdbc.update("update res_terminal set MSISDN = ? where TERMINAL_SN = ?", "M" + p[2], p[2] + "-1");
        List<String> lines = download("downloadTerminalDetails", "customerIds", "114", "specId", p[0]);
        assertEquals("设备ID,设备名称,所属EC客户,MSISDN,所属产品,设备生命周期,设备状态,激活时间", lines.get(0));
        // Compared as a set so row order does not matter; the customer name and activation time
        // are empty for these devices.
        assertEquals(Set.of(resourceId(p[2] + "-1") + ",d1-" + p[2] + ",,M" + p[2] + "," + p[1] + ",注册,离线,,",
                resourceId(p[2] + "-2") + ",d2-" + p[2] + ",,," + p[1] + ",注册,离线,,"), Set.copyOf(lines.subList(1, lines.size())));
    }

    @Test
    void downloadBindingCardAndTerminalAllInfoListsTheDevicesBoundToCards() throws Exception {
        String[] p = productWithDevices();
        jdbc.update("update res_terminal set ICCID = ?, MSISDN = ? where TERMINAL_SN = ?", "I" + p[2], "M" + p[2], p[2] + "-1");
        // The filter value is the serial-number stem, which both device names contain, yet only
        // the card-bound device is listed.
        List<String> lines = download("downloadBindingCardAndTerminalAllInfo", "customerIds", "114", "resourceIdOrNa", p[2]);
        assertEquals(2, lines.size());
        assertEquals("EC客户名称,设备ID,设备名称,ICCID,MSISDN,IMSI,创建时间", lines.get(0));
        String bound = "," + resourceId(p[2] + "-1") + ",d1-" + p[2] + ",I" + p[2] + ",M" + p[2] + ",,";
        // The row starts with an empty customer name and ends with the creation time and a
        // trailing comma.
        assertTrue(lines.get(1).startsWith(bound) && lines.get(1).matches(".*,20\\d\\d-\\d\\d-\\d\\d [0-9:.]+,"), lines.get(1));
    }

    @Test
    void downloadsWithoutCustomerIdsAnswerTheParameterError() throws Exception {
        // Each download answers its own message when customerIds is absent.
        assertEquals("customerIdList不能为空", get(URL + "downloadTerminalAllInfo", "specId", 1).getString("resultMsg"));
        assertEquals("customerIdList 请至少填写一个", get(URL + "downloadTerminalDetails").getString("resultMsg"));
        assertEquals("客户ID不能为空", get(URL + "downloadBindingCardAndTerminalAllInfo").getString("resultMsg"));
        // A customer id that is not a number answers resultCode -1.
        assertEquals("-1", get(URL + "downloadTerminalAllInfo", "customerIds", "1x4").getString("resultCode"));
    }
}
