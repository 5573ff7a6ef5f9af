/*
 * Runs a set of sample queries against an ApiJson service over HTTP and prints each result. The
 * URL comes from the first argument or a local default. One template, wired to the HTTP DAO,
 * serves every query. The nested classes map result rows: their ApiJsonTableName gives table,
 * schema and biSigns, and CityUsers maps aggregate expressions to its total and oldest fields
 * through ApiJsonTableField.
 */
package io.gitee.mingbaobaba.apijson.querycondition.example;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonPageInfo;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonQueryWrappers;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonTableField;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonTableName;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.JoinWrapper;
import io.gitee.mingbaobaba.apijson.querycondition.query.dao.impl.DefaultHttpApiJsonQueryDaoImpl;
import io.gitee.mingbaobaba.apijson.querycondition.query.properties.ApiJsonQueryProperties;
import io.gitee.mingbaobaba.apijson.querycondition.query.template.ApiJsonQueryTemplate;

import lombok.Data;

/**
 * 示例：查询运行中的ApiJson服务（默认 http://localhost:8099/get，即stubs/apijson）并打印结果
 */
public class ApiJsonQueryExample {

    @Data
    @ApiJsonTableName(value = "User", schema = "demo", biSigns = "demo")
    public static class User {
        private Integer id;
        private String name;
        private Integer age;
        private String city;
    }

    @Data
    @ApiJsonTableName(value = "Order", schema = "demo", biSigns = "demo")
    public static class Order {
        private Integer id;
        private Integer userId;
        private String name;
        private Integer amount;
    }

    @Data
    @ApiJsonTableName(value = "User", schema = "demo", biSigns = "demo")
    public static class CityUsers {
        private String city;
        /**
         * The part after the colon names the key the value comes back under, as the grouped test
         * answer with a total key shows.
         */
        @ApiJsonTableField("count(id):total")
        private Integer total;
        @ApiJsonTableField("max(age):oldest")
        private Integer oldest;
    }

    public static void main(String[] args) {
        ApiJsonQueryProperties properties = new ApiJsonQueryProperties();
        properties.setUrl(args.length > 0 ? args[0] : "http://localhost:8099/get");
        ApiJsonQueryTemplate template = new ApiJsonQueryTemplate();
        // Every template call below sends its request through this DAO.
        template.setDao(new DefaultHttpApiJsonQueryDaoImpl(properties));

        // The lambda wrapper resolves User::getCity and User::getAge to the column names city and
        // age.
        System.out.println("北京的用户，按年龄降序：" + template.getList(ApiJsonQueryWrappers.<User>lambdaQuery()
                .setTableName(User.class).eq(User::getCity, "北京").orderByDesc(User::getAge), User.class));
        System.out.println("id为2的用户：" + template.getOne(ApiJsonQueryWrappers.<User>query()
                .setTableName(User.class).eq("id", 2), User.class));
        System.out.println("年龄大于20的用户数：" + template.count(ApiJsonQueryWrappers.<User>query()
                .setTableName(User.class).gt("age", 20)));
        // Page numbers here start at 1, and the request carries page 1 and count 3, so rows 4 to 6
        // in id order are returned.
        ApiJsonPageInfo<User> page = template.getPageList(ApiJsonQueryWrappers.<User>query()
                .setTableName(User.class).orderByAsc("id"), 2, 3, User.class);
        System.out.println("用户第2页（每页3条）：total=" + page.getTotal() + "，" + page.getData());
        // Groups users by city and keeps groups with more than one id; each row fills city, total
        // and oldest.
        System.out.println("用户多于1人的城市（人数、最大年龄）：" + template.getList(ApiJsonQueryWrappers.<CityUsers>query()
                .setTableName(CityUsers.class).groupBy("city").having("count(id)>1"), CityUsers.class));
        System.out.println("全部订单：" + template.queryListLoop(ApiJsonQueryWrappers.<Order>query()
                .setTableName(Order.class).orderByAsc("id"), Order.class, null, null));

        // Joins User rows whose id equals the order's userId, so the request gets id@ set to
        // /Order/userId inside the User object.
        JoinWrapper<User> user = new JoinWrapper<>();
        user.setTableName(User.class);
        user.setJoinTable("User");
        user.setColumn("id");
        user.setRelColumn("userId");
        // Rows come back as JSONObject with the joined User fields merged in; a clashing key such
        // as name arrives as _name.
        System.out.println("订单关联用户：" + template.getList(ApiJsonQueryWrappers.<Order>query()
                .setTableName(Order.class).like("name", "%盘%").join(user), new TypeReference<JSONObject>() {
        }));
    }
}
