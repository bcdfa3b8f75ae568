/*
 * Drives the group endpoints through MockMvc and checks both their JSON answers and the res_group
 * and res_terminal_group_rel rows behind them. Each group name gets a uid() suffix, and groups are
 * found by id among whatever earlier runs left. Paths are checked as GROUP_FULL_ID, a comma-joined
 * chain of ids from the root down to the group itself. Helpers turn JSON arrays into id lists and
 * sort them where the test does not rely on order.
 */
package com.ai.bss.terminal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.terminal.JobTest;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Device groups: the group tree and the devices of a group (/dmp/group). */
class GroupTest extends JobTest {

    private static final String GROUP = "/dmp/group/";

    @Test
    void createdGroupsFormTheTreeAndTheList() throws Exception {
        // A root is created with a null upGroupId, which fastjson leaves out of the body by
        // default.
        long root = create("root", null);
        long first = create("first", root);
        long second = create("second", root);
        // A root's path is its own id alone; a child's is its parent's path, a comma and its own
        // id, so root 5 and child 7 give "5,7".
        assertEquals(List.of("" + root, root + "," + first, root + "," + second), fullIds(root, first, second));

        // Root is searched only among top-level nodes, so this also checks that a parentless group
        // sits at the top of the tree.
        JSONObject rootNode = node(get(GROUP + "findAllGroupTree").getJSONArray("result"), root);
        assertEquals(sorted(first, second), sorted(ids(rootNode.getJSONArray("children")).toArray(new Long[0])));
        // The tree marks a root with pid 0, while findGroupInfoById below gives it a null
        // upGroupId.
        assertEquals(0, rootNode.getLongValue("pid"));
        List<Long> listed = ids(get(GROUP + "findAllGroupList").getJSONArray("result"));
        assertTrue(listed.containsAll(List.of(root, first, second)), listed.toString());

        JSONObject info = get(GROUP + "findGroupInfoById", "groupId", first).getJSONObject("result");
        assertEquals(root, info.getLongValue("upGroupId"));
        // 19 characters fits a timestamp of the form yyyy-MM-dd HH:mm:ss.
        assertEquals(19, info.getString("createDateStr").length());
        assertNull(get(GROUP + "findGroupInfoById", "groupId", root).getJSONObject("result").get("upGroupId"));

        // An empty name is refused even with a valid parent.
        assertError("分组名称不能为空", post(GROUP + "createGroup", map("groupName", "", "upGroupId", root)));
        // The stored name carries the uid suffix, so it is read back rather than rebuilt.
        String taken = jdbc.queryForObject("select GROUP_NAME from res_group where GROUP_ID = ?", String.class, root);
        assertError("分组名称已存在", post(GROUP + "createGroup", map("groupName", taken)));
    }

    @Test
    void movingAGroupRewritesItsPathAndItsChildrensPaths() throws Exception {
        long root = create("root", null);
        long first = create("first", root);
        long second = create("second", root);
        long leaf = create("leaf", second);

        String newName = "moved" + uid();
        // Renames second and moves it under first in one call; the answer carries the new path
        // root,first,second.
        JSONObject moved = post(GROUP + "modifyGroup", map("groupId", second, "groupName", newName, "upGroupId", first));
        assertEquals(root + "," + first + "," + second, moved.getJSONObject("result").getString("groupFullId"));
        assertEquals(newName, jdbc.queryForObject("select GROUP_NAME from res_group where GROUP_ID = ?", String.class, second));
        // The descendant leaf's path is rewritten as well, not only the moved group's.
        assertEquals(List.of(root + "," + first + "," + second, root + "," + first + "," + second + "," + leaf), fullIds(second, leaf));
        assertEquals(List.of(second), ids(node(node(get(GROUP + "findAllGroupTree").getJSONArray("result"), root)
                .getJSONArray("children"), first).getJSONArray("children")));

        // A rename that keeps the parent must leave both first's and the moved second's paths
        // unchanged.
        post(GROUP + "modifyGroup", map("groupId", first, "groupName", "renamed" + uid(), "upGroupId", root));
        assertEquals(List.of(root + "," + first, root + "," + first + "," + second), fullIds(first, second));

        // Only direct children count: second now sits under first, so root has just one.
        JSONObject children = post(GROUP + "findGroupsByUpGroupId", page(1, 10, map("upGroupId", root)));
        assertEquals(1, children.getLongValue("total"));
        assertEquals(List.of(first), ids(children.getJSONArray("result")));

        // A group with a child cannot be deleted; its leaf must go first.
        assertError("分组对象的子组不为空", post(GROUP + "deleteGroup", map("groupId", second)));
        assertEquals("0", post(GROUP + "deleteGroup", map("groupId", leaf)).getString("resultCode"));
        assertEquals(0, jdbc.queryForObject("select count(*) from res_group where GROUP_ID = ?", Integer.class, leaf));
        // Once the leaf is gone, second has no children left.
        assertEquals(0, post(GROUP + "findGroupsByUpGroupId", page(1, 10, map("upGroupId", second))).getLongValue("total"));
    }

