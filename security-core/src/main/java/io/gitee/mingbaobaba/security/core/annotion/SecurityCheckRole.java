/*
 * Read by reflection at run time from a method or class; value has no default, so every use lists
 * codes.
 */
package io.gitee.mingbaobaba.security.core.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 角色校验注解，需拥有全部列出的角色代码
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface SecurityCheckRole {

    String[] value();
}
