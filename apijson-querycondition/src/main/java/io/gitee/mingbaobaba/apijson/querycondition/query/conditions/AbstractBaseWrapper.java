/*
 * Base for fluent query builders that turn selected columns, conditions, grouping, ordering,
 * paging and at most one join into the nested map an APIJSON request expects. Setters and select
 * return typedThis so subclass calls chain. builder() runs a fixed sequence of steps that write
 * into apiJsonParams. getApiJsonParam() triggers that build lazily and wraps the table's params
 * together with the schema, the join's params and the paging keys. Schema, table and business sign
 * fall back to the entity class's ApiJsonTableName annotation and are cached in their fields once
 * resolved.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import io.gitee.mingbaobaba.apijson.querycondition.query.exception.ConditionException;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 查询条件构造基础抽象类
 * </p>
 *
 * @className: AbstractBaseWrapper
 */
public abstract class AbstractBaseWrapper<T, R, C extends AbstractBaseWrapper<T, R, C>> {
    /**
     * 将this强转为子类类型，用于链式调用
     */
    @SuppressWarnings("unchecked")
    protected final C typedThis = (C) this;
    /**
     * where条件
     */
    protected Map<String, Object> apiJsonParams = new HashMap<>();
    /**
     * Kept in insertion order: buildParams turns each entry into an operator-suffixed key, and the
     * same order shapes the combine expression.
     */
    protected List<Condition> conditionList = new ArrayList<>();
    /**
     * 最后附加
     */
    protected Map<String, Object> lastAppendMap = new HashMap<>();
    /**
     * 模式
     */
    protected String schema;
    /**
     * 表名
     */
    protected String tableName;
    /**
     * 业务标识
     */
    protected String biSigns;
    /**
     * 字段
     */
    protected Set<String> columnList = new HashSet<>();
    /**
     * 排序
     */
    protected List<String> orderByList = new ArrayList<>();
    /**
     * 分组
     */
    protected Set<String> groupList = new HashSet<>();
    /**
     * 汇总函数
     */
    protected String havingFunc = null;
    /**
     * 实体类
     */
    protected Class<T> entityClass;
    /**
     * 是否explain
     */
    protected Boolean explain = false;
    /**
     * 关联查询
     */
    protected JoinOperation joinOperation;
    /**
     * 分页
     */
    protected PageWrapper pageWrapper;

    public C setExplain(Boolean explain) {
        this.explain = explain;
        return typedThis;
    }

    public C setSchema(String schema) {
        this.schema = schema;
        return typedThis;
    }

    public C setTableName(String tableName) {
        this.tableName = tableName;
        return typedThis;
    }

    /**
     * Only records the entity class; the table name, schema, business sign and default columns are
     * derived from it later, in getTable, getSchema, getBiSigns and buildColumn.
     */
    public C setTableName(Class<T> t) {
        this.entityClass = t;
        return typedThis;
    }

    public C setBiSigns(String biSigns) {
        this.biSigns = biSigns;
        return typedThis;
    }

    /**
     * A field without ApiJsonTableField contributes its Java name, an annotated one contributes
     * its value, and one with exist=false or a blank value is skipped. Columns go into a set, so a
     * name met twice in the hierarchy is kept once.
     */
    public C select(Class<T> entityType) {
        for (Field f : getFields(entityType)) {
            ApiJsonTableField tableField = f.getAnnotation(ApiJsonTableField.class);
            String name;
            if (null == tableField) {
                name = f.getName();
            } else if (!tableField.exist() || StringUtils.isBlank(tableField.value())) {
                continue;
            } else {
                name = tableField.value();
            }
            this.columnList.add(name);
        }
        return typedThis;
    }

    /**
     * 字段转换为列名
     */
    protected abstract String columnToString(R column);

    public C eq(R column, Object val) {
        return addCondition(EnumKeyword.EQ, column, val);
    }

    public C ne(R column, Object val) {
        return addCondition(EnumKeyword.NE, column, val);
    }

    public C gt(R column, Object val) {
        return addCondition(EnumKeyword.GT, column, val);
    }

    public C ge(R column, Object val) {
        return addCondition(EnumKeyword.GE, column, val);
    }

    public C lt(R column, Object val) {
        return addCondition(EnumKeyword.LT, column, val);
    }

    public C le(R column, Object val) {
        return addCondition(EnumKeyword.LE, column, val);
    }

    public C in(R column, Collection<?> values) {
        return addCondition(EnumKeyword.IN, column, values);
    }

    public C notIn(R column, Collection<?> values) {
        return addCondition(EnumKeyword.NOT_IN, column, values);
    }

