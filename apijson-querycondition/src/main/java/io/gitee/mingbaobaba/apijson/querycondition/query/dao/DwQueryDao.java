/*
 * Interface with one method that takes body parameters and an ApiJsonQuery and returns a String
 * result.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.dao;

import io.gitee.mingbaobaba.apijson.querycondition.query.conditions.ApiJsonQuery;

import java.util.Map;

public interface DwQueryDao {
    public String getData(Map<String, Object> bodyParams, ApiJsonQuery apiJsonQuery);
}
