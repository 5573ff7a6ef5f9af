/*
 * Wrapper whose column arguments are strings passed through as they are; AbstractBaseWrapper
 * builds the request.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

/**
 * <p>
 * 以字符串指定列的查询条件构造，用于Map结果
 * </p>
 *
 * @className: ApiJsonQueryMapWrapper
 */
public class ApiJsonQueryMapWrapper<T> extends AbstractBaseWrapper<T, String, ApiJsonQueryMapWrapper<T>> implements ApiJsonQuery {

    @Override
    protected String columnToString(String column) {
        return column;
    }
}
