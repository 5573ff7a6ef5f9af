/*
 * Holds a requested page number and page size as nullable Integers.
 */
package io.gitee.mingbaobaba.apijson.querycondition.query.conditions;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * <p>
 * 分页条件（页码从1开始）
 * </p>
 *
 * @className: PageWrapper
 */
@Data
@AllArgsConstructor
public class PageWrapper {

    private Integer page;

    private Integer limit;
}
