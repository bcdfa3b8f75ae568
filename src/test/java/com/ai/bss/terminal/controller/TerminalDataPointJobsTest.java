/*
 * Tests saving device message data points and reading them back through the parsed-data queries,
 * and the target values kept in Redis and the database. messageSpec builds the topic specs a point
 * needs, and events are saved before points so their ids can be reused. The asset test points the
 * service's outgoing URLs at a local socket, and answer captures those posts. It restores the URLs
 * afterwards. The target test writes through the endpoint and then compares the Redis values with
 * the rows in the database.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.ai.bss.terminal.service.TerminalDataPointService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** Data points of device messages, their parsed-data queries, and target values. */
class TerminalDataPointJobsTest extends JobTest {

    /**
     * Read and cleared directly so cached targets can be told apart from stored ones.
     */
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Its two outgoing URL fields are pointed at a local server in the asset test.
     */
    @Autowired
    private TerminalDataPointService dataPointService;

    private long messageSpec(long productId, String topic, Long upSpecId) {
        long specId = uid();
        // Each message spec is a cb_spec row plus a cb_message_spec row tying a topic to a
        // product; upSpecId, when set, is another spec's id, reported back as the message type.
        jdbc.update("insert into cb_spec (SPEC_ID, SPEC_NAME, CREATE_DATE) values (?, ?, now())", specId, topic + " spec");
        jdbc.update("insert into cb_message_spec (SPEC_ID, MESSAGE_TOPIC, RESOURCE_SPEC_ID, UP_SPEC_ID) values (?, ?, ?, ?)",
                specId, topic, productId, upSpecId);
        return specId;
    }

    private int points(String resourceId) {
        return jdbc.queryForObject("select count(*) from res_terminal_data_point where RESOURCE_ID = ?", Integer.class, resourceId);
    }

    @Test
    void savesAPointWithItsParametersAndTheParsedDataQueriesFindIt() throws Exception {
        long product = product("point product");
        long type = messageSpec(product, "dataType", null);
        long spec = messageSpec(product, "uploadData", type);
        String device = device(product, "point device");
        // The event is saved first; its id goes in as terminalEventId and comes back as the data
        // point id.
        JSONObject event = post("/dmp/terminalEvent/saveTerminalEvent", map("resourceId", device, "messageTopic", "uploadData"));

        JSONObject point = post("/dmp/terminalDataPoint/saveTerminalDataPoint", map("resourceId", device, "messageTopic", "uploadData",
                "terminalEventId", event.getString("eventId"), "parseNumberParamMap", map("temp", 21.5, "hum", 40),
                "parseStringParamMap", map("mode", "auto")));
        // The answer is filled in from the device, the topic's spec, its up spec and the product.
        assertEquals("point device", point.getString("resourceName"));
        assertEquals("uploadData spec", point.getString("eventSpecName"));
        assertEquals(String.valueOf(spec), point.getString("eventSpecId"));
        assertEquals("point product", point.getString("specName"));
        assertEquals("dataType spec", point.getString("eventTypeName"));
        assertEquals(String.valueOf(type), point.getString("messageTypeId"));
        assertEquals(event.getString("eventId"), point.getString("dataPointId"));
        Map<String, Object> row = jdbc.queryForMap("select * from res_terminal_data_point where RESOURCE_ID = ?", device);
        // Number and string parameters are stored as two separate JSON columns.
        assertEquals(21.5, JSON.parseObject((String) row.get("PARSE_NUMBER_PARAM")).getDouble("temp"));
        assertEquals("auto", JSON.parseObject((String) row.get("PARSE_STRING_PARAM")).getString("mode"));

        Map<String, Object> byDevice = map("resourceId", device);
        // Both query families answer the parameters flattened into the row, with temp, hum and
        // mode as top-level keys.
        for (String prefix : new String[] {"/dmp/terminalEvent", "/dmp/terminalEventInfluxDb"}) {
            JSONObject page = post(prefix + "/findTerminalEventDataParseES", page(1, 10, byDevice));
            assertEquals(1L, page.getLong("total"));
            assertParameters(page.getJSONArray("result").getJSONObject(0));
            assertParameters(post(prefix + "/findTerminalEventDataParseInResourceIdsLastData", byDevice).getJSONArray("result").getJSONObject(0));
            assertParameters(post(prefix + "/findTerminalDataPointESDetail", map("resourceId", device, "eventSpecId", String.valueOf(spec),
                    "messageTypeId", String.valueOf(type))).getJSONObject("result"));
        }
        assertParameters(post("/dmp/terminalDataPoint/findTerminalDataPoint", map("resourceId", device, "resourceSpecId", String.valueOf(product),
                "eventSpecId", String.valueOf(spec), "messageTypeId", String.valueOf(type))).getJSONObject("result"));
        JSONObject monitored = post("/dmp/terminalEvent/findTerminalEventParseForPage", page(1, 10, byDevice));
        assertEquals(1L, monitored.getLong("total"));
        assertParameters(monitored.getJSONArray("result").getJSONObject(0));
        assertParameters(post("/dmp/terminalEvent/findTerminalDataStreamResolveDetail", map("resourceId", device, "messageTopic", "uploadData",
                "eventId", event.getLong("eventId"))).getJSONObject("result"));

        // A second point with only number parameters is stored under its own event id.
        String numbersOnly = post("/dmp/terminalEvent/saveTerminalEvent", map("resourceId", device, "messageTopic", "uploadData")).getString("eventId");
        post("/dmp/terminalDataPoint/saveTerminalDataPoint", map("resourceId", device, "messageTopic", "uploadData",
                "terminalEventId", numbersOnly, "parseNumberParamMap", map("temp", 22.5)));
        assertEquals(22.5, JSON.parseObject(jdbc.queryForObject("select PARSE_NUMBER_PARAM from res_terminal_data_point where DATA_POINT_ID = ?",
                String.class, numbersOnly)).getDouble("temp"));
    }

