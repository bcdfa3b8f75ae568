/*
 * Tests the LwM2M object lookup, and the observes started when a device comes online, against an
 * in-process HTTP server that stands in for the LwM2M server's client API. Tests fill LINKS with
 * an endpoint's object links, keyed by imei. The handler answers registration lookups from LINKS
 * and records each observe POST into OBSERVES. The server starts when the class loads, and its
 * port is handed to Spring as lwm2m.client.url before the context starts, so the platform's calls
 * reach the stub.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** LwM2M objects of a device (/dmp/terminal/findLwm2mTerminalOjbects) and the observes after it comes online */
class TerminalLwm2mTest extends JobTest {

    /** registrations (imei -> object links) and observes (imei -> paths) of the LwM2M server this test stands in for */
    private static final Map<String, List<String>> LINKS = new ConcurrentHashMap<>();
    /**
     * Both maps are concurrent because the handler writes from the server's threads while the
     * tests read them.
     */
    private static final Map<String, List<String>> OBSERVES = new ConcurrentHashMap<>();
    private static final HttpServer SERVER = lwm2mServer();

    @DynamicPropertySource
    static void lwm2mClientUrl(DynamicPropertyRegistry registry) {
        // The server was bound to port 0, so the real port is read from the running server.
        registry.add("lwm2m.client.url", () -> "http://127.0.0.1:" + SERVER.getAddress().getPort() + "/api/clients/");
    }

    @Test
    void findLwm2mTerminalOjbectsAnswersTheRegisteredObjectsThePlatformDefines() throws Exception {
        String imei = "86" + uid();
        long specId = product("lwm2m" + uid(), 701016003L, 701002003L, 701003001L);
        String resourceId = device(specId, "lwm2m objects", "imei", imei);
        // The /9999/0 link names an object the answer leaves out, while both 3303 instances are
        // kept.
        LINKS.put(imei, List.of("/3/0", "/3303/0", "/3303/1", "/9999/0"));

        JSONObject result = post("/dmp/terminal/findLwm2mTerminalOjbects", map("deviceId", resourceId)).getJSONObject("result");
        assertEquals(imei, result.getString("endpoint"));
        assertEquals("lwm2m objects", result.getString("deviceIdName"));
        assertEquals(specId, result.getLongValue("specId"));
        Map<String, JSONObject> objects = result.getJSONArray("lwm2mTerminalObjectList").stream().map(o -> (JSONObject) o)
                .collect(Collectors.toMap(o -> o.getString("objectId"), o -> o));
        assertEquals("[3, 3303]", objects.keySet().stream().sorted().collect(Collectors.toList()).toString());
        assertEquals("Device", objects.get("3").getString("objectName"));
        JSONArray temperature = objects.get("3303").getJSONArray("instanceList");
        assertEquals("/3303/0,/3303/1", temperature.stream().map(i -> ((JSONObject) i).getString("url")).sorted().collect(Collectors.joining(",")));
        // Takes the second instance in answer order, not in the sorted order checked above.
        assertEquals("Sensor Value", temperature.getJSONObject(1).getJSONArray("resourcedefs").getJSONObject(0).getString("name"));
    }

    @Test
    void aDeviceTheServerDoesNotKnowIsNotOnlineAndTheDeviceIdIsRequired() throws Exception {
        String resourceId = device(product("lwm2m" + uid(), 701016003L, 701002003L, 701003001L), "lwm2m offline", "imei", "86" + uid());

        // The stub answers 404 for an imei it has no links for, and the platform then reports the
        // device as not online.
        assertEquals("设备不在线", post("/dmp/terminal/findLwm2mTerminalOjbects", map("deviceId", resourceId)).getString("resultMsg"));
        assertEquals("设备ID不能为空", post("/dmp/terminal/findLwm2mTerminalOjbects", map()).getString("resultMsg"));
        assertEquals("-1", post("/dmp/terminal/findLwm2mTerminalOjbects", map("deviceId", "")).getString("resultCode"));
    }

    @Test
    void comingOnlineObservesEveryReadableResourceOfTheDevice() throws Exception {
        String imei = "86" + uid();
        String resourceId = device(product("lwm2m" + uid(), 701016003L, 701002003L, 701003001L), "lwm2m observe", "imei", imei);
        LINKS.put(imei, List.of("/3/0", "/3303/1", "/9999/0"));

        post("/dmp/terminal/updateTerminalResourceState", map("resourceId", resourceId, "resourceState", 701008001L));
        // The observes may arrive after the state update returns, so this polls every 100 ms for
        // about five seconds at most, until 15 paths are recorded.
        for (int i = 0; i < 50 && OBSERVES.getOrDefault(imei, List.of()).size() < 15; i++) {
            Thread.sleep(100);
        }
        List<String> observed = OBSERVES.get(imei);
        // The paths include resources of /3/0 and /3303/1 but exclude /3/0/4 and /3303/1/5605.
        assertEquals(15, observed.size(), observed.toString());
        assertTrue(observed.containsAll(List.of("/3/0/0", "/3/0/13", "/3303/1/5700", "/3303/1/5604")), observed.toString());
        assertFalse(observed.contains("/3/0/4") || observed.contains("/3303/1/5605"), observed.toString());
    }

    private static HttpServer lwm2mServer() {
        try {
            // Binding port 0 lets the system pick a free port.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/api/clients/", TerminalLwm2mTest::handle);
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // Splits the path after the prefix into the endpoint and, with limit 2, everything after
        // it; a bare registration lookup yields one element.
        String[] path = exchange.getRequestURI().getPath().substring("/api/clients/".length()).split("/", 2);
        List<String> links = LINKS.get(path[0]);
        String body = null;
        // A lookup of a known endpoint answers its objectLinks, whatever the request method.
        if (links != null && path.length == 1) {
            body = "{\"endpoint\":\"" + path[0] + "\",\"objectLinks\":["
                    + links.stream().map(l -> "{\"url\":\"" + l + "\"}").collect(Collectors.joining(",")) + "]}";
        } else if (links != null && path[1].endsWith("/observe") && "POST".equals(exchange.getRequestMethod())) {
            // A POST to a path ending in /observe under a known endpoint records the path with
            // that suffix removed.
            OBSERVES.computeIfAbsent(path[0], k -> new CopyOnWriteArrayList<>()).add("/" + path[1].replace("/observe", ""));
            body = "{}";
        }
        // Any other request gets 404 with an empty JSON body.
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
