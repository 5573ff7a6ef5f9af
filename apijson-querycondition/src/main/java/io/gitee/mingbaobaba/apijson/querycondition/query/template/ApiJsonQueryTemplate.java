/*
 * Turns an ApiJsonQuery into APIJSON-style request maps, sends them through the DwQueryDao held in
 * `dao`, parses the string reply with fastjson, and maps each returned row onto a caller-chosen
 * type. Every public getList, getOne and getPageList overload funnels into queryList or
 * queryPageList. Both call dao.getData, parse the reply, then hand it to parseResultToList. That
 * method merges join-table fields into each row, runs the optional before-hook on the raw
 * JSONObject, converts the row through covertObj, and then runs the optional after-hook. setDao
 * must be called before any query, because every query path dereferences `dao`.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonPageInfo;
import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonQuery;
import io.gitee.mingbaobaba.apijson.querycondition.query.dao.DwQueryDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * ApiJson查询模板
 * 支持查询完成后的数据拓展（结果可直接转换）
 */
public class ApiJsonQueryTemplate {

    private static final Logger log = LoggerFactory.getLogger(ApiJsonQueryTemplate.class);

    /**
     * 查询结果集 - 返回List对象集合
     *
     * @param query   ApiJson 查询模型
     * @param tClass  返回的类的类型
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> List<T> getList(ApiJsonQuery query, Class<T> tClass) {
        // The Class is passed on as a plain Object resultType, and covertObj later picks the
        // conversion path with instanceof checks; both hooks are null, so rows are converted
        // unchanged.
        return this.queryList(query, tClass, null, null);
    }

    /**
     * 查询结果集 - 返回List对象集合
     *
     * @param query   ApiJson 查询模型
     * @param tClass  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> List<T> getList(ApiJsonQuery query, Class<T> tClass,
                               Consumer<JSONObject> covertBefore) {
        return this.queryList(query, tClass, covertBefore, null);
    }

    /**
     * 查询结果集 - 返回List对象集合
     *
     * @param query   ApiJson 查询模型
     * @param tClass  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param covertAfter   转换对象的后置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> List<T> getList(ApiJsonQuery query, Class<T> tClass,
                               Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter) {
        return this.queryList(query, tClass, covertBefore, covertAfter);
    }

    /**
     * 查询结果集 - 返回List对象集合（复杂的数据结构，如List）
     *
     * @param query   ApiJson 查询模型
     * @param typeReference  返回的类的类型
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> List<T> getList(ApiJsonQuery query, TypeReference<T> typeReference) {
        return this.queryList(query, typeReference, null, null);
    }

    /**
     * 查询结果集 - 返回List对象集合 （复杂的数据结构，如List）
     *
     * @param query   ApiJson 查询模型
     * @param typeReference  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> List<T> getList(ApiJsonQuery query, TypeReference<T> typeReference,
                               Consumer<JSONObject> covertBefore) {
        return this.queryList(query, typeReference, covertBefore, null);
    }

    /**
     * 查询结果集 - 返回List对象集合 （复杂的数据结构，如List）
     *
     * @param query   ApiJson 查询模型
     * @param typeReference  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param covertAfter   转换对象的后置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> List<T> getList(ApiJsonQuery query, TypeReference<T> typeReference,
                               Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter) {
        return this.queryList(query, typeReference, covertBefore, covertAfter);
    }

    /**
     * 查询单条结果 - 返回指定对象
     *
     * @param query   ApiJson 查询模型
     * @param tClass  返回的类的类型
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> T getOne(ApiJsonQuery query, Class<T> tClass) {
        return this.getOne(query, tClass, null, null);
    }

    /**
     * 查询单条结果 - 返回指定对象
     *
     * @param query   ApiJson 查询模型
     * @param tClass  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> T getOne(ApiJsonQuery query, Class<T> tClass,
                               Consumer<JSONObject> covertBefore) {
        return this.getOne(query, tClass, covertBefore, null);
    }

    /**
     * 查询单条结果 - 返回指定对象
     *
     * @param query   ApiJson 查询模型
     * @param tClass  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param covertAfter   转换对象的后置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> T getOne(ApiJsonQuery query, Class<T> tClass,
                               Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter) {
        // Nothing limits the query to one row, so all matching rows are fetched and converted
        // before the size check. An empty or null list yields null. Two or more rows make Spring's
        // Assert throw IllegalArgumentException with the message shown.
        List<T> list = this.queryList(query, tClass, covertBefore, covertAfter);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        Assert.isTrue(list.size() == 1, "期望返回一条数据，但是结果返回多条数据");
        return list.get(0);
    }

    /**
     * 查询单条结果 - 返回指定对象
     *
     * @param query   ApiJson 查询模型
     * @param typeReference  返回的类的类型
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> T getOne(ApiJsonQuery query, TypeReference<T> typeReference) {
        return this.getOne(query, typeReference, null, null);
    }

    /**
     * 查询单条结果 - 返回指定对象
     *
     * @param query   ApiJson 查询模型
     * @param typeReference  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> T getOne(ApiJsonQuery query, TypeReference<T> typeReference,
                               Consumer<JSONObject> covertBefore) {
        return this.getOne(query, typeReference, covertBefore, null);
    }

    /**
     * 查询单条结果 - 返回指定对象
     *
     * @param query   ApiJson 查询模型
     * @param typeReference  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param covertAfter   转换对象的后置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> T getOne(ApiJsonQuery query, TypeReference<T> typeReference,
                               Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter) {
        // Same rule as the Class variant: null for no rows, IllegalArgumentException for more than
        // one. A TypeReference lets the single row bind to a generic type.
        List<T> list = this.queryList(query, typeReference, covertBefore, covertAfter);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        Assert.isTrue(list.size() == 1, "期望返回一条数据，但是结果返回多条数据");
        return list.get(0);
    }

    /**
     * 查询返回数量
     * @param query   ApiJson 查询模型
     * @return        count
     */
    public Long count(ApiJsonQuery query) {
        // Builds a fresh request instead of reusing the query's top-level map. The table's own
        // parameters are nested under the table name inside "[]". "total@" is a reference path
        // that copies the total from "/[]/total" up to the top level, where it is read below.
        Map<String, Object> params = new HashMap<>(16);
        params.put("@schema", query.getSchema());
        // count(total)返回的key
        params.put("total@", "/[]/total");
        Map<String, Object> modelParams = new HashMap<>(16);
        modelParams.put(query.getTable(), ((Map<String, Object>) query.getApiJsonParam().get("[]")).get(query.getTable()));
        // 查询量总量
        modelParams.put("query", 1);
        params.put("[]", modelParams);
        JSONObject data = this.resultToObject(dao.getData(params, query));
        // A reply that parses to null gives 0. A reply without a "total" key makes getLong return
        // null, which this Long return type passes through.
        return Objects.nonNull(data) ? data.getLong("total") : 0L;
    }

