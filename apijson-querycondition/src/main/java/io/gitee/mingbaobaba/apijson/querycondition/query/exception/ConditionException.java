/*
 * Unchecked, so wrapper methods throw it without declaring it; it is raised for an unresolvable
 * getter or a nested join.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.exception;

/**
 * 查询条件异常
 *
 * @className: ConditionException
 */
public class ConditionException extends RuntimeException {

    public ConditionException(String message) {
        super(message);
    }
}