    /**
     * 模糊匹配，val中用%与_作通配
     */
    public C like(R column, String val) {
        return addCondition(EnumKeyword.LIKE, column, val);
    }

    public C notLike(R column, String val) {
        return addCondition(EnumKeyword.NOT_LIKE, column, val);
    }

    public C regExp(R column, String val) {
        return addCondition(EnumKeyword.REG_EXP, column, val);
    }

    public C between(R column, Object start, Object end) {
        return addCondition(EnumKeyword.BETWEEN_AND, column, start + "," + end);
    }

    public C isNull(R column) {
        return addCondition(EnumKeyword.NULL, column, "=null");
    }

    public C isNotNull(R column) {
        return addCondition(EnumKeyword.NOT_NULL, column, "!=null");
    }

    /**
     * 下一个条件以或组合
     */
    public C or() {
        conditionList.add(new Condition(EnumKeyword.OR, null, null));
        return typedThis;
    }

    /**
     * 下一个条件以与组合
     */
    public C and() {
        conditionList.add(new Condition(EnumKeyword.AND, null, null));
        return typedThis;
    }

    /**
     * 下一个条件取反
     */
    public C not() {
        conditionList.add(new Condition(EnumKeyword.NOT, null, null));
        return typedThis;
    }

    @SafeVarargs
    public final C orderByAsc(R... columns) {
        return orderBy(EnumOrder.ASC, columns);
    }

    @SafeVarargs
    public final C orderByDesc(R... columns) {
        return orderBy(EnumOrder.DESC, columns);
    }

    @SafeVarargs
    public final C groupBy(R... columns) {
        for (R column : columns) {
            groupList.add(columnToString(column));
        }
        return typedThis;
    }

    public C having(String havingFunc) {
        this.havingFunc = havingFunc;
        return typedThis;
    }

    /**
     * 分页，页码从1开始
     */
    public C page(Integer page, Integer limit) {
        this.pageWrapper = new PageWrapper(page, limit);
        return typedThis;
    }

    public C join(JoinOperation joinOperation) {
        this.joinOperation = joinOperation;
        return typedThis;
    }

    /**
     * 最后附加的参数，覆盖同名参数
     */
    public C last(String key, Object value) {
        lastAppendMap.put(key, value);
        return typedThis;
    }

    private C addCondition(EnumKeyword keyword, R column, Object val) {
        conditionList.add(new Condition(keyword, columnToString(column), val));
        return typedThis;
    }

    private C orderBy(EnumOrder order, R[] columns) {
        for (R column : columns) {
            orderByList.add(columnToString(column) + order.getCode());
        }
        return typedThis;
    }

    /**
     * Walks from c up through every superclass until getSuperclass returns null, so subclass
     * fields come before inherited ones.
     */
    private Field[] getFields(Class<?> c) {
        List<Field> fieldList = new ArrayList<>();
        while (c != null) {
            fieldList.addAll(Arrays.asList(c.getDeclaredFields()));
            c = c.getSuperclass();
        }
        return fieldList.toArray(new Field[0]);
    }

    /**
     * Validation runs before anything is written, and append runs last so lastAppendMap entries
     * overwrite any key set by the earlier steps.
     */
    public void builder() {
        validCondition();
        buildColumn();
        buildParams();
        buildGroup();
        buildOrder();
        buildExplain();
        buildAppend();
    }

    private void validCondition() {
        // A join wrapper skips this check, so only the outer query rejects a join that carries its
        // own join, throwing ConditionException.
        if (this instanceof JoinOperation) {
            return;
        }
        if (Objects.nonNull(joinOperation) && joinOperation instanceof JoinWrapper) {
            JoinWrapper<?> joinWrapper = (JoinWrapper<?>) joinOperation;
            if (null != joinWrapper.joinOperation) {
                throw new ConditionException("join不允许嵌套使用");
            }
        }
    }

    private void buildAppend() {
        if (!CollectionUtils.isEmpty(lastAppendMap)) {
            apiJsonParams.putAll(lastAppendMap);
        }
    }

    private void buildExplain() {
        if (Boolean.TRUE.equals(explain)) {
            apiJsonParams.put(EnumApiJson.EXPLAIN.getCode(), true);
        }
    }

    protected void buildColumn() {
        // When no columns were chosen, the entity class supplies them; the column key is written
        // even if the set stays empty.
        if (CollectionUtils.isEmpty(columnList) && null != entityClass) {
            select(entityClass);
        }
        // Each column is followed by ';', so {id, name} gives "id;name;" or "name;id;", since a
        // HashSet keeps no order.
        apiJsonParams.put(EnumApiJson.COLUMN.getCode(), join(";", columnList));
    }

