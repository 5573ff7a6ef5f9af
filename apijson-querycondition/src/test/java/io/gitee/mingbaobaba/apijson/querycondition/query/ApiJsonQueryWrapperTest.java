/*
 * Checks the request map built by getApiJsonParam, with no DAO involved. It covers key suffixes
 * per keyword, @combine for or and not, the column, order, group, having and explain directives,
 * paging keys in the [] object, and join references. The annotated User supplies the table name,
 * the schema and the column names.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query;

import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonQueryStringWrapper;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonQueryWrappers;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonTableField;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonTableName;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.JoinWrapper;
import io.gitee.mingbaobaba.apijson.querycondition.query.exception.ConditionException;

import java.util.Arrays;
import java.util.Map;

import lombok.Data;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ApiJsonQueryWrapperTest {

    @Data
    @ApiJsonTableName(value = "User", schema = "demo", biSigns = "demo")
    static class User {
        private Integer id;
        @ApiJsonTableField("user_name")
        private String name;
        @ApiJsonTableField(exist = false)
        private String remark;
    }

    /**
     * Reaches the per-table object, which sits inside the [] object.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> table(Map<String, Object> params, String table) {
        return (Map<String, Object>) ((Map<String, Object>) params.get("[]")).get(table);
    }

    @Test
    void conditionsWithSuffixesAndCombine() {
        // One condition per keyword, so each suffix can be checked against its own column.
        Map<String, Object> params = ApiJsonQueryWrappers.<User>query().setTableName(User.class)
                .eq("a", 1).ne("b", 2).gt("c", 3).ge("d", 4).lt("e", 5).le("f", 6)
                .in("g", Arrays.asList(1, 2)).notIn("h", Arrays.asList(3)).like("i", "%x%").notLike("j", "y%")
                .regExp("k", "^z").between("l", 1, 9).isNull("m").isNotNull("n").getApiJsonParam();
        Map<String, Object> user = table(params, "User");
        // @schema goes at the top level, not in the table object.
        assertEquals("demo", params.get("@schema"));
        assertEquals(1, user.get("a"));
        assertEquals(2, user.get("b!"));
        assertEquals(3, user.get("c>"));
        assertEquals(4, user.get("d>="));
        assertEquals(5, user.get("e<"));
        assertEquals(6, user.get("f<="));
        assertEquals(Arrays.asList(1, 2), user.get("g{}"));
        assertEquals(Arrays.asList(3), user.get("h!{}"));
        assertEquals("%x%", user.get("i$"));
        assertEquals("y%", user.get("j!$"));
        assertEquals("^z", user.get("k~"));
        // between joins its bounds into one string: 1 and 9 give 1,9.
        assertEquals("1,9", user.get("l%"));
        // Null checks share the {} suffix and differ by value: =null or !=null.
        assertEquals("=null", user.get("m{}"));
        assertEquals("!=null", user.get("n{}"));
        // No or() or not() was called here, and no @combine is added.
        assertFalse(user.containsKey("@combine"));

        Map<String, Object> combined = table(ApiJsonQueryWrappers.<User>query().setTableName(User.class)
                .eq("a", 1).or().gt("b", 2).not().like("c", "%").getApiJsonParam(), "User");
        // Entries are joined by commas; or() puts | and not() puts ! before the next condition's
        // key, and the first entry stays bare.
        assertEquals("a,|b>,!c$", combined.get("@combine"));
    }

    @Test
    void columnsOrderGroupExplainAndLast() {
        Map<String, Object> user = table(ApiJsonQueryWrappers.<User>lambdaQuery().setTableName(User.class)
                .eq(User::getName, "x").orderByAsc(User::getId).orderByDesc(User::getName)
                .groupBy(User::getName).having("count(id)>1").setExplain(true).last("@order", "id-").getApiJsonParam(), "User");
        // The getter reference was resolved through the field annotation.
        assertEquals("x", user.get("user_name"));
        // last writes id- under @order, overriding what orderByAsc and orderByDesc built.
        assertEquals("id-", user.get("@order"));
        // Each group column ends with a comma, giving user_name, for one column.
        assertEquals("user_name,", user.get("@group"));
        assertEquals("count(id)>1", user.get("@having"));
        assertEquals(true, user.get("@explain"));
        // @column separates columns with ; in no fixed order, so the test sorts them; remark is
        // absent.
        assertEquals(Arrays.asList("id", "user_name"), Arrays.asList(((String) user.get("@column")).split(";")).stream().sorted()
                .collect(java.util.stream.Collectors.toList()));

        Map<String, Object> ordered = table(ApiJsonQueryWrappers.<User>query().setTableName(User.class)
                .orderByAsc("id").orderByDesc("age").having("count(id)>1").getApiJsonParam(), "User");
        // Ascending adds + and descending adds -, comma-joined in call order.
        assertEquals("id+,age-", ordered.get("@order"));
        // having without groupBy is dropped.
        assertFalse(ordered.containsKey("@having"));
    }

    @Test
    void pageKeysInArrayObject() {
        // page 3 is sent as page 2, and count 20 and query 2 are set as well.
        Map<String, Object> params = ApiJsonQueryWrappers.<User>query().setTableName(User.class).page(3, 20).getApiJsonParam();
        Map<?, ?> array = (Map<?, ?>) params.get("[]");
        assertEquals(2, array.get("page"));
        assertEquals(20, array.get("count"));
        assertEquals(2, array.get("query"));
        // total@ references /[]/total, and no paging key appears in the User object.
        assertEquals("/[]/total", params.get("total@"));
        assertFalse(table(params, "User").containsKey("page"));
    }

    @Test
    void joinNestedUnderItsTableAndNestedJoinRefused() {
        JoinWrapper<User> join = new JoinWrapper<>();
        join.setTableName("Account");
        join.setJoinTable("Account");
        join.setColumn("userId");
        join.setRelColumn("id");
        join.eq(User::getId, 7);
        ApiJsonQueryStringWrapper<User> query = ApiJsonQueryWrappers.<User>query().setTableName(User.class).join(join);
        Map<String, Object> account = table(query.getApiJsonParam(), "Account");
        // column names the key in the joined table and relColumn names the main table's column, so
        // userId@ refers to /User/id.
        assertEquals("/User/id", account.get("userId@"));
        // Conditions set on the join go into the joined table's object.
        assertEquals(7, account.get("id"));
        // After join, the main wrapper reports Account as its joinTable.
        assertEquals("Account", query.getJoinTable());

        JoinWrapper<User> nested = new JoinWrapper<>();
        nested.setTableName("Account");
        nested.join(new JoinWrapper<User>());
        // A join that itself has a join is refused when getApiJsonParam runs, not when join is
        // called.
        assertThrows(ConditionException.class, () -> ApiJsonQueryWrappers.<User>query().setTableName(User.class).join(nested).getApiJsonParam());
    }
}
