/*
 * A join sub-query: an ApiJsonQueryLambdaWrapper that also carries the joined table and the two
 * columns linking it to the outer query. The outer wrapper's getApiJsonParam nests this wrapper's
 * params under its table and adds a column@ entry pointing at /outerTable/relColumn.
 * validCondition in the outer wrapper rejects a JoinWrapper that has its own join.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

/**
 * <p>
 * 关联查询条件
 * </p>
 *
 * @className: JoinWrapper
 */
public class JoinWrapper<T> extends ApiJsonQueryLambdaWrapper<T> implements JoinOperation {

    private String joinTable;
    private String column;
    private String relColumn;

    /**
     * True only when the superclass equality holds and joinTable, column and relColumn all match,
     * with null matching null. canEqual lets a subclass refuse equality with a plain JoinWrapper.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof JoinWrapper)) return false;
        final JoinWrapper<?> other = (JoinWrapper<?>) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        final Object this$joinTable = this.getJoinTable();
        final Object other$joinTable = other.getJoinTable();
        if (this$joinTable == null ? other$joinTable != null : !this$joinTable.equals(other$joinTable)) return false;
        final Object this$column = this.getColumn();
        final Object other$column = other.getColumn();
        if (this$column == null ? other$column != null : !this$column.equals(other$column)) return false;
        final Object this$relColumn = this.getRelColumn();
        final Object other$relColumn = other.getRelColumn();
        if (this$relColumn == null ? other$relColumn != null : !this$relColumn.equals(other$relColumn)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof JoinWrapper;
    }

    /**
     * Folds the superclass hash with the three join fields using multiplier 59, counting a null
     * field as 43, so the result agrees with equals.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $joinTable = this.getJoinTable();
        result = result * PRIME + ($joinTable == null ? 43 : $joinTable.hashCode());
        final Object $column = this.getColumn();
        result = result * PRIME + ($column == null ? 43 : $column.hashCode());
        final Object $relColumn = this.getRelColumn();
        result = result * PRIME + ($relColumn == null ? 43 : $relColumn.hashCode());
        return result;
    }

    @Override
    public String getJoinTable() {
        return this.joinTable;
    }

    @Override
    public String getColumn() {
        return this.column;
    }

    @Override
    public String getRelColumn() {
        return this.relColumn;
    }

    public void setJoinTable(final String joinTable) {
        this.joinTable = joinTable;
    }

    public void setColumn(final String column) {
        this.column = column;
    }

    public void setRelColumn(final String relColumn) {
        this.relColumn = relColumn;
    }

    /**
     * Prints only the three join fields, not the inherited query state.
     */
    @Override
    public String toString() {
        return "JoinWrapper(joinTable=" + this.getJoinTable() + ", column=" + this.getColumn() + ", relColumn=" + this.getRelColumn() + ")";
    }
}