    private static void assertParameters(JSONObject point) {
        assertEquals(21.5, point.getDouble("temp"));
        // hum was sent as 40 and is read back as 40.0.
        assertEquals(40.0, point.getDouble("hum"));
        assertEquals("auto", point.getString("mode"));
    }

    @Test
    void storesAPointWithoutParametersForTheDeviceAndAgainForItsAsset() throws Exception {
        long product = product("asset point product");
        messageSpec(product, "uploadData", null);
        String device = device(product, "asset point device");
        long assetProduct = product("asset product");
        String asset = device(assetProduct, "asset of the point");
        // Relation type 1 links the asset to the device.
        jdbc.update("insert into res_terminal_rela (RESOURCE_ID, REL_RESOURCE_ID, TERMINAL_RELA_TYPE) values (?, ?, '1')", asset, device);

        JSONObject point;
        List<String> posts;
        // The original URLs are kept and restored in finally, so later tests that share the
        // service see them again.
        Object linkageUrl = ReflectionTestUtils.getField(dataPointService, "linkageDataPointUrl");
        Object alarmUrl = ReflectionTestUtils.getField(dataPointService, "assetAlarmDataUrl");
        // Port 0 takes any free port; both URLs point at it so answer can capture both posts.
        try (ServerSocket server = new ServerSocket(0)) {
            ReflectionTestUtils.setField(dataPointService, "linkageDataPointUrl", "http://localhost:" + server.getLocalPort() + "/linkage");
            ReflectionTestUtils.setField(dataPointService, "assetAlarmDataUrl", "http://localhost:" + server.getLocalPort() + "/alarm");
            point = post("/dmp/terminalDataPoint/saveTerminalDataPoint", map("resourceId", device, "messageTopic", "uploadData"));
            posts = answer(server, 2);
        } finally {
            ReflectionTestUtils.setField(dataPointService, "linkageDataPointUrl", linkageUrl);
            ReflectionTestUtils.setField(dataPointService, "assetAlarmDataUrl", alarmUrl);
        }
        // Arrival order can vary, and sorting puts /alarm before /linkage. The alarm post carries
        // the device id as a query parameter, and each body names the asset.
        posts.sort(null);
        assertTrue(posts.get(0).startsWith("/alarm?resourceId=" + device + " {") && posts.get(1).startsWith("/linkage {"), posts.toString());
        for (String post : posts) {
            assertEquals(asset, JSON.parseObject(post.substring(post.indexOf(' '))).getString("assetId"));
        }
        // Although no parameters were sent, one point is stored for the device and one for its
        // asset.
        assertEquals(device, point.getString("resourceId"));
        assertEquals(asset, point.getString("assetId"));
        assertEquals("asset of the point", point.getString("assetName"));
        assertEquals(String.valueOf(assetProduct), point.getString("assetModelId"));
        assertEquals(1, points(device));
        assertEquals(1, points(asset));
    }

