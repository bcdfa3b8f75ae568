/*
 * Checks how gateways and their child devices are linked, listed, drawn and unlinked through the
 * /dmp/terminal/ relation endpoints. devices() creates a gateway under a gateway product and two
 * children under a plain device product, all named with the shared suffix n. related() then links
 * both children to the gateway, and most tests start from that state. children() reads the stored
 * child ids straight from res_terminal_rela, so answers can be compared with the table.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TerminalRelationControllerTest extends JobTest {

    private static final String URL = "/dmp/terminal/";

    /**
     * Holds the name suffix from the last devices() call; the name assertions read it, so
     * devices() or related() must run first in each test.
     */
    private long n;

    /** a gateway and two plain devices: {gateway, child1, child2} */
    private String[] devices() throws Exception {
        n = uid();
        // The gateway product gets three extra codes, while the plain device product uses
        // product()'s defaults.
        long gatewayProduct = product("gwp" + n, 701016001L, 701002001L, 701003002L);
        long deviceProduct = product("dvp" + n);
        return new String[] {device(gatewayProduct, "gw" + n), device(deviceProduct, "c1" + n), device(deviceProduct, "c2" + n)};
    }

    private String[] related() throws Exception {
        String[] ids = devices();
        assertEquals("0", post(URL + "saveTerminalRelation",
                map("resourceId", ids[0], "relResourceIds", ids[1] + "," + ids[2], "relativeCoordinate", "10,20")).getString("resultCode"));
        return ids;
    }

    private JSONObject list(String resourceId, int pageSize) throws Exception {
        return post(URL + "findTerminalRelationListForPage", page(1, pageSize, map("resourceId", resourceId)));
    }

    private List<String> children(String resourceId) {
        // Reads only type '2' rows, the type saveTerminalRelation stores, ordered by relation id
        // so children come back in insertion order.
        return jdbc.queryForList("select REL_RESOURCE_ID from res_terminal_rela where RESOURCE_ID = ? and TERMINAL_RELA_TYPE = '2'"
                + " order by TERMINAL_RELA_ID", String.class, resourceId);
    }

    @Test
    void saveTerminalRelationStoresOneRowAChild() throws Exception {
        String[] ids = related();
        // One relation row per child, in the order they were listed in relResourceIds.
        assertEquals(List.of(ids[1], ids[2]), children(ids[0]));
    }

    @Test
    void saveTerminalRelationKeepsToTheSpecTypes() throws Exception {
        String[] ids = devices();
        // A plain device cannot take children, and the refusal leaves no rows.
        JSONObject answer = post(URL + "saveTerminalRelation", map("resourceId", ids[1], "relResourceIds", ids[2]));
        assertEquals("-1", answer.getString("resultCode"));
        assertEquals("该设备非网关类设备，不能挂载子设备！", answer.getString("resultMsg"));
        assertEquals(List.of(), children(ids[1]));

        String platformGateway = device(product("pgp" + uid(), 701016001L, 701002001L, 701003003L), "pg" + uid());
        // One valid child listed beside a platform gateway still fails the whole request: no row
        // is stored for ids[1] either.
        answer = post(URL + "saveTerminalRelation", map("resourceId", ids[0], "relResourceIds", ids[1] + "," + platformGateway));
        assertEquals("设备网关下不能挂载平台网关！", answer.getString("resultMsg"));
        assertEquals(List.of(), children(ids[0]));

        // The reverse direction works: a platform gateway may take a device gateway, given here
        // through the single-id key relResourceId.
        assertEquals("0", post(URL + "saveTerminalRelation", map("resourceId", platformGateway, "relResourceId", ids[0])).getString("resultCode"));
        assertEquals(List.of(ids[0]), children(platformGateway));
    }

    @Test
    void findTerminalRelationListForPageAnswersBothDevicesNamesAndTheTotal() throws Exception {
        String[] ids = related();
        JSONObject answer = list(ids[0], 10);
        assertEquals(2L, answer.getLongValue("total"));
        JSONArray rows = answer.getJSONArray("result");
        assertEquals(2, rows.size());
        // Row order is not fixed, so the expected child name is chosen from each row's
        // relResourceId, and the ids are then compared as a set.
        for (int i = 0; i < 2; i++) {
            JSONObject row = rows.getJSONObject(i);
            String child = ids[1].equals(row.getString("relResourceId")) ? "c1" : "c2";
            assertEquals(ids[0], row.getString("resourceId"));
            assertEquals("gw" + n, row.getString("resourceName"));
            assertEquals(child + n, row.getString("relResourceName"));
            assertEquals("gwp" + n, row.getString("resourceSpecName"));
            assertEquals("dvp" + n, row.getString("relResourceSpecName"));
            // Both children come from the plain product, which is displayed as 设备.
            assertEquals("设备", row.getString("relResSpecTypeDisplay"));
        }
        assertEquals(Set.of(ids[1], ids[2]), Set.of(rows.getJSONObject(0).getString("relResourceId"), rows.getJSONObject(1).getString("relResourceId")));

        // With page size 1 the total still counts both relations.
        answer = list(ids[0], 1);
        assertEquals(2L, answer.getLongValue("total"));
        assertEquals(1, answer.getJSONArray("result").size());
    }

    @Test
    void findTerminalRelationByIdAnswersOne() throws Exception {
        String[] ids = related();
        long relId = jdbc.queryForObject("select TERMINAL_RELA_ID from res_terminal_rela where RESOURCE_ID = ? and REL_RESOURCE_ID = ?",
                Long.class, ids[0], ids[2]);
        JSONObject found = post(URL + "findTerminalRelationById", map("terminalRelId", relId)).getJSONObject("result");
        assertEquals(ids[0], found.getString("resourceId"));
        assertEquals(ids[2], found.getString("relResourceId"));
        assertEquals("c2" + n, found.getString("relResourceName"));
        assertEquals("dvp" + n, found.getString("relResourceSpecName"));
        // A negated id matches no relation, so the answer has no result.
        assertNull(post(URL + "findTerminalRelationById", map("terminalRelId", -relId)).get("result"));
    }

    @Test
    void getDeviceTopologicalRelationDrawsTheGatewayAsServer() throws Exception {
        String[] ids = related();
        // The graph must be the same whether it is requested from the gateway or from one of its
        // children.
        for (String deviceId : new String[] {ids[0], ids[2]}) {
            JSONObject nodes = get(URL + "getDeviceTopologicalRelation", "deviceId", deviceId).getJSONObject("result").getJSONObject("nodesData");
            JSONArray server = nodes.getJSONObject("vertices").getJSONArray("server");
            // The gateway is the only server vertex, and the two children are the element
            // vertices.
            assertEquals(1, server.size());
            assertEquals(ids[0], server.getJSONObject(0).getString("id"));
            assertEquals(2, nodes.getJSONObject("vertices").getJSONArray("element").size());
            JSONArray edges = nodes.getJSONArray("edges");
            // A single edge runs from the gateway to both children, in relation order, each with
            // state "1".
            assertEquals(1, edges.size());
            assertEquals(ids[0], edges.getJSONObject(0).getString("from"));
            assertEquals(List.of(ids[1], ids[2]), edges.getJSONObject(0).getJSONArray("to").toJavaList(String.class));
            assertEquals(List.of("1", "1"), edges.getJSONObject(0).getJSONArray("states").toJavaList(String.class));
        }
        assertEquals("设备不存在", get(URL + "getDeviceTopologicalRelation", "deviceId", "-" + uid()).getString("resultMsg"));
    }

    @Test
    void deleteTerminalRelationThenByResourceIdEmptiesTheList() throws Exception {
        String[] ids = related();
        long relId = jdbc.queryForObject("select TERMINAL_RELA_ID from res_terminal_rela where RESOURCE_ID = ? and REL_RESOURCE_ID = ?",
                Long.class, ids[0], ids[1]);
        // terminalRelIds is a comma-separated string of relation ids; removing one leaves the
        // other child and a total of 1.
        assertEquals("0", post(URL + "deleteTerminalRelation", map("terminalRelIds", String.valueOf(relId))).getString("resultCode"));
        assertEquals(List.of(ids[2]), children(ids[0]));
        assertEquals(1L, list(ids[0], 10).getLongValue("total"));

        // Removing by resource id clears the gateway's remaining relations, after which the list
        // answers with no result array.
        assertEquals("0", post(URL + "deleteTerminalRelationByResourceId", map("resourceId", ids[0])).getString("resultCode"));
        assertEquals(List.of(), children(ids[0]));
        assertNull(list(ids[0], 10).get("result"));
    }
}
