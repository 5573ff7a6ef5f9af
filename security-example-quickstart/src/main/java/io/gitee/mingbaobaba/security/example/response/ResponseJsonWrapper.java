/*
 * Supplies a security response wrapper that declares no content type and hands response data back
 * unchanged.
 */
package io.gitee.mingbaobaba.security.example.response;

import io.gitee.mingbaobaba.security.core.response.SecurityResponseWrapper;

public class ResponseJsonWrapper implements SecurityResponseWrapper {
    @Override
    public String contentType() {
        return null;
    }

    @Override
    public Object wrapper(String code, Object data, Boolean errorFlag) {
        // The code and errorFlag arguments are ignored, so error and success results pass through
        // alike.
        return data;
    }
}