    /** answers the next posts to the server ("path body" each) and fails if the service keeps a connection open after the answer */
    private static List<String> answer(ServerSocket server, int posts) throws Exception {
        List<String> requests = new ArrayList<>();
        // Waits at most 10 s for each connection and 5 s for each read, so a missing post or a
        // connection left open fails the test instead of hanging.
        server.setSoTimeout(10000);
        for (int i = 0; i < posts; i++) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                String head = "";
                // Reads the head one byte at a time up to the blank line, so no body bytes are
                // taken early.
                for (int c; !head.endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
                    head += (char) c;
                }
                // Content-Length in any letter case gives the body size; without it the body is
                // taken as empty.
                Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
                byte[] body = in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
                // The second word of the request line is the path with its query, for example
                // /linkage.
                requests.add(head.split(" ")[1] + " " + new String(body, StandardCharsets.UTF_8));
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // After the empty 200 answer the client must close; any further byte, or a read
                // timeout, fails the test.
                assertEquals(-1, in.read());
            }
        }
        return requests;
    }

    @Test
    void refusesPointsOfAnUnknownDeviceOrTopicAndStoresNothing() throws Exception {
        long product = product("refused point product");
        messageSpec(product, "uploadData", null);
        String device = device(product, "refused point device");
        String unknown = "nodevice" + uid();
        // An unknown device and an unknown topic are refused with different messages, and neither
        // stores a point.
        assertEquals("设备ID无效！", refusal(map("resourceId", unknown, "messageTopic", "uploadData")));
        assertEquals("messageTopic或eventSpecId不正确！", refusal(map("resourceId", device, "messageTopic", "noSuchTopic")));
        assertEquals(0, points(unknown));
        assertEquals(0, points(device));
    }

    private String refusal(Map<String, Object> point) {
        // The service's message sits on the cause of the exception post throws.
        return assertThrows(Exception.class, () -> post("/dmp/terminalDataPoint/saveTerminalDataPoint", point)).getCause().getMessage();
    }

    @Test
    void keepsTargetsInRedisAndAnswersTheStoredOnesWhenRedisHasNone() throws Exception {
        String resourceId = "target" + uid();
        String task = "task" + uid();
        List<String> keys = Arrays.asList("STATIC_TARGET_" + resourceId + "_" + task, "MEASURE_TARGET_" + resourceId + "_" + task,
                "CALCULATE_TARGET_" + resourceId + "_" + task);
        // time.charAt(9) is the last digit of the day, so the measured len is 1 for the first save
        // and 2 for the second.
        for (String time : new String[] {"2020-05-01 08:00:00", "2020-05-02 08:00:00"}) {
            assertEquals("0", post("/dmp/terminalDataPoint/saveTargetValue", Collections.singletonList(map("resourceId", resourceId,
                    "taskInstanceId", task, "eventTime", time, "staticTarget", "{\"len\":10}", "measureTarget", "{\"len\":" + time.charAt(9) + "}",
                    "calculateTarget", "{\"diff\":1}"))).getString("resultCode"));
        }
        // Redis holds one value per key, from the latest save, with eventTime inside; the database
        // keeps both rows.
        assertEquals("2020-05-02 08:00:00", JSON.parseObject(redis.opsForValue().get(keys.get(0))).getString("eventTime"));
        assertEquals(2, jdbc.queryForObject("select count(*) from res_terminal_event_target where RESOURCE_ID = ? and TASK_INSTANCE_ID = ?",
                Integer.class, resourceId, task));
        Map<String, Object> query = map("resourceId", resourceId, "taskInstanceId", task);

        // While the keys exist, the answer is the single cached entry.
        JSONArray cached = JSON.parseArray(findTargets(query));
        assertEquals(1, cached.size());
        assertEquals("2020-05-02 08:00:00", cached.getJSONObject(0).getString("eventTime"));
        assertEquals(2, JSON.parseObject(cached.getJSONObject(0).getString("measureTarget")).getIntValue("len"));
        assertEquals(1, JSON.parseObject(cached.getJSONObject(0).getString("calculateTarget")).getIntValue("diff"));

        // Without the keys, the stored rows come back newest first, and their staticTarget lacks
        // the eventTime that the cached value carries.
        redis.delete(keys);
        JSONArray stored = JSON.parseArray(findTargets(query));
        assertEquals(2, stored.size());
        assertEquals("2020-05-02 08:00:00", stored.getJSONObject(0).getString("eventTime"));
        assertEquals(1, JSON.parseObject(stored.getJSONObject(1).getString("measureTarget")).getIntValue("len"));
        assertEquals(10, JSON.parseObject(stored.getJSONObject(1).getString("staticTarget")).getIntValue("len"));
        assertNull(JSON.parseObject(stored.getJSONObject(1).getString("staticTarget")).get("eventTime"));
    }

    private String findTargets(Map<String, Object> query) throws Exception {
        // The body is read as UTF-8 so any non-ASCII text in it decodes correctly.
        return mvc.perform(MockMvcRequestBuilders.post("/dmp/terminalDataPoint/findTargetValue").contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(query))).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void answersTheDataPointQueriesWithSuccess() throws Exception {
        // A GET with only customerId still answers resultCode 0.
        assertEquals("0", get("/dmp/terminalDataPoint/findTerminalDataPoint", "customerId", 1).getString("resultCode"));
    }
}
