/*
 * Shapes a response body from an error code, a payload and an error flag, with contentType giving
 * the matching media type.
 */
package io.gitee.mingbaobaba.security.core.response;

import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;

/**
 * 响应结果包装接口
 */
public interface SecurityResponseWrapper {

    String contentType();

    Object wrapper(String code, Object data, Boolean errorFlag);

    /**
     * 按异常包装：错误码取自异常，数据为空时取异常信息
     */
    default Object wrapper(Object data, boolean errorFlag, SecurityBaseException e) {
        // A null exception passes a null code and the data unchanged.
        return wrapper(null == e ? null : e.getCode(), null == data && null != e ? e.getMessage() : data, errorFlag);
    }
}
