/*
 * Stand-in for an APIJSON server: no APIJSON server is served by a package registry here. A small
 * HTTP server over the rows of a JSON data file ({"Table": [rows]}). It evaluates what the query
 * library sends: "[]" with page, count and query, "total@", one main table with @column, @order,
 * @combine and the key suffixes of the conditions, and one joined table linked by a "column@"
 * reference. On the main table it also evaluates @group (one row per group), the aggregates
 * fn(column):alias in @column (count, sum, max, min, avg), @having on the aggregates (> >= < <= =
 * !=, several joined by ';'), and @explain (an "@explain" entry with the table, the condition keys
 * and the rows matched). Anything else is answered with HTTP 400 and {"code": 400, "msg": ...}.
 */
package io.gitee.mingbaobaba.apijson.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * APIJSON 服务替身
 */
public class ApiJsonStubServer {

    private static final List<String> SUFFIXES = Arrays.asList("!{}", "{}", "!$", "$", ">=", "<=", ">", "<", "~", "%", "!");

    /**
     * 聚合 fn(column)，@having中其后接比较符与值
     */
    private static final Pattern AGGREGATE = Pattern.compile("(\\w+)\\((\\w+)\\)");

    private static final Pattern HAVING = Pattern.compile(AGGREGATE.pattern() + "(>=|<=|!=|>|<|=)(.+)");

    private final Map<String, List<JSONObject>> tables;

    private HttpServer server;

    public ApiJsonStubServer(InputStream data) throws IOException {
        this.tables = JSON.parseObject(readAll(data), new TypeReference<Map<String, List<JSONObject>>>() {
        });
    }

