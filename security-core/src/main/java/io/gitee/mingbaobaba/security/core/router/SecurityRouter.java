/*
 * Decides whether a handler method may run, reading each annotation from the method first and from
 * its declaring class second. An ignore annotation admits the call outright; otherwise the current
 * token must pass checkToken, and then every listed role and every listed permission must appear
 * in the lists that the configured SecurityPermission returns for the token's login id. Refusal is
 * always an exception, so run returns true whenever it returns.
 */
package io.gitee.mingbaobaba.security.core.router;

import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckPermission;
import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckRole;
import io.gitee.mingbaobaba.security.core.annotion.SecurityIgnore;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;
import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.permission.SecurityPermission;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 按注解校验方法的访问：忽略、登录、角色、权限
 */
public class SecurityRouter implements Router<Method> {

    public static SecurityRouter build() {
        return new SecurityRouter();
    }

    @Override
    public boolean run(Method method) {
        if (null != getAnnotation(method, SecurityIgnore.class)) {
            return true;
        }
        // Throws before any role lookup when there is no valid token, and may renew the token as a
        // side effect.
        SecurityUtil.checkToken();
        // checkToken has just accepted this token value, so the lookup finds it.
        SecurityToken token = SecurityUtil.securityService.get().getCurrentSecurityToken();
        SecurityPermission permission = SecurityFactory.getSecurityPermission.get();
        SecurityCheckRole checkRole = getAnnotation(method, SecurityCheckRole.class);
        if (null != checkRole) {
            // Roles are checked before permissions, so a method that fails both is reported with
            // role code 1006.
            check(checkRole.value(), permission.getRoleCodeList(token.getLoginId()), "1006", "无此角色：");
        }
        SecurityCheckPermission checkPermission = getAnnotation(method, SecurityCheckPermission.class);
        if (null != checkPermission) {
            check(checkPermission.value(), permission.getPermissionCodeList(token.getLoginId()), "1007", "无此权限：");
        }
        return true;
    }

    /**
     * 方法上的注解，没有时取类上的
     */
    private <A extends Annotation> A getAnnotation(Method method, Class<A> annotationClass) {
        A annotation = method.getAnnotation(annotationClass);
        // The method's annotation replaces the class's entirely; the two are never merged.
        return null != annotation ? annotation : method.getDeclaringClass().getAnnotation(annotationClass);
    }

    private void check(String[] required, List<String> owned, String code, String message) {
        for (String value : required) {
            // Every listed value is required; a null list refuses the first one, and an empty
            // required array passes.
            if (null == owned || !owned.contains(value)) {
                throw new SecurityBaseException(code, message + value);
            }
        }
    }
}