    // ----- 分页 -----

    /**
     * 分页查询结果集 - 返回List对象集合
     *
     * @param query   ApiJson 查询模型
     * @param page    分页页码（从1开始计算）
     * @param limit   分页大小
     * @param tClass  返回的类的类型
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> ApiJsonPageInfo<T> getPageList(ApiJsonQuery query, Integer page, Integer limit,
                                              Class<T> tClass) {
        return this.queryPageList(query, page, limit, tClass, null, null);
    }

    /**
     * 分页查询结果集 - 返回List对象集合
     *
     * @param query   ApiJson 查询模型
     * @param page    分页页码（从1开始计算）
     * @param limit   分页大小
     * @param tClass  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> ApiJsonPageInfo<T> getPageList(ApiJsonQuery query, Integer page, Integer limit,
                                              Class<T> tClass, Consumer<JSONObject> covertBefore) {
        return this.queryPageList(query, page, limit, tClass, covertBefore, null);
    }

    /**
     * 分页查询结果集 - 返回List对象集合
     *
     * @param query   ApiJson 查询模型
     * @param page    分页页码（从1开始计算）
     * @param limit   分页大小
     * @param tClass  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param covertAfter   转换对象的后置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> ApiJsonPageInfo<T> getPageList(ApiJsonQuery query, Integer page, Integer limit,
                                              Class<T> tClass,
                                              Consumer<JSONObject> covertBefore,
                                              BiConsumer<JSONObject, T> covertAfter) {
        return this.queryPageList(query, page, limit, tClass, covertBefore, covertAfter);
    }

    /**
     * 分页查询结果集 - 返回List对象集合
     *
     * @param query   ApiJson 查询模型
     * @param page    分页页码（从1开始计算）
     * @param limit   分页大小
     * @param typeReference  返回的类的类型
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> ApiJsonPageInfo<T> getPageList(ApiJsonQuery query, Integer page, Integer limit,
                                              TypeReference<T> typeReference) {
        return this.queryPageList(query, page, limit, typeReference, null, null);
    }

    /**
     * 分页查询结果集 - 返回List对象集合
     *
     * @param query   ApiJson 查询模型
     * @param page    分页页码（从1开始计算）
     * @param limit   分页大小
     * @param typeReference  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> ApiJsonPageInfo<T> getPageList(ApiJsonQuery query, Integer page, Integer limit,
                                              TypeReference<T> typeReference,
                                              Consumer<JSONObject> covertBefore) {
        return this.queryPageList(query, page, limit, typeReference, covertBefore, null);
    }

    /**
     * 分页查询结果集 - 返回List对象集合
     *
     * @param query   ApiJson 查询模型
     * @param page    分页页码（从1开始计算）
     * @param limit   分页大小
     * @param typeReference  返回的类的类型
     * @param covertBefore  转换对象的前置处理
     * @param covertAfter   转换对象的后置处理
     * @param <T>     返回的类的类型
     * @return        转换结果
     */
    public <T> ApiJsonPageInfo<T> getPageList(ApiJsonQuery query, Integer page, Integer limit,
                                              TypeReference<T> typeReference,
                                              Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter) {
        return this.queryPageList(query, page, limit, typeReference, covertBefore, covertAfter);
    }

