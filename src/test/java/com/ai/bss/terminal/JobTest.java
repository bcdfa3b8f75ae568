package com.ai.bss.terminal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Base of the job tests: the whole application against the local MariaDB and Redis, called through its controllers.
 * The database keeps what earlier runs left, so every test makes its own rows with values of its own.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class JobTest {

    /**
     * Each run starts 100 ids per millisecond above earlier runs, so runs cannot overlap unless
     * one takes more ids than that. E.g. 123456789012 ms gives 23456789012 * 100 = 2345678901200.
     * The modulo keeps the seed below 10^13.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000000L * 100);

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /** a number no earlier run has used */
    protected static long uid() {
        return SEQ.incrementAndGet();
    }

    /**
     * Pairs of key and value: an odd count throws, and every key must be a String. Null values are
     * kept, but fastjson leaves them out of the JSON it writes.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** POSTs the body as JSON and answers the response body as JSON */
    protected JSONObject post(String url, Object body) throws Exception {
        // A String body is sent as it is rather than being encoded again as a JSON string.
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        return call(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /** GETs the url with the request parameters given as name, value, ... */
    protected JSONObject get(String url, Object... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(url);
        for (int i = 0; i < params.length; i += 2) {
            // String.valueOf turns a null value into the text "null".
            request.param((String) params[i], String.valueOf(params[i + 1]));
        }
        return call(request);
    }

    private JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        // The body is read as UTF-8 whatever charset the response declares, so Chinese resultMsg
        // values compare correctly.
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** a paged request: {pageNumber, pageSize, businessParams} */
    protected static Map<String, Object> page(int pageNumber, int pageSize, Object businessParams) {
        return map("pageNumber", pageNumber, "pageSize", pageSize, "businessParams", businessParams);
    }

    /** a product as the platform's product module creates it (cb_spec + res_resource_spec) */
    protected long product(String name, long authType, long physicalProtocol, long specType) {
        // The id comes from uid(), so it cannot clash with rows left by earlier runs.
        long specId = uid();
        jdbc.update("insert into cb_spec (SPEC_ID, SPEC_NAME, CREATE_DATE) values (?, ?, now())", specId, name);
        jdbc.update("insert into res_resource_spec (SPEC_ID, PRODUCT_KEY, CATEGORY_ID, PHYSICAL_PROTOCOL, RES_SPEC_TYPE,"
                + " DATA_EXCHANGE_PROTOCOL, AUTH_TYPE, PRODUCT_STATUS) values (?, ?, 1, ?, ?, 701004001, ?, '1')",
                specId, "pk" + specId, physicalProtocol, specType, authType);
        return specId;
    }

    /** a plain MQTT device product with key-and-secret authentication */
    protected long product(String name) {
        return product(name, 701016001L, 701002001L, 701003001L);
    }

    /** adds a device through /dmp/terminal/addTerminal with the given extra properties and answers its resource id */
    protected String device(long specId, String name, Object... properties) throws Exception {
        Map<String, Object> terminal = map(properties);
        // The caller may supply its own SN, but specId and resourceName always overwrite the given
        // properties.
        terminal.putIfAbsent("terminalSN", "SN" + uid());
        terminal.put("specId", specId);
        terminal.put("resourceName", name);
        JSONObject answer = post("/dmp/terminal/addTerminal", terminal);
        if (!"0".equals(answer.getString("resultCode"))) {
            throw new IllegalStateException(answer.toJSONString());
        }
        // The id is read back by SN; if a caller reuses an SN, more than one row matches and this
        // throws.
        return jdbc.queryForObject("select RESOURCE_ID from res_terminal where TERMINAL_SN = ?", String.class, terminal.get("terminalSN"));
    }
}
