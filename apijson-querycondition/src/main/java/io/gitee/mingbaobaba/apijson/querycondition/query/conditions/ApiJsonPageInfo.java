/*
 * One page of results: the requested page number, the page size, the total matching rows from the
 * reply, and the mapped rows.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import java.util.List;

import lombok.Data;

/**
 * <p>
 * 分页结果
 * </p>
 *
 * @className: ApiJsonPageInfo
 */
@Data
public class ApiJsonPageInfo<T> {

    private Integer page;

    private Integer limit;

    private Long total;

    private List<T> data;
}
