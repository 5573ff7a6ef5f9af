/*
 * What the outer query reads from an attached join: its table and linking columns.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

/**
 * <p>
 * 关联查询操作
 * </p>
 *
 * @className: JoinOperation
 */
public interface JoinOperation {

    String getJoinTable();

    String getColumn();

    String getRelColumn();


}
