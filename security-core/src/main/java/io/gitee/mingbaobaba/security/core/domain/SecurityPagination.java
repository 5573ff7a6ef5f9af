/*
 * One page of sessions: page number, page size, total count and the sessions.
 */
package io.gitee.mingbaobaba.security.core.domain;

import java.util.List;

import lombok.Data;

/**
 * 会话分页结果
 */
@Data
public class SecurityPagination {

    private Integer page;

    private Integer limit;

    private Integer total;

    private List<SecuritySession> data;
}