    /**
     * Shared by getPageList and loopQueryPage. Paging keys are written into the map returned by
     * getApiJsonParam, and that map must already hold a "[]" entry.
     */
    private <T> ApiJsonPageInfo<T> queryPageList(ApiJsonQuery query, Integer page, Integer limit,
                                                 Object resultType,
                                                 Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter) {
        Map<String, Object> params = query.getApiJsonParam();
        // Paging is applied only when at least one of page or limit is given. With both null, the
        // request goes out unpaged and the returned page info carries null page and limit.
        if (null != page || null != limit) {
            // Missing or non-positive values fall back to page 1 and size 10. For example,
            // page=null with limit=20 becomes page 1 with 20 rows, and page=0 with limit=-5
            // becomes page 1 with 10 rows.
            if (null == page || page < 1) {
                page = 1;
            }
            if (null == limit || limit < 1) {
                limit = 10;
            }
            // count(total)返回的key
            params.put("total@", "/[]/total");
            // Unchecked cast: the "[]" entry must be a Map, otherwise this cast or the puts below
            // fail.
            Map<String, Object> modelParams = (Map<String, Object>)params.get("[]");
            // The request uses a zero-based page index while callers count from 1, so page 3 is
            // sent as 2.
            modelParams.put("page", page - 1);
            modelParams.put("count", limit);
            // 查询量总量
            modelParams.put("query", 2);
        }
        // The parsed reply is used without a null check; parseResultToList reads "[]" from it
        // directly.
        JSONObject data = this.resultToObject(dao.getData(params, query));
        ApiJsonPageInfo<T> dwPageInfo = new ApiJsonPageInfo<>();
        dwPageInfo.setData(this.parseResultToList(query, data, resultType, covertBefore, covertAfter));
        dwPageInfo.setPage(page);
        dwPageInfo.setLimit(limit);
        // The total is 0 whenever the reply has no "total" key, which is the case for unpaged
        // requests.
        dwPageInfo.setTotal(data.containsKey("total") ? data.getLong("total") : 0L);
        return dwPageInfo;
    }

    /**
     * 完全的循环查询
     *
     * @param query           ApiJson 查询模型
     * @param resultType      返回的类的类型
     * @param covertBefore    转换对象的前置处理
     * @param covertAfter     转换对象的后置处理
     * @param <T>             返回的类的类型
     * @return                转换结果
     */
    public <T> List<T> queryListLoop(ApiJsonQuery query, Object resultType,
                               Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter) {
        List<T> result = new ArrayList<>();
        // Fetches everything in batches of 2000 rows, starting from page 1. Each batch goes
        // through queryPageList, so the same hooks and conversion apply to every row.
        int limit = 2000;
        int page = 1;
        // Results are collected in place: each recursive call appends its page to this one list.
        this.loopQueryPage(result, page, limit, query, resultType, covertBefore, covertAfter);
        return result;
    }

    /**
     * 查询数据
     * @param query           ApiJson 查询模型
     * @param resultType      返回的类的类型
     * @param covertBefore    转换对象的前置处理
     * @param covertAfter     转换对象的后置处理
     * @param <T>             返回的类的类型
     * @return                转换结果
     */
    public <T> List<T> queryList(ApiJsonQuery query, Object resultType,
                                  Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter) {
        // A single round trip with no paging keys added, so the row count is whatever the query's
        // own parameters ask for.
        Map<String, Object> params = query.getApiJsonParam();
        JSONObject data = this.resultToObject(dao.getData(params, query));
        return this.parseResultToList(query, data, resultType, covertBefore, covertAfter);
    }

