package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import java.io.Serializable;
import java.util.function.Function;

/**
 * 可序列化的getter引用，用于解析字段名
 *
 * @className: SFunction
 */
@FunctionalInterface
public interface SFunction<T, R> extends Function<T, R>, Serializable {
}