    protected void buildParams() {
        if (conditionList.isEmpty()) {
            return;
        }
        //判断组合key
        if (conditionList.stream().anyMatch(condition -> condition.getKeyword().equals(EnumKeyword.OR)
                || condition.getKeyword().equals(EnumKeyword.AND)
                || condition.getKeyword().equals(EnumKeyword.NOT))) {
            //组合键
            setKeysBuilder();
        }
        //参数设置
        setConditionParam();
    }

    /**
     * Walks the conditions in order: OR, AND and NOT append their APIJSON token, and every other
     * condition appends its key plus ','. The result is stored only if splitting on ',' yields at
     * least two parts, after dropping one trailing comma.
     */
    private void setKeysBuilder() {
        StringBuilder keysBuilder = new StringBuilder();
        conditionList.forEach(condition -> {
            if (condition.getKeyword().equals(EnumKeyword.OR)) {
                keysBuilder.append(EnumKeyword.OR.getApiJsonKeyword());
            } else if (condition.getKeyword().equals(EnumKeyword.AND)) {
                keysBuilder.append(EnumKeyword.AND.getApiJsonKeyword());
            } else if (condition.getKeyword().equals(EnumKeyword.NOT)) {
                keysBuilder.append(EnumKeyword.NOT.getApiJsonKeyword());
            } else {
                String column = getConditionColumn(condition);
                if (StringUtils.isNotBlank(column)) {
                    keysBuilder.append(column).append(",");
                }
            }
        });
        String keys = keysBuilder.toString();
        // For a EQ, OR, b EQ the text is a's key, ',', the OR token, b's key, ','; split drops the
        // trailing empty part, giving two parts, so it is stored. A lone condition gives one part
        // and nothing is stored.
        if (StringUtils.isNotBlank(keys) && (keys.split(",").length >= 2)) {
            apiJsonParams.put(EnumApiJson.COMBINE.getCode(), keys.endsWith(",") ? keys.substring(0, keys.length() - 1) : keys);
        }
    }

    /**
     * Two conditions with the same column and operator share one key, so the later value replaces
     * the earlier. Logical keywords map to a blank key and are skipped.
     */
    private void setConditionParam() {
        conditionList.forEach(condition -> {
            String column = getConditionColumn(condition);
            if (StringUtils.isNotBlank(column)) {
                apiJsonParams.put(column, condition.getVal());
            }
        });
    }

    protected void buildGroup() {
        // HAVING is emitted only together with a group; a having function with no group column is
        // ignored.
        if (!CollectionUtils.isEmpty(groupList)) {
            apiJsonParams.put(EnumApiJson.GROUP.getCode(), join(",", groupList));
            if (StringUtils.isNotBlank(havingFunc)) {
                apiJsonParams.put(EnumApiJson.HAVING.getCode(), havingFunc);
            }
        }
    }

    protected void buildOrder() {
        if (!CollectionUtils.isEmpty(orderByList)) {
            StringBuilder orderByBuilder = new StringBuilder();
            // Commas go between entries only, and the order in which orderByList was filled is
            // kept.
            for (int i = 0; i < orderByList.size(); i++) {
                orderByBuilder.append(orderByList.get(i));
                if (i < orderByList.size() - 1) {
                    orderByBuilder.append(",");
                }
            }
            apiJsonParams.put(EnumApiJson.ORDER.getCode(), orderByBuilder.toString());
        }
    }

    /**
     * Produces the parameter key, which is the column name followed by an operator suffix. OR,
     * AND, NOT and any other unlisted keyword give an empty string, which callers treat as no key.
     */
    private String getConditionColumn(Condition condition) {
        String column = "";
        switch (condition.getKeyword()) {
            case NULL:
            case NOT_NULL:
            case IN:
                column = condition.getColumn() + EnumKeyword.IN.getApiJsonKeyword();
                break;
            case NOT_IN:
                column = condition.getColumn() + EnumKeyword.NOT_IN.getApiJsonKeyword();
                break;

            case LIKE:
                column = condition.getColumn() + EnumKeyword.LIKE.getApiJsonKeyword();
                break;
            case NOT_LIKE:
                column = condition.getColumn() + EnumKeyword.NOT_LIKE.getApiJsonKeyword();
                break;

            case EQ:
                column = condition.getColumn() + EnumKeyword.EQ.getApiJsonKeyword();
                break;
            case NE:
                column = condition.getColumn() + EnumKeyword.NE.getApiJsonKeyword();
                break;

            case GT:
                column = condition.getColumn() + EnumKeyword.GT.getApiJsonKeyword();
                break;
            case GE:
                column = condition.getColumn() + EnumKeyword.GE.getApiJsonKeyword();
                break;
            case LT:
                column = condition.getColumn() + EnumKeyword.LT.getApiJsonKeyword();
                break;
            case LE:
                column = condition.getColumn() + EnumKeyword.LE.getApiJsonKeyword();
                break;
            case REG_EXP:
                column = condition.getColumn() + EnumKeyword.REG_EXP.getApiJsonKeyword();
                break;
            case BETWEEN_AND:
                column = condition.getColumn() + EnumKeyword.BETWEEN_AND.getApiJsonKeyword();
                break;
            default:
                break;
        }
        return column;
    }

