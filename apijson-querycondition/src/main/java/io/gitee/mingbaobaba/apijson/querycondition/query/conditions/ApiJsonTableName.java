/*
 * Runtime-retained class annotation that AbstractBaseWrapper reads for the table name, schema and
 * business sign when the wrapper has none set. Blank attributes count as unset.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 业务表注解
 * </p>
 *
 * @className: ApiJsonTableName
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiJsonTableName {

    String value() default "";

    String schema() default "";

    String biSigns() default "";

    /**
     * 描述
     *
     * @return {@link String }
     */
    String desc() default "";

}
