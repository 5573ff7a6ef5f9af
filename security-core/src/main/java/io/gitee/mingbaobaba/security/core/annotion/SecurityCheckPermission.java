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
 * 权限校验注解，需拥有全部列出的权限代码
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface SecurityCheckPermission {

    String[] value();
}
