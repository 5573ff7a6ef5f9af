/*
 * Read-only contract for a built query: the request map plus its schema, table, business sign,
 * join table and entity class.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import java.io.Serializable;
import java.util.Map;

/**
 * ApiJson查询基础接口
 *
 * @className: ApiJsonQuery
 */
public interface ApiJsonQuery extends Serializable {

    Map<String, Object> getApiJsonParam();

    String getSchema();

    String getTable();

    String getBiSigns();

    String getJoinTable();

    Class<?> getEntityClass();

}
