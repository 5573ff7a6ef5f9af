/*
 * Request-side client data assembled from authorization parameters. It is stored with an
 * authorization code and read back later to redirect and to issue tokens. Lombok supplies the
 * builder, both constructors and the accessors.
 */
package io.gitee.mingbaobaba.security.oauth2.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Oauth2客户端请求信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SecurityOauth2Client {

    private String clientId;

    private String clientSecret;

    private String clientName;

    private String scope;

    private String responseType;

    private String redirectUri;

    private String state;

    /**
     * 授权用户
     */
    private String loginId;
}