    /**
     * Recursion depth equals the number of pages, i.e. roughly total divided by limit.
     */
    private <T> void loopQueryPage(List<T> result, int page, int limit, ApiJsonQuery query, Object resultType,
                                   Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter) {
        ApiJsonPageInfo<T> dwPageInfo = this.queryPageList(query, page, limit, resultType, covertBefore, covertAfter);
        result.addAll(dwPageInfo.getData());
        // The long cast keeps page * limit from overflowing int. Example with total 4500 and limit
        // 2000: page 1 gives 2000 < 4500, page 2 gives 4000 < 4500, page 3 gives 6000, which
        // stops. If the reply has no total it reads as 0, so the loop stops after the first page.
        if ((long)page * limit < dwPageInfo.getTotal()) {
            page +=1;
            this.loopQueryPage(result, page, limit, query, resultType, covertBefore, covertAfter);
        }
    }

    // result 转 JSONObject
    private JSONObject resultToObject(String res) {
        // Parses the dao's raw string reply into a JSONObject; both query paths read "[]" and
        // "total" from it.
        return JSON.parseObject(res);
    }

    private <T> List<T> parseResultToList(ApiJsonQuery query, JSONObject data, Object resultType,
                                      Consumer<JSONObject> covertBefore, BiConsumer<JSONObject, T> covertAfter)  {
        // Rows are expected as an array under "[]". Each element is an object keyed by table name,
        // holding the main table's row and, optionally, the join table's row.
        JSONArray jsonArray = data.getJSONArray("[]");
        List<T> list = new ArrayList<>();
        // Both a missing and an empty "[]" array yield an empty, mutable list rather than null.
        if (CollectionUtils.isEmpty(jsonArray)) {
            return list;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            // The main table's object is the one that gets converted; join fields are merged into
            // it in place.
            JSONObject resultObj = jsonArray.getJSONObject(i).getJSONObject(query.getTable());
            // join的表拼接
            if (StringUtils.isNotBlank(query.getJoinTable())) {
                JSONObject relResultObj = jsonArray.getJSONObject(i).getJSONObject(query.getJoinTable());
                if (null != relResultObj) {
                    relResultObj.keySet().forEach(key -> {
                        // On a name clash, the joined value is stored under the key with a leading
                        // underscore. For example, main {id:1,name:a} plus join {id:7,code:x}
                        // gives {id:1,name:a,_id:7,code:x}; a key already named "_id" in the main
                        // row would be overwritten.
                        String keyAlias = resultObj.containsKey(key) ? "_" + key : key;
                        resultObj.put(keyAlias, relResultObj.get(key));
                    });
                }
            }
            // 转换类型前置方法
            if (null != covertBefore) {
                // The before-hook mutates the raw object before conversion, so renamed or added
                // fields take part in the mapping. The after-hook later receives this same,
                // already mutated object.
                covertBefore.accept(resultObj);
            }
            // 赋值
            T covertResultObj = this.covertObj(resultType, resultObj);
            // 转换类型后置方法
            if (null != covertAfter) {
                // The after-hook gets both the raw row and the converted instance, for example to
                // fill fields that JSON binding cannot set.
                covertAfter.accept(resultObj, covertResultObj);
            }
            list.add(covertResultObj);
        }
        return list;
    }

    private <T> T covertObj(Object resultType, JSONObject resultObj) {
        T covertResultObj;
        if (resultType instanceof JSONObject) {
            covertResultObj = (T)resultObj;
        } else if (resultType instanceof TypeReference){
            // The row is serialized and parsed again so fastjson can bind it to generic targets
            // such as TypeReference<Map<String, List<Long>>>, where a plain Class cannot carry the
            // type arguments.
            covertResultObj = JSON.parseObject(JSON.toJSONString(resultObj), (TypeReference<T>) resultType);
        } else {
            // Any resultType that is neither a JSONObject nor a TypeReference is cast to Class.
            // Passing another kind of object throws ClassCastException here.
            covertResultObj = JSON.parseObject(JSON.toJSONString(resultObj), (Class<T>) resultType);
        }
        return covertResultObj;
    }

    // ----- 装饰项 -----
    private DwQueryDao dao;
    /**
     * Setter injection is the only way `dao` gets assigned; until it is called, every query method
     * throws NullPointerException at dao.getData.
     */
    public void setDao(DwQueryDao dao) {
        this.dao = dao;
    }
}
