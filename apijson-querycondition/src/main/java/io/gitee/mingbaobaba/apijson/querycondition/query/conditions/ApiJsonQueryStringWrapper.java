/*
 * String-column wrapper that ApiJsonQueryWrappers.query() returns in the tests; column names go
 * into the request unchanged.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

/**
 * <p>
 * 以字符串指定列的查询条件构造
 * </p>
 *
 * @className: ApiJsonQueryStringWrapper
 */
public class ApiJsonQueryStringWrapper<T> extends AbstractBaseWrapper<T, String, ApiJsonQueryStringWrapper<T>> implements ApiJsonQuery {

    @Override
    protected String columnToString(String column) {
        return column;
    }
}