    public Map<String, Object> getApiJsonParam() {
        // buildColumn always writes the column key, so after the first call the map is never
        // empty. Later calls reuse that build and ignore conditions added afterwards.
        if (apiJsonParams.isEmpty()) {
            builder();
        }
        // A join wrapper returns its bare params so the outer query can nest them under the join's
        // table.
        if (this instanceof JoinOperation) {
            return apiJsonParams;
        }
        Map<String, Object> result = new HashMap<>();
        // With schema "s" and table "Order" the result is {"@schema":"s","[]":{"Order":{params}}},
        // plus the join entry and "total@" when they apply.
        result.put("@schema", getSchema());
        Map<String, Object> map = new HashMap<>();
        result.put("[]", map);
        if (Objects.nonNull(joinOperation) && joinOperation instanceof JoinWrapper) {
            JoinWrapper<?> joinWrapper = (JoinWrapper<?>) joinOperation;
            // This is the join wrapper's own map, so the reference entry added next also stays in
            // it. For example, column "userId", outer table "Order" and relColumn "id" give
            // "userId@": "/Order/id".
            Map<String, Object> joinMap = joinWrapper.getApiJsonParam();
            //拼接关联
            joinMap.put(joinWrapper.getColumn() + "@", MessageFormat.format("/{0}/{1}", getTable(),
                    joinWrapper.getRelColumn()));
            //关联表名
            map.put(joinWrapper.getTable(), joinMap);
        }
        //分页拼接
        if (Objects.nonNull(pageWrapper)) {
            result.put("total@", "/[]/total");
            // Turns the one-based page into a zero-based index, so page 3 with limit 20 sends page
            // 2 and count 20. Like the template's paging, these keys go into the "[]" object.
            map.put("page", pageWrapper.getPage() - 1);
            map.put("count", pageWrapper.getLimit());
            map.put("query", 2);
        }
        //当前表名
        map.put(getTable(), apiJsonParams);
        return result;
    }

    /**
     * An explicit schema wins; otherwise the annotation's schema is cached into the field. If the
     * result is still blank, Spring's Assert throws IllegalArgumentException.
     */
    public String getSchema() {
        if (StringUtils.isBlank(schema) && null != entityClass) {
            ApiJsonTableName tableAnnotation = entityClass.getAnnotation(ApiJsonTableName.class);
            if (null != tableAnnotation && StringUtils.isNotBlank(tableAnnotation.schema())) {
                schema = tableAnnotation.schema();
            }
        }
        Assert.isTrue(StringUtils.isNotBlank(schema), "查询schema不能为空");
        return schema;
    }

    /**
     * Falls back to the entity's simple class name, replaced by the annotation value when that is
     * non-blank. For example, class UserInfo with value "user" gives "user". A blank result fails
     * the assertion.
     */
    public String getTable() {
        if (StringUtils.isBlank(tableName) && null != entityClass) {
            tableName = entityClass.getSimpleName();
            ApiJsonTableName tableAnnotation = entityClass.getAnnotation(ApiJsonTableName.class);
            if (null != tableAnnotation && StringUtils.isNotBlank(tableAnnotation.value())) {
                tableName = tableAnnotation.value();
            }
        }
        Assert.isTrue(StringUtils.isNotBlank(tableName), "查询表名不能为空");
        return tableName;
    }

    public String getBiSigns() {
        if (StringUtils.isBlank(biSigns) && null != entityClass) {
            ApiJsonTableName tableAnnotation = entityClass.getAnnotation(ApiJsonTableName.class);
            if (null != tableAnnotation && StringUtils.isNotBlank(tableAnnotation.biSigns())) {
                biSigns = tableAnnotation.biSigns();
            }
        }
        Assert.isTrue(StringUtils.isNotBlank(biSigns), "查询业务标识不能为空");
        return biSigns;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public String getJoinTable() {
        return null != joinOperation ? joinOperation.getJoinTable() : null;
    }

    /**
     * Appends the delimiter after every item including the last, and returns "" for an empty
     * collection.
     */
    private String join(String delimiter, Collection<String> collection) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : collection) {
            stringBuilder.append(item).append(delimiter);
        }
        return stringBuilder.toString();
    }
}
