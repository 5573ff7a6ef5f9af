package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 业务字段注解
 * </p>
 *
 * @className: ApiJsonTableField
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiJsonTableField {

    /**
     * 字段名
     */
    String value() default "";

    /**
     * 是否为表字段
     */
    boolean exist() default true;
}
