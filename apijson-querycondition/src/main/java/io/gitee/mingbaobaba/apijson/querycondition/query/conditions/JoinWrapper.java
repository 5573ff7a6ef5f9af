/*
 * A join sub-query: an ApiJsonQueryLambdaWrapper that also carries the joined table and the two
 * columns linking it to the outer query. The outer wrapper's getApiJsonParam nests this wrapper's
 * params under its table and adds a column@ entry pointing at /outerTable/relColumn.
 * validCondition in the outer wrapper rejects a JoinWrapper that has its own join.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 关联查询条件
 * </p>
 *
 * @className: JoinWrapper
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class JoinWrapper<T> extends ApiJsonQueryLambdaWrapper<T> implements JoinOperation {

    private String joinTable;
    private String column;
    private String relColumn;
}