    @Test
    void devicesOfAGroupAreFoundThroughItAndItsAncestors() throws Exception {
        long root = create("root", null);
        long child = create("child", root);
        long spec = product("grp" + uid());
        String name = "grp" + uid();
        // Both device names share one uid prefix, so filtering by it later finds only this test's
        // devices.
        String first = device(spec, name + "a");
        String second = device(spec, name + "b");

        // terminalIds is a comma-separated list of resource ids, linking both devices to child in
        // one call.
        assertEquals("0", post(GROUP + "addTerminalGroupRela", map("groupId", child, "terminalIds", first + "," + second))
                .getString("resultCode"));
        JSONObject relations = post(GROUP + "findTerminalGroupRelations", page(1, 10, map("groupId", child)));
        assertEquals(2, relations.getLongValue("total"));
        assertEquals(sorted(first, second), sorted(strings(relations.getJSONArray("result"), "resourceId").toArray(new String[0])));
        assertEquals(List.of(spec, spec), longs(relations.getJSONArray("result"), "specId"));
        // Relations are listed per group: root itself has none.
        assertEquals(0, post(GROUP + "findTerminalGroupRelations", page(1, 10, map("groupId", root))).getLongValue("total"));

        // findTerminalByGroup covers the group and its descendants; page size 1 shows that total
        // counts every match while the page holds one row.
        JSONObject inTree = post(GROUP + "findTerminalByGroup", page(1, 1, map("groupId", root)));
        assertEquals(2, inTree.getLongValue("total"));
        assertEquals(1, inTree.getJSONArray("result").size());
        assertEquals(List.of(first), strings(post(GROUP + "findTerminalByGroup",
                page(1, 10, map("groupId", root, "terminalName", name + "a"))).getJSONArray("result"), "resourceId"));
        // countTerminal counts the devices linked to child.
        assertEquals(2, get(GROUP + "findGroupInfoById", "groupId", child).getJSONObject("result").getIntValue("countTerminal"));

        String third = device(spec, name + "c");
        // notInGroupId root leaves out devices linked to root or any group below it, so of the
        // three same-named devices only the unlinked third remains.
        JSONObject addable = post(GROUP + "findTerminalByAddList", page(1, 10, map("notInGroupId", root, "resourceIdOrNa", name)));
        assertEquals(List.of(third), strings(addable.getJSONArray("result"), "resourceId"));
        // Without notInGroupId all three devices match the name.
        assertEquals(3, post(GROUP + "findTerminalByAddList", page(1, 10, map("resourceIdOrNa", name))).getLongValue("total"));

        // The relation's own id, TERMINAL_GROUP_ID, is what deleteTerminalGroupRela takes.
        Long relation = jdbc.queryForObject("select TERMINAL_GROUP_ID from res_terminal_group_rel where TERMINAL_ID = ?", Long.class, second);
        assertEquals("0", post(GROUP + "deleteTerminalGroupRela", map("terminalGroupId", relation)).getString("resultCode"));
        assertEquals(List.of(first), strings(post(GROUP + "findTerminalGroupRelations", page(1, 10, map("groupId", child)))
                .getJSONArray("result"), "resourceId"));

        // A group with linked devices but no child groups can be deleted, and its relations go
        // with it.
        assertEquals("0", post(GROUP + "deleteGroup", map("groupId", child)).getString("resultCode"));
        assertEquals(0, jdbc.queryForObject("select count(*) from res_group where GROUP_ID = ?", Integer.class, child));
        assertEquals(0, jdbc.queryForObject("select count(*) from res_terminal_group_rel where GROUP_ID = ?", Integer.class, child));
    }

    /**
     * Creates a group with a unique name and answers its id; a refused creation fails the test
     * with the full answer as message.
     */
    private long create(String name, Long upGroupId) throws Exception {
        JSONObject answer = post(GROUP + "createGroup", map("groupName", name + uid(), "upGroupId", upGroupId));
        assertEquals("0", answer.getString("resultCode"), answer.toJSONString());
        return answer.getJSONObject("result").getLongValue("groupId");
    }

    /**
     * Reads each path straight from res_group, in argument order.
     */
    private List<String> fullIds(long... groupIds) {
        List<String> list = new ArrayList<>();
        for (long id : groupIds) {
            list.add(jdbc.queryForObject("select GROUP_FULL_ID from res_group where GROUP_ID = ?", String.class, id));
        }
        return list;
    }

    /**
     * Searches one level only; callers walk down by chaining node over children arrays.
     */
    private static JSONObject node(JSONArray nodes, long groupId) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.getJSONObject(i).getLongValue("groupId") == groupId) {
                return nodes.getJSONObject(i);
            }
        }
        throw new AssertionError("no group " + groupId + " in " + nodes);
    }

    /**
     * Sorts a copy so lists compare equal whatever order they came in.
     */
    @SafeVarargs
    private static <T extends Comparable<T>> List<T> sorted(T... values) {
        List<T> list = new ArrayList<>(List.of(values));
        Collections.sort(list);
        return list;
    }

    private static List<Long> ids(JSONArray groups) {
        return longs(groups, "groupId");
    }

    /**
     * getLong gives null for a row without the key, so a missing field shows in the assertion
     * instead of failing here.
     */
    private static List<Long> longs(JSONArray rows, String key) {
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            list.add(rows.getJSONObject(i).getLong(key));
        }
        return list;
    }

    /**
     * A null array, as when the answer has no result, counts as no rows.
     */
    private static List<String> strings(JSONArray rows, String key) {
        List<String> list = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            list.add(rows.getJSONObject(i).getString(key));
        }
        return list;
    }

    /**
     * The controllers report failure as resultCode -1 with the message in resultMsg.
     */
    private static void assertError(String message, JSONObject answer) {
        assertEquals("-1", answer.getString("resultCode"));
        assertEquals(message, answer.getString("resultMsg"));
    }
}
