/*
 * Tests ApiJsonQueryTemplate from request to mapped result. Most tests plug in a lambda DAO that
 * records each request body and returns a canned reply, so both the request sent and the mapping
 * of the reply can be checked. The last test talks HTTP to an ApiJsonStubServer loaded from
 * data.json, covering filters, paging, counts, raw rows and a grouped query with @explain.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonPageInfo;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonQueryStringWrapper;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonQueryWrappers;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.JoinWrapper;
import io.gitee.mingbaobaba.apijson.querycondition.example.ApiJsonQueryExample.CityUsers;
import io.gitee.mingbaobaba.apijson.querycondition.query.dao.impl.DefaultHttpApiJsonQueryDaoImpl;
import io.gitee.mingbaobaba.apijson.querycondition.query.properties.ApiJsonQueryProperties;
import io.gitee.mingbaobaba.apijson.querycondition.query.template.ApiJsonQueryTemplate;
import io.gitee.mingbaobaba.apijson.stub.ApiJsonStubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ApiJsonQueryTemplateTest {

    /**
     * Unannotated, so users() names table, schema and biSigns by string; label is filled only by a
     * row hook.
     */
    @Data
    public static class User {
        private Integer id;
        private String name;
        private String label;
    }

    static ApiJsonQueryStringWrapper<User> users() {
        return ApiJsonQueryWrappers.<User>query().setTableName("User").setSchema("demo").setBiSigns("demo");
    }

    /**
     * 记录请求并答复给定结果的DAO
     */
    static ApiJsonQueryTemplate template(List<Map<String, Object>> requests, String reply) {
        ApiJsonQueryTemplate template = new ApiJsonQueryTemplate();
        // The JSON round trip turns the request map into a JSONObject, which the cast in array()
        // relies on.
        template.setDao((params, query) -> {
            requests.add(JSON.parseObject(JSON.toJSONString(params)));
            return reply;
        });
        return template;
    }

    /**
     * The [] object holds page, count and query next to each table's object.
     */
    static JSONObject array(Map<String, Object> request) {
        return ((JSONObject) request).getJSONObject("[]");
    }

    @Test
    void pagingDefaultsAndTotal() {
        List<Map<String, Object>> requests = new ArrayList<>();
        ApiJsonQueryTemplate template = template(requests, "{\"[]\":[{\"User\":{\"id\":1}}],\"total\":21}");
        // A null page is reported as page 1 but sent as page 0; the limit of 20 is sent as count
        // 20.
        ApiJsonPageInfo<User> page = template.getPageList(users(), null, 20, User.class);
        assertEquals(21L, page.getTotal());
        assertEquals(1, page.getPage());
        assertEquals(1, page.getData().get(0).getId());
        assertEquals(0, array(requests.get(0)).getIntValue("page"));
        assertEquals(20, array(requests.get(0)).getIntValue("count"));
        // Page 0 with limit -5 still sends count 10.
        template.getPageList(users(), 0, -5, User.class);
        assertEquals(10, array(requests.get(1)).getIntValue("count"));
        // With no limit, the count key is left out and the result's limit stays null.
        assertNull(template.getPageList(users(), null, null, User.class).getLimit());
        assertEquals(false, array(requests.get(2)).containsKey("count"));

        // count reads total 21 from the reply and sends query 1 with the id condition inside User.
        assertEquals(21L, template.count(users().eq("id", 1)));
        assertEquals(1, array(requests.get(3)).getIntValue("query"));
        assertEquals(1, array(requests.get(3)).getJSONObject("User").getIntValue("id"));
    }

    @Test
    void getOneRefusesSeveralRows() {
        // Two rows make getOne throw, while an empty array makes it return null.
        ApiJsonQueryTemplate template = template(new ArrayList<>(), "{\"[]\":[{\"User\":{\"id\":1}},{\"User\":{\"id\":2}}]}");
        assertThrows(IllegalArgumentException.class, () -> template.getOne(users(), User.class));
        assertNull(template(new ArrayList<>(), "{\"[]\":[]}").getOne(users(), User.class));
    }

    @Test
    void joinMergedWithHooks() {
        JoinWrapper<User> join = new JoinWrapper<>();
        join.setTableName("Account");
        join.setJoinTable("Account");
        ApiJsonQueryTemplate template = template(new ArrayList<>(),
                "{\"[]\":[{\"User\":{\"id\":1,\"name\":\"a\"},\"Account\":{\"name\":\"acc\",\"level\":3}}]}");
        // The row hook runs on the merged JSONObject before mapping, where Account's name sits
        // under _name because User already has name, so label becomes acc3. The object hook then
        // sees the mapped User and uppercases a to A.
        List<User> users = template.getList(users().join(join), User.class,
                row -> row.put("label", row.remove("_name") + row.getString("level")),
                (row, user) -> user.setName(user.getName().toUpperCase()));
        assertEquals("A", users.get(0).getName());
        assertEquals("acc3", users.get(0).getLabel());
        // Mapping to JSONObject returns the merged rows as they are, with the renamed _name and
        // the joined level.
        List<JSONObject> rows = template.getList(users().join(join), new TypeReference<JSONObject>() {
        });
        assertEquals("acc", rows.get(0).getString("_name"));
        assertEquals(3, rows.get(0).getIntValue("level"));
    }

    @Test
    void httpDaoAgainstStandIn() throws Exception {
        ApiJsonStubServer server = new ApiJsonStubServer(ApiJsonStubServer.class.getResourceAsStream("/data.json"));
        // start(0) returns the port actually used, which goes into the URL.
        int port = server.start(0);
        try {
            ApiJsonQueryProperties properties = new ApiJsonQueryProperties();
            properties.setUrl("http://localhost:" + port + "/get");
            ApiJsonQueryTemplate template = new ApiJsonQueryTemplate();
            template.setDao(new DefaultHttpApiJsonQueryDaoImpl(properties));
            // Either condition matches after or(), and descending id order gives ids 3 then 1.
            List<User> users = template.getList(users().eq("city", "北京").or().gt("age", 40).orderByDesc("id"), User.class);
            assertEquals("[3, 1]", users.stream().map(User::getId).collect(java.util.stream.Collectors.toList()).toString());
            // Page 2 of size 3 skips (2-1)*3 = 3 rows, so with 4 users in total the page starts at
            // id 4.
            ApiJsonPageInfo<User> page = template.getPageList(users().orderByAsc("id"), 2, 3, User.class);
            assertEquals(4L, page.getTotal());
            assertEquals(4, page.getData().get(0).getId());
            // Id 9 matches nothing, so the count is 2.
            assertEquals(2L, template.count(users().in("id", java.util.Arrays.asList(1, 2, 9))));
            // With a JSONObject as target, rows stay JSON, and the two matching users come back in
            // id order.
            List<JSONObject> rows = template.queryList(users().eq("city", "北京").orderByAsc("id"), new JSONObject(), null, null);
            assertEquals("[张三, 王五]", rows.stream().map(row -> row.getString("name")).collect(java.util.stream.Collectors.toList()).toString());

            ApiJsonQueryStringWrapper<CityUsers> grouped = ApiJsonQueryWrappers.<CityUsers>query().setTableName(CityUsers.class)
                    .gt("age", 20).groupBy("city").having("count(id)>1").setExplain(true);
            // Calls the DAO directly with the wrapper's own request map to inspect the raw reply,
            // including the @explain object.
            JSONObject answer = JSON.parseObject(new DefaultHttpApiJsonQueryDaoImpl(properties).getData(grouped.getApiJsonParam(), grouped));
            // Aliases from the CityUsers annotations appear as the keys total and oldest.
            assertEquals(JSON.parse("[{\"User\":{\"city\":\"北京\",\"total\":2,\"oldest\":41}}]"), answer.getJSONArray("[]"));
            assertEquals(JSON.parse("{\"table\":\"User\",\"conditions\":[\"age>\"],\"matched\":3}"), answer.getJSONObject("@explain"));
            // Without the age filter and having, three groups come back.
            assertEquals(3, template.getList(ApiJsonQueryWrappers.<CityUsers>query().setTableName(CityUsers.class).groupBy("city"), CityUsers.class).size());
        } finally {
            // Stopped in finally so the server shuts down even when an assertion fails.
            server.stop();
        }
    }
}
