/*
 * Lets conditions name columns through getter references such as User::getName. Each reference is
 * resolved by reflection to a column name, and the base wrapper builds the request from there.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import io.gitee.mingbaobaba.apijson.querycondition.query.exception.ConditionException;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * <p>
 * 以getter引用指定列的查询条件构造，列名取字段的ApiJsonTableField值或字段名
 * </p>
 *
 * @className: ApiJsonQueryLambdaWrapper
 */
public class ApiJsonQueryLambdaWrapper<T> extends AbstractBaseWrapper<T, SFunction<T, ?>, ApiJsonQueryLambdaWrapper<T>> implements ApiJsonQuery {

    @Override
    protected String columnToString(SFunction<T, ?> column) {
        try {
            // A serializable lambda carries a writeReplace method that returns a SerializedLambda
            // describing the referenced method.
            Method writeReplace = column.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            SerializedLambda lambda = (SerializedLambda) writeReplace.invoke(column);
            String methodName = lambda.getImplMethodName();
            // Cuts two letters after is and three otherwise, then lowercases the first letter:
            // getName gives name, and isActive gives active.
            String fieldName = StringUtils.uncapitalize(methodName.substring(methodName.startsWith("is") ? 2 : 3));
            Class<?> implClass = ClassUtils.forName(lambda.getImplClass().replace('/', '.'), column.getClass().getClassLoader());
            // Searches the declaring class and its superclasses; if no field has that name, the
            // bare name is used.
            Field field = ReflectionUtils.findField(implClass, fieldName);
            ApiJsonTableField tableField = null == field ? null : field.getAnnotation(ApiJsonTableField.class);
            // A non-blank annotation value wins, so a name field annotated user_name yields
            // user_name.
            return null == tableField || StringUtils.isBlank(tableField.value()) ? fieldName : tableField.value();
        } catch (ReflectiveOperationException e) {
            throw new ConditionException("无法解析字段：" + e.getMessage());
        }
    }
}
