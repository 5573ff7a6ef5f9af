/*
 * One recorded condition: an EnumKeyword together with the column name and the compared value.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * <p>
 * 查询条件
 * </p>
 *
 * @className: Condition
 */
@Data
@AllArgsConstructor
public class Condition {

    private EnumKeyword keyword;

    private String column;

    private Object val;
}
