/*
 * Exercises the product endpoints under /dmp/terminal/ through the JobTest helpers. Each test
 * builds its own products, devices and message specs with names built from uid() values, posts a
 * request, and then checks the JSON answer or the database rows it leaves. products() supplies
 * three products, of which only the first has a device, and assertProduct checks every display
 * field of one answered row. Listing, detail, CSV export and delete are covered, and
 * findTerminalMessageParsing is followed from topic and product or device to the parsing metadata.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class TerminalProductJobTest extends JobTest {

    private static final String URL = "/dmp/terminal/";

    /** three products named after the tag (MQTT device, CoAP gateway, MQTT device), the first with one device */
    private long[] products(String tag) throws Exception {
        long a = product(tag + " 甲");
        // Only the second product gets three extra codes from product(), and the assertions below
        // expect it displayed as CoAP and 网关; the other two use product()'s defaults.
        long b = product(tag + " 乙", 701016001L, 701002002L, 701003002L);
        long c = product(tag + " 丙");
        // Only the first product gets a device, so terminalCount is 1 for p[0] and 0 for the other
        // two, and deleteResourceSpec refuses p[0] alone.
        device(a, "dev" + uid());
        return new long[] {a, b, c};
    }

    /**
     * Checks one answered product row field by field: productKey must be "pk" followed by the spec
     * id, and the data exchange protocol is JSON for every product these tests create.
     */
    private static void assertProduct(JSONObject row, long specId, String name, String protocol, String type, int devices) {
        assertEquals(specId, row.getLongValue("specId"));
        assertEquals(name, row.getString("specName"));
        assertEquals("pk" + specId, row.getString("productKey"));
        assertEquals(protocol, row.getString("physicalProtocolDisplay"));
        assertEquals(type, row.getString("resourceSpecTypeDisplay"));
        assertEquals("JSON", row.getString("dataExchangeProtocolDisplay"));
        assertEquals(devices, row.getIntValue("terminalCount"));
        // Only the length is checked, because the creation time changes on every run; 19
        // characters fits a yyyy-MM-dd HH:mm:ss value.
        assertEquals(19, row.getString("createDateStr").length());
    }

    @Test
    void findTerminalProductListPagesByPartOfTheNameOrTheId() throws Exception {
        // The tag is the name filter, so the total of 3 below depends on no other product name
        // containing it.
        String tag = "pl" + uid();
        long[] p = products(tag);
        // Page 1 of size 2 over 3 matches keeps total at 3 but holds 2 rows, in reverse order of
        // creation (丙, then 乙); page 2 holds the remaining 甲.
        JSONObject first = post(URL + "findTerminalProductList", page(1, 2, map("specIdOrName", tag)));
        assertEquals(3, first.getLongValue("total"));
        JSONArray rows = first.getJSONArray("result");
        assertEquals(2, rows.size());
        assertProduct(rows.getJSONObject(0), p[2], tag + " 丙", "MQTT", "设备", 0);
        assertProduct(rows.getJSONObject(1), p[1], tag + " 乙", "CoAP", "网关", 0);
        JSONArray second = post(URL + "findTerminalProductList", page(2, 2, map("specIdOrName", tag))).getJSONArray("result");
        assertEquals(1, second.size());
        assertProduct(second.getJSONObject(0), p[0], tag + " 甲", "MQTT", "设备", 1);

        // The same specIdOrName parameter also matches an exact spec id, giving a single row.
        JSONObject byId = post(URL + "findTerminalProductList", page(1, 10, map("specIdOrName", String.valueOf(p[1]))));
        assertEquals(1, byId.getLongValue("total"));
        assertProduct(byId.getJSONArray("result").getJSONObject(0), p[1], tag + " 乙", "CoAP", "网关", 0);
    }

    @Test
    void findTerminalProductListNotPageAndFindTerminalProductAnswerTheSameValues() throws Exception {
        String tag = "pn" + uid();
        long[] p = products(tag);
        // The unpaged list filters on the specName key and, like the paged list, answers in
        // reverse order of creation, so p[0] sits at index 2.
        JSONArray rows = post(URL + "findTerminalProductListNotPage", map("specName", tag)).getJSONArray("result");
        assertEquals(3, rows.size());
        assertProduct(rows.getJSONObject(2), p[0], tag + " 甲", "MQTT", "设备", 1);
        assertProduct(rows.getJSONObject(1), p[1], tag + " 乙", "CoAP", "网关", 0);

        JSONObject detail = post(URL + "findTerminalProduct", map("specId", p[0])).getJSONObject("result");
        assertProduct(detail, p[0], tag + " 甲", "MQTT", "设备", 1);
        // This product has no message specs, so terminalMessageSpecs is an empty array rather than
        // absent.
        assertEquals(0, detail.getJSONArray("terminalMessageSpecs").size());
        // An unknown spec id is not an error: the answer keeps resultCode "0" and carries no
        // result.
        JSONObject unknown = post(URL + "findTerminalProduct", map("specId", uid()));
        assertEquals("0", unknown.getString("resultCode"));
        assertNull(unknown.get("result"));
    }

    @Test
    void exportTerminalProductListAnswersACsvOfTheProducts() throws Exception {
        String tag = "pe" + uid();
        long[] p = products(tag);
        // The export is a GET with a query parameter and is read from the raw servlet response
        // rather than parsed as JSON.
        MockHttpServletResponse response = mvc.perform(MockMvcRequestBuilders.get(URL + "exportTerminalProductList")
                .param("specName", tag)).andReturn().getResponse();
        assertTrue(response.getHeader("Content-Disposition").startsWith("attachment; filename*=UTF-8''"));
        // Rows are separated by CRLF; 4 lines means the header plus one line per product, in
        // creation order here, unlike the list endpoints.
        String[] lines = response.getContentAsString(StandardCharsets.UTF_8).split("\r\n");
        assertEquals(4, lines.length);
        // The header starts with a UTF-8 byte order mark; in each data row the empty third field
        // is the model column, and the trailing time column is left unchecked by startsWith.
        assertEquals("\uFEFF产品ID,产品名称,产品型号,产品密钥,通讯协议,设备数,添加时间", lines[0]);
        assertTrue(lines[1].startsWith(p[0] + "," + tag + " 甲,,pk" + p[0] + ",MQTT,1,"), lines[1]);
        assertTrue(lines[2].startsWith(p[1] + "," + tag + " 乙,,pk" + p[1] + ",CoAP,0,"), lines[2]);
        assertTrue(lines[3].startsWith(p[2] + "," + tag + " 丙,,pk" + p[2] + ",MQTT,0,"), lines[3]);
    }

    @Test
    void deleteResourceSpecRemovesAProductWithoutDevicesOnly() throws Exception {
        String tag = "pd" + uid();
        long[] p = products(tag);
        // Deleting a product without devices removes its rows from both cb_spec and
        // res_resource_spec, hence the sum of 0.
        assertEquals("0", post(URL + "deleteResourceSpec", map("specId", p[1])).getString("resultCode"));
        assertEquals(0, count("cb_spec", p[1]) + count("res_resource_spec", p[1]));

        // p[0] has a device, so deletion is refused with -1 and both of its rows stay.
        JSONObject refused = post(URL + "deleteResourceSpec", map("specId", p[0]));
        assertEquals("-1", refused.getString("resultCode"));
        assertEquals("该产品已关联设备，不能删除", refused.getString("resultMsg"));
        assertEquals(2, count("cb_spec", p[0]) + count("res_resource_spec", p[0]));

        // This step depends on p[1] having been deleted above: a second delete of the same id
        // answers that the id does not exist.
        assertEquals("产品ID不存在", post(URL + "deleteResourceSpec", map("specId", p[1])).getString("resultMsg"));
    }

    private int count(String table, long specId) {
        // Table names come from the callers' string constants; only the spec id is bound as a
        // parameter.
        return jdbc.queryForObject("select count(*) from " + table + " where SPEC_ID = ?", Integer.class, specId);
    }

    /** a message spec of the product with the topic, and, when code is given, its parsing rule and metadata */
    private void messageSpec(long productId, String topic, String code) {
        // The message spec gets its own id, separate from the product, which it references through
        // RESOURCE_SPEC_ID; the parsing rule is keyed by this message spec id and the metadata by
        // the code.
        long specId = uid();
        jdbc.update("insert into cb_spec (SPEC_ID, SPEC_NAME, CREATE_DATE) values (?, ?, now())", specId, "上报" + specId);
        jdbc.update("insert into cb_message_spec (SPEC_ID, MESSAGE_TOPIC, RESOURCE_SPEC_ID) values (?, ?, ?)", specId, topic, productId);
        if (code != null) {
            jdbc.update("insert into res_message_parsing (MESSAGE_SPEC_ID, MESSAGE_PARSING_CODE) values (?, ?)", specId, code);
            jdbc.update("insert into ai_meta_data (CODE, NAME, CONTENT) values (?, '温度解析', '{\"temp\":\"float\"}')", code);
        }
    }

    @Test
    void findTerminalMessageParsingAnswersTheMetadataOfTheTopicsParsingRule() throws Exception {
        long productId = product("pm" + uid());
        String code = "PARSE_" + uid();
        messageSpec(productId, "up/temp", code);
        // The lookup runs from topic and product to the message spec, then to its parsing code,
        // then to the ai_meta_data row whose code, name and content are answered.
        JSONObject metaData = post(URL + "findTerminalMessageParsing", map("topic", "up/temp", "productId", productId)).getJSONObject("result");
        assertEquals(code, metaData.getString("code"));
        assertEquals("温度解析", metaData.getString("name"));
        assertEquals("{\"temp\":\"float\"}", metaData.getString("content"));
    }

    @Test
    void findTerminalMessageParsingFindsTheProductOfADeviceAndRejectsMissingOrUnknownInput() throws Exception {
        long productId = product("pm" + uid());
        String code = "PARSE_" + uid();
        messageSpec(productId, "up/temp", code);
        messageSpec(productId, "up/raw", null);
        // Given only a device id, the endpoint resolves the device's product and finds the same
        // parsing code it finds by product id.
        String resourceId = device(productId, "dev" + uid());
        assertEquals(code, post(URL + "findTerminalMessageParsing", map("topic", "up/temp", "resourceId", resourceId))
                .getJSONObject("result").getString("code"));

        assertError("TOPIC不能为空", map("topic", "", "productId", productId));
        assertError("产品ID 或 设备ID 不能为空", map("topic", "up/temp"));
        assertError("设备ID 不存在", map("topic", "up/temp", "resourceId", "none" + uid()));
        // up/raw has a message spec but no parsing rule, so no metadata can be found for it.
        assertError("元数据配置项 不存在", map("topic", "up/raw", "productId", productId));
    }

    /**
     * Messages are compared after trim(), so any surrounding whitespace in resultMsg is ignored.
     */
    private void assertError(String message, Object body) throws Exception {
        JSONObject answer = post(URL + "findTerminalMessageParsing", body);
        assertEquals("-1", answer.getString("resultCode"));
        assertEquals(message, answer.getString("resultMsg").trim());
    }
}
