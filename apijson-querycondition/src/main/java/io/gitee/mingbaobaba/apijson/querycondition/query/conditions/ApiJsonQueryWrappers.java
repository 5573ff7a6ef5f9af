/*
 * Static factories, each returning a new, empty builder of one of three wrapper types; the private
 * constructor prevents instances of the holder itself.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

/**
 * <p>
 * ApiJson查询工具
 * </p>
 *
 * @className: ApiJsonQueryWrappers
 */
public class ApiJsonQueryWrappers {

    private ApiJsonQueryWrappers() {
    }

    public static <T> ApiJsonQueryStringWrapper<T> query() {
        return new ApiJsonQueryStringWrapper<>();
    }

    public static <T> ApiJsonQueryMapWrapper<T> mapQuery() {
        return new ApiJsonQueryMapWrapper<>();
    }

    public static <T> ApiJsonQueryLambdaWrapper<T> lambdaQuery() {
        return new ApiJsonQueryLambdaWrapper<>();
    }

}