    /**
     * 启动服务，port为0时任选端口，返回实际端口
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject response;
        try {
            String biSigns = exchange.getRequestHeaders().getFirst("biSigns");
            if (null == biSigns || biSigns.trim().isEmpty()) {
                throw new IllegalArgumentException("缺少header biSigns");
            }
            response = query(JSON.parseObject(readAll(exchange.getRequestBody())));
        } catch (RuntimeException e) {
            status = 400;
            response = new JSONObject();
            response.put("code", 400);
            response.put("msg", e.getMessage());
        }
        byte[] bytes = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JSONObject query(JSONObject request) {
        for (String key : request.keySet()) {
            check(Arrays.asList("@schema", "[]", "total@").contains(key), "不支持的请求键：" + key);
        }
        check(!request.containsKey("total@") || "/[]/total".equals(request.getString("total@")), "不支持的引用：" + request.getString("total@"));
        JSONObject array = request.getJSONObject("[]");
        // Only "[]" array queries are answered here. The real APIJSON server also answers requests
        // for a single table object such as {"User": {...}}, which this stub rejects with HTTP
        // 400.
        check(null != array, "只支持[]数组查询");
        String mainTable = null;
        String joinTable = null;
        for (String key : array.keySet()) {
            if (Arrays.asList("page", "count", "query").contains(key)) {
                continue;
            }
            check(tables.containsKey(key), "未知的表：" + key);
            if (array.getJSONObject(key).keySet().stream().anyMatch(k -> k.endsWith("@"))) {
                check(null == joinTable, "只支持一个关联表");
                joinTable = key;
            } else {
                check(null == mainTable, "只支持一个主表");
                mainTable = key;
            }
        }
        check(null != mainTable, "缺少主表");
        JSONObject mainParams = array.getJSONObject(mainTable);
        List<JSONObject> rows = tables.get(mainTable).stream().filter(where(mainParams)).collect(Collectors.toList());
        int matched = rows.size();
        if (mainParams.containsKey("@group") || columns(mainParams).stream().anyMatch(column -> AGGREGATE.matcher(column).lookingAt())) {
            rows = group(rows, mainParams);
        }
        sort(rows, mainParams.getString("@order"));
        int page = array.getIntValue("page");
        Integer count = array.getInteger("count");
        JSONArray items = new JSONArray();
        String join = joinTable;
        // With no count, this stub returns every matched row, whereas the real APIJSON server
        // applies a default page size to "[]" queries when count is absent.
        for (JSONObject row : null == count ? rows : rows.stream().skip((long) page * count).limit(count).collect(Collectors.toList())) {
            JSONObject item = new JSONObject(true);
            item.put(mainTable, project(row, mainParams));
            if (null != join) {
                JSONObject joinParams = array.getJSONObject(join);
                tables.get(join).stream().filter(where(joinParams).and(reference(joinParams, mainTable, row)))
                        .findFirst().ifPresent(joinRow -> item.put(join, project(joinRow, joinParams)));
            }
            items.add(item);
        }
        JSONObject response = new JSONObject(true);
        int query = array.getIntValue("query");
        if (query != 1) {
            response.put("[]", items);
        }
        if (query != 0 && request.containsKey("total@")) {
            response.put("total", rows.size());
        }
        if (mainParams.getBooleanValue("@explain")) {
            // The @explain entry here only reports the table, the condition keys and the match
            // count, while the real server's @explain returns the database's execution plan for
            // the query.
            JSONObject explain = new JSONObject(true);
            explain.put("table", mainTable);
            explain.put("conditions", mainParams.keySet().stream().filter(key -> !key.startsWith("@") && !key.endsWith("@")).collect(Collectors.toList()));
            explain.put("matched", matched);
            response.put("@explain", explain);
        }
        response.put("code", 200);
        response.put("msg", "success");
        return response;
    }

    /**
     * 表的条件：各条件键按@combine从左到右组合（|或，&与，!与非），未列入的条件键以与组合
     */
    private Predicate<JSONObject> where(JSONObject params) {
        Map<String, Predicate<JSONObject>> conditions = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("@")) {
                // Any @ keyword other than these six is rejected here, although the real server
                // supports more, such as @cache and @database.
                check(Arrays.asList("@column", "@order", "@combine", "@group", "@having", "@explain").contains(key), "不支持的关键字：" + key);
            } else if (!key.endsWith("@")) {
                conditions.put(key, condition(key, entry.getValue()));
            }
        }
        Predicate<JSONObject> predicate = row -> true;
        String combine = params.getString("@combine");
        if (null != combine && !combine.isEmpty()) {
            Predicate<JSONObject> combined = null;
            for (String item : combine.split(",")) {
                char op = item.charAt(0);
                String key = "|&!".indexOf(op) >= 0 ? item.substring(1) : item;
                Predicate<JSONObject> condition = conditions.remove(key);
                check(null != condition, "@combine中的键没有条件：" + key);
                if (null == combined) {
                    combined = op == '!' ? condition.negate() : condition;
                } else {
                    combined = op == '|' ? combined.or(condition) : combined.and(op == '!' ? condition.negate() : condition);
                }
            }
            predicate = combined;
        }
        for (Predicate<JSONObject> condition : conditions.values()) {
            predicate = predicate.and(condition);
        }
        return predicate;
    }

    private Predicate<JSONObject> condition(String key, Object value) {
        String suffix = SUFFIXES.stream().filter(key::endsWith).findFirst().orElse("");
        String column = key.substring(0, key.length() - suffix.length());
        switch (suffix) {
            case "{}":
            case "!{}":
                Predicate<JSONObject> in;
                if ("=null".equals(value) || "!=null".equals(value)) {
                    in = row -> null == row.get(column);
                    return "=null".equals(value) == "{}".equals(suffix) ? in : in.negate();
                }
                check(value instanceof JSONArray, "{}的值只支持数组、=null与!=null：" + key);
                in = row -> ((JSONArray) value).stream().anyMatch(v -> same(row.get(column), v));
                return "{}".equals(suffix) ? in : in.negate();
            case "$":
            case "!$":
                Pattern like = Pattern.compile(Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
                Predicate<JSONObject> matches = row -> null != row.get(column) && like.matcher(row.getString(column)).matches();
                return "$".equals(suffix) ? matches : matches.negate();
            case "~":
                // This is evaluated with Java regular expressions and find(), while the real
                // server passes ~ to the database's regular-expression match, whose syntax can
                // differ.
                Pattern regExp = Pattern.compile(String.valueOf(value));
                return row -> null != row.get(column) && regExp.matcher(row.getString(column)).find();
            case "%":
                String[] range = String.valueOf(value).split(",");
                check(range.length == 2, "%的值应为start,end：" + key);
                return row -> compare(row.get(column), range[0]) >= 0 && compare(row.get(column), range[1]) <= 0;
            case ">":
                return row -> compare(row.get(column), value) > 0;
            case ">=":
                return row -> compare(row.get(column), value) >= 0;
            case "<":
                return row -> compare(row.get(column), value) < 0;
            case "<=":
                return row -> compare(row.get(column), value) <= 0;
            case "!":
                return row -> !same(row.get(column), value);
            default:
                return row -> same(row.get(column), value);
        }
    }

    /**
     * 关联：关联表的column@引用主表行的列，如 "userId@": "/Order/id"
     */
    private Predicate<JSONObject> reference(JSONObject joinParams, String mainTable, JSONObject mainRow) {
        Predicate<JSONObject> predicate = row -> true;
        for (Map.Entry<String, Object> entry : joinParams.entrySet()) {
            if (entry.getKey().endsWith("@")) {
                String[] path = String.valueOf(entry.getValue()).split("/");
                check(path.length == 3 && mainTable.equals(path[1]), "不支持的引用：" + entry.getValue());
                String column = entry.getKey().substring(0, entry.getKey().length() - 1);
                predicate = predicate.and(row -> same(row.get(column), mainRow.get(path[2])));
            }
        }
        return predicate;
    }

    /**
     * 分组：按@group的列（无@group时全部行为一组）每组一行，含分组列与@column中的聚合（名为alias，无alias时为fn(column)），
     * 只留满足@having的组
     */
    private static List<JSONObject> group(List<JSONObject> rows, JSONObject params) {
        String group = params.getString("@group");
        List<String> groupColumns = null == group ? Collections.emptyList() : Arrays.asList(group.split(","));
        Map<List<Object>, List<JSONObject>> groups = rows.stream().collect(Collectors.groupingBy(
                row -> groupColumns.stream().map(row::get).collect(Collectors.toList()), LinkedHashMap::new, Collectors.toList()));
        String having = params.getString("@having");
        List<JSONObject> result = new ArrayList<>();
        for (List<JSONObject> groupRows : groups.values()) {
            if (null != having && !Arrays.stream(having.split(";")).allMatch(item -> having(groupRows, item.trim()))) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            groupColumns.forEach(column -> row.put(column, groupRows.get(0).get(column)));
            for (String column : columns(params)) {
                Matcher matcher = AGGREGATE.matcher(column);
                if (matcher.lookingAt()) {
                    row.put(column.substring(column.lastIndexOf(':') + 1), aggregate(groupRows, matcher.group(1), matcher.group(2)));
                }
            }
            result.add(row);
        }
        return result;
    }

    private static boolean having(List<JSONObject> groupRows, String item) {
        Matcher matcher = HAVING.matcher(item);
        check(matcher.matches(), "不支持的@having：" + item);
        int result = compare(aggregate(groupRows, matcher.group(1), matcher.group(2)), matcher.group(4));
        switch (matcher.group(3)) {
            case ">":
                return result > 0;
            case ">=":
                return result >= 0;
            case "<":
                return result < 0;
            case "<=":
                return result <= 0;
            case "=":
                return result == 0;
            default:
                return result != 0;
        }
    }

    /**
     * 组内列的非空值上计算 count、sum、max、min、avg
     */
    private static Object aggregate(List<JSONObject> groupRows, String fn, String column) {
        List<Object> values = groupRows.stream().map(row -> row.get(column)).filter(Objects::nonNull).collect(Collectors.toList());
        switch (fn.toLowerCase()) {
            case "count":
                return values.size();
            case "max":
                return values.stream().max(ApiJsonStubServer::compare).orElse(null);
            case "min":
                return values.stream().min(ApiJsonStubServer::compare).orElse(null);
            case "sum":
                return sum(values);
            case "avg":
                return values.isEmpty() ? null : sum(values).doubleValue() / values.size();
            default:
                throw new IllegalArgumentException("不支持的聚合函数：" + fn);
        }
    }

    private static BigDecimal sum(List<Object> values) {
        return values.stream().map(value -> new BigDecimal(value.toString())).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static void sort(List<JSONObject> rows, String order) {
        if (null == order || order.isEmpty()) {
            return;
        }
        Comparator<JSONObject> comparator = (a, b) -> 0;
        for (String item : order.split(",")) {
            boolean desc = item.endsWith("-");
            String column = item.endsWith("-") || item.endsWith("+") ? item.substring(0, item.length() - 1) : item;
            Comparator<JSONObject> byColumn = (a, b) -> compare(a.get(column), b.get(column));
            comparator = comparator.thenComparing(desc ? byColumn.reversed() : byColumn);
        }
        rows.sort(comparator);
    }

    /**
     * @column的各项（;或,分隔）
     */
    private static List<String> columns(JSONObject params) {
        return Arrays.stream(params.getString("@column") == null ? new String[0] : params.getString("@column").split("[;,]"))
                .filter(column -> !column.isEmpty()).collect(Collectors.toList());
    }

    /**
     * 按@column取列（聚合项取其alias），未指定时取整行
     */
    private static JSONObject project(JSONObject row, JSONObject params) {
        List<String> columns = columns(params);
        if (columns.isEmpty()) {
            return row;
        }
        JSONObject result = new JSONObject(true);
        columns.stream().map(column -> AGGREGATE.matcher(column).lookingAt() ? column.substring(column.lastIndexOf(':') + 1) : column)
                .filter(row::containsKey).forEach(column -> result.put(column, row.get(column)));
        return result;
    }

    private static boolean same(Object a, Object b) {
        return null == a || null == b ? a == b : compare(a, b) == 0;
    }

    /**
     * 数值按大小比较，其余按字符串比较，null最小
     */
    private static int compare(Object a, Object b) {
        if (null == a || null == b) {
            return null == a ? (null == b ? 0 : -1) : 1;
        }
        try {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareTo(b.toString());
        }
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 参数：端口（默认8099）、数据文件（默认内置data.json）
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        InputStream data = args.length > 1 ? Files.newInputStream(Paths.get(args[1]))
                : ApiJsonStubServer.class.getResourceAsStream("/data.json");
        new ApiJsonStubServer(data).start(port);
        System.out.println("APIJSON stand-in on http://localhost:" + port + "/get");
    }
}
