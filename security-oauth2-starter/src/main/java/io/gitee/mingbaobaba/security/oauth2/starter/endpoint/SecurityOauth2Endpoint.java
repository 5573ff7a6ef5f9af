/*
 * Exposes the HTTP endpoints of an OAuth2 authorization server. The authorize, login, confirm and
 * revoke handlers drive the browser flow through views and redirects. The token, userinfo and
 * refresh handlers return bodies shaped by the shared response wrapper. Each handler fetches the
 * OAuth2 service and the current request from static factories on every call, so the controller
 * holds no state of its own. A typical browser flow runs authorize, then login if the user is not
 * yet signed in, then either an automatic redirect with a code or the confirm page, whose deny
 * choice leads to revoke.
 */
package io.gitee.mingbaobaba.security.oauth2.starter.endpoint;

import io.gitee.mingbaobaba.security.core.annotion.SecurityIgnore;
import io.gitee.mingbaobaba.security.core.domain.SecurityUserDetails;
import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;
import io.gitee.mingbaobaba.security.core.exception.SecurityBusinessException;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.properties.SecurityProperties;
import io.gitee.mingbaobaba.security.core.request.SecurityRequest;
import io.gitee.mingbaobaba.security.core.response.SecurityResponseWrapper;
import io.gitee.mingbaobaba.security.core.service.SecurityUserDetailsService;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;
import io.gitee.mingbaobaba.security.oauth2.SecurityOauth2Manager;
import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Client;
import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Details;
import io.gitee.mingbaobaba.security.oauth2.enums.GrantType;
import io.gitee.mingbaobaba.security.oauth2.exception.SecurityOauth2Exception;
import io.gitee.mingbaobaba.security.oauth2.service.SecurityOauth2Service;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriUtils;

/**
 * athena-security oauth2 端点控制器
 *
 */
@RestController
@SecurityIgnore
public class SecurityOauth2Endpoint {

    private static final Logger log = LoggerFactory.getLogger(SecurityOauth2Endpoint.class);

    /**
     * 授权请求
     */
    @GetMapping("/oauth2/authorize")
    public ModelAndView authorize(ModelAndView modelAndView) {
        SecurityOauth2Service securityOauth2Service = SecurityOauth2Manager.getSecurityOauth2Service();
        // The client model is built before the branch because both paths need it: the signed-in
        // path for the redirect URI and state, the other path to fill the login page.
        SecurityOauth2Client securityClientModel = securityOauth2Service.buildLoginModel(GrantType.AUTHORIZATION_CODE);
        // 已登录且配置自动同意授权时直接下发授权码，否则经登录页进入授权确认
        if (Boolean.TRUE.equals(SecurityUtil.isLogin()) && Boolean.TRUE.equals(SecurityOauth2Manager.getConfig().getAutoAgreeAuthorization())) {
            // The existing session token is handed to the service so the authorization code is
            // tied to the user who is already signed in, without asking for credentials again.
            String tokenValue = SecurityUtil.getCurrentTokenValue();
            String code = securityOauth2Service.generateAuthorizationCode(tokenValue);
            // Chooses the separator from whether the redirect URI already has a query. For
            // example, /cb?x=1 with code C and state S becomes /cb?x=1&code=C&state=S. A blank
            // state still adds an empty state parameter.
            String redirectUrl = securityClientModel.getRedirectUri() + (securityClientModel.getRedirectUri().contains("?") ?
                    "&" : "?") + "code=" + code + "&state=" + (StringUtils.isNoneBlank(securityClientModel.getState()) ?
                    securityClientModel.getState() : "");
            modelAndView.setViewName(buildRedirectUrl(redirectUrl));
        } else {
            // Covers both a signed-out user and a signed-in user when automatic approval is off,
            // since either way the request goes through the login page first.
            buildRedirectView(modelAndView, securityClientModel);
        }
        return modelAndView;
    }

    /**
     * 登录页提交的登录请求，按response_type进入授权码模式或隐式模式
     */
    @PostMapping("/oauth2/login")
    public ModelAndView login(ModelAndView modelAndView) {
        SecurityOauth2Service securityOauth2Service = SecurityOauth2Manager.getSecurityOauth2Service();
        // The request is read outside the try block because the catch below needs it to rebuild
        // the client model from the raw parameters.
        SecurityRequest securityRequest = SecurityFactory.getSecurityRequest.get();
        try {
            SecurityProperties securityProperties = SecurityFactory.getConfig.get();
            // 该登录操作是否被禁用
            if (securityProperties.getLoginConfig().isDisabled()) {
                // The disabled check runs before the captcha and the grant, so a disabled login
                // fails without using up a captcha.
                throw new SecurityOauth2Exception("1022", "登录操作被禁用");
            }
            // 是否校验验证码
            if (securityProperties.getLoginConfig().isCaptchaEnabled()) {
                // 验证码校验
                String captchaSeqId = securityRequest.getParameterNonNull("captchaSeqId");
                String code = securityRequest.getParameterNonNull("code");
                // Only an explicit FALSE from the repository rejects the captcha; the code reaches
                // here only when captcha checking is turned on in the login config.
                if (Boolean.FALSE.equals(SecurityFactory.getSecurityCaptchaRepository.get().validCaptcha(captchaSeqId, code))) {
                    throw new SecurityBusinessException("1023", "验证码错误");
                }
            }
            // The response_type submitted with the login form picks the flow: code leads to an
            // authorization code, token leads to the implicit redirect.
            String responseType = securityRequest.getParameterNonNull("response_type");
            // 授权码授权模式
            if ("code".equals(responseType)) {
                authorizationCodeGrant(securityOauth2Service, modelAndView);
            }
            // 隐式模式
            else if ("token".equals(responseType)) {
                implicitGrant(securityOauth2Service, modelAndView);
            }
            // 未识别的页面登录请求
            else {
                throw new SecurityOauth2Exception("2008", "未识别的responseType");
            }
        } catch (SecurityBaseException e) {
            // The error message is placed in the model before buildRedirectView runs, because that
            // method copies errorMsg into the redirect query when an external login page is
            // configured.
            modelAndView.getModel().put("errorMsg", e.getMessage());

            // The model is rebuilt from the raw request parameters rather than through the
            // service, so the login page gets back exactly what the user submitted and can be
            // submitted again.
            buildRedirectView(modelAndView, SecurityOauth2Client.builder().clientId(securityRequest.getParameter("client_id"))
                    .clientSecret(securityRequest.getParameter("client_secret"))
                    .scope(securityRequest.getParameter("scope"))
                    .responseType(securityRequest.getParameter("response_type"))
                    .redirectUri(securityRequest.getParameter("redirect_uri"))
                    .state(securityRequest.getParameter("state")).build());
        }

        return modelAndView;
    }

    /**
     * 确认授权
     */
    @PostMapping("/oauth2/confirm")
    public ModelAndView confirm(ModelAndView modelAndView) {
        try {
            SecurityOauth2Service securityOauth2Service = SecurityOauth2Manager.getSecurityOauth2Service();
            SecurityRequest securityRequest = SecurityFactory.getSecurityRequest.get();
            // Both confirm_type and code come from the confirmation form, which receives the code
            // from authorizationCodeGrant.
            String confirmType = securityRequest.getParameterNonNull("confirm_type");
            String code = securityRequest.getParameterNonNull("code");
            // 同意授权
            if ("approve".equals(confirmType)) {
                // On approval the service turns the pending code into the client's redirect URI,
                // and the browser is sent there.
                String redirectUri = securityOauth2Service.buildAuthorizationCodeUri(code);
                modelAndView.setViewName(buildRedirectUrl(redirectUri));
            }
            // 不同意授权
            else if ("deny".equals(confirmType)) {
                // Denial goes through the revoke endpoint with the same code, which revokes it and
                // then shows the revoke page.
                modelAndView.setViewName(buildRedirectUrl("/oauth2/revoke?code=" + code));
            }
            // 未识别的确认类型
            else {
                throw new SecurityOauth2Exception("无法识别的确认类型");
            }
        } catch (SecurityBaseException e) {
            log.error("授权确认异常：{}", e.getMessage());

            modelAndView.getModel().put("errorMsg", e.getMessage());

            // Unlike login, errors here render a plain error view instead of returning to the
            // login page.
            modelAndView.setViewName("error.html");
        }

        return modelAndView;
    }

    /**
     * 撤销授权
     */
    @GetMapping("/oauth2/revoke")
    public ModelAndView revoke(ModelAndView modelAndView) {
        SecurityOauth2Service securityOauth2Service = SecurityOauth2Manager.getSecurityOauth2Service();
        SecurityRequest securityRequest = SecurityFactory.getSecurityRequest.get();
        // The code is optional: without a non-blank code, nothing is revoked and only the revoke
        // page is shown.
        String code = securityRequest.getParameter("code");
        if (StringUtils.isNoneBlank(code)) {
            securityOauth2Service.revokeAuthorization(code);
        }

        // 设置viewName
        if (StringUtils.isBlank(SecurityOauth2Manager.getConfig().getRevokePage())) {
            modelAndView.setViewName("athena-security-oauth2/revoke.html");
        } else {
            modelAndView.setViewName(buildRedirectUrl(SecurityOauth2Manager.getConfig().getRevokePage()));
        }

        return modelAndView;
    }

    /**
     * 获取令牌
     */
    @PostMapping("/oauth2/token")
    public Object token() {
        // 响应包装对象
        SecurityResponseWrapper responseWrapper = SecurityFactory.getSecurityResponseWrapper.get();
        try {
            SecurityOauth2Service securityOauth2Service = SecurityOauth2Manager.getSecurityOauth2Service();
            SecurityRequest securityRequest = SecurityFactory.getSecurityRequest.get();
            // grant_type is compared against the GrantType codes; an unknown value ends in error
            // 2011, which is returned as an error-flagged wrapped body.
            String grantType = securityRequest.getParameterNonNull("grant_type");
            // 如果是授权码模式
            if (GrantType.AUTHORIZATION_CODE.getCode().equals(grantType)) {
                String code = securityRequest.getParameterNonNull("code");
                return responseWrapper.wrapper(securityOauth2Service.getAccessTokenByAuthorizationCode(code), false, null);
            }
            // 如果是密码模式
            else if (GrantType.PASSWORD.getCode().equals(grantType)) {
                // The response_type attribute is set before buildLoginModel so it is already on
                // the request when the model is built for the password grant, which has no login
                // form to supply it.
                securityRequest.setAttribute("response_type", "token");
                SecurityOauth2Client securityClientModel = securityOauth2Service.buildLoginModel(GrantType.PASSWORD);
                return responseWrapper.wrapper(securityOauth2Service.grantAuthorizationLogin(securityClientModel, GrantType.PASSWORD), false, null);
            }
            // 如果是客户端模式
            else if (GrantType.CLIENT_CREDENTIALS.getCode().equals(grantType)) {
                // Same as the password grant: the attribute is set first, then the model is built
                // and a login is run for the client-credentials grant.
                securityRequest.setAttribute("response_type", "token");
                SecurityOauth2Client securityClientModel = securityOauth2Service.buildLoginModel(GrantType.CLIENT_CREDENTIALS);
                return responseWrapper.wrapper(securityOauth2Service.grantAuthorizationLogin(securityClientModel, GrantType.CLIENT_CREDENTIALS), false, null);
            }
            // 未识别的授权模式
            else {
                throw new SecurityOauth2Exception("2011", "无效的授权类型");
            }

        } catch (SecurityBaseException exception) {
            log.error("token认证错误,异常原因：{}，错误码：{}", exception.getMessage(), exception.getCode());

            // Failures come back as a normal wrapped body with the error flag set, not as a thrown
            // exception, so the client always gets the wrapper's format.
            return responseWrapper.wrapper(exception.getMessage(), true, exception);
        }
    }

    /**
     * 根据认证令牌获取用户信息
     * desc：应用程序可以使用access_token调用本接口来获取用户信息
     */
    @PostMapping("/oauth2/userinfo")
    public Object userInfo() {
        // 响应包装对象
        SecurityResponseWrapper responseWrapper = SecurityFactory.getSecurityResponseWrapper.get();
        SecurityRequest securityRequest = SecurityFactory.getSecurityRequest.get();
        // 1.获取access_token
        String accessToken = securityRequest.getParameterNonNull("access_token");
        // Unlike token and refresh, exceptions from the lookup are not caught here, so an invalid
        // token propagates out of this handler.
        Map<String, String> userMap = getUserInfoMap(accessToken);
        // 3.构造并响应
        return responseWrapper.wrapper(userMap, false, null);
    }

    /**
     * 刷新令牌
     */
    @PostMapping("/oauth2/refresh")
    public Object refresh() {
        // 响应包装对象
        SecurityResponseWrapper responseWrapper = SecurityFactory.getSecurityResponseWrapper.get();
        try {
            SecurityOauth2Service securityOauth2Service = SecurityOauth2Manager.getSecurityOauth2Service();
            // The service reads what it needs for refreshing by itself; this handler only wraps
            // the result or the error.
            return responseWrapper.wrapper(securityOauth2Service.refreshToken(), false, null);
        } catch (SecurityBaseException exception) {
            log.error("刷新token错误,异常原因：{}，错误码：{}", exception.getMessage(), exception.getCode());

            return responseWrapper.wrapper(exception.getMessage(), true, exception);
        }
    }


    /**
     * Builds the user-info response for an access token. It looks up the OAuth2 details, checks
     * the token with the core security service, then loads the user by login id. The result always
     * holds three keys: loginId, username and name.
     */
    private Map<String, String> getUserInfoMap(String accessToken) {
        SecurityOauth2Service securityOauth2Service = SecurityOauth2Manager.getSecurityOauth2Service();
        // 2.根据access_token获取会话对象
        SecurityOauth2Details securityOauth2Details = securityOauth2Service.getUserInfo(accessToken);
        // The lookup result is checked for null before checkToken runs, so an unknown token fails
        // with 2010 rather than with whatever the token check would raise.
        if (Objects.isNull(securityOauth2Details)) {
            throw new SecurityOauth2Exception("2010", "无效的访问token");
        }
        // 校验token
        SecurityUtil.securityService.get().checkToken(accessToken);
        SecurityUserDetailsService userDetailsService = SecurityFactory.getSecurityUserDetailsService.get();
        SecurityUserDetails securityUserDetails = userDetailsService.findSecurityUserDetailsByLoginId(securityOauth2Details.getLoginId());
        Map<String, String> userMap = new HashMap<>();
        userMap.put("loginId", securityOauth2Details.getLoginId());
        userMap.put("username", securityUserDetails.getUsername());
        userMap.put("name", securityUserDetails.getName());
        return userMap;
    }

    // | --- 以下为工具方法 --- |

    /**
     * 隐式模式授权
     */
    private void implicitGrant(SecurityOauth2Service securityOauth2Service, ModelAndView modelAndView) {
        // In the implicit flow no consent page is involved: the service builds the final redirect
        // URI and the browser is sent straight to it.
        String redirectUri = securityOauth2Service.buildImplicitGrantUri();
        modelAndView.setViewName(buildRedirectUrl(redirectUri));
    }

    /**
     * 授权码模式
     */
    private void authorizationCodeGrant(SecurityOauth2Service securityOauth2Service, ModelAndView modelAndView) {
        // The code is generated before the approval decision, so both the automatic redirect and
        // the confirm page refer to the same code.
        String code = securityOauth2Service.generateAuthorizationCode();
        // 如果自动同意授权
        if (Boolean.TRUE.equals(SecurityOauth2Manager.getConfig().getAutoAgreeAuthorization())) {
            String redirectUri = securityOauth2Service.buildAuthorizationCodeUri(code);
            modelAndView.setViewName(buildRedirectUrl(redirectUri));
        } else {
            SecurityOauth2Client securityClientModel = securityOauth2Service.buildLoginModel(GrantType.AUTHORIZATION_CODE);
            String confirmPage = SecurityOauth2Manager.getConfig().getConfirmPage();
            // 未配置授权确认页面，使用默认
            if (StringUtils.isBlank(confirmPage)) {
                // The built-in confirm template gets the client model and the code, which its form
                // posts back to the confirm endpoint.
                modelAndView.getModel().put("securityClientModel", securityClientModel);
                modelAndView.getModel().put("code", code);
                modelAndView.setViewName("athena-security-oauth2/confirm.html");
            } else {
                // 配置重定向至授权确认页面
                String placeholder = confirmPage.contains("?") ? "&" : "?";
                // Client name and scope are URL-encoded but the code is appended as is. With
                // confirmPage /consent this gives /consent?client_name=...&scope=...&code=C.
                confirmPage += placeholder + "client_name" + "=" + UriUtils.encode(securityClientModel.getClientName(), StandardCharsets.UTF_8) + "&"
                        + "scope" + "=" + UriUtils.encode(securityClientModel.getScope(), StandardCharsets.UTF_8) + "&"
                        + "code" + "=" + code;
                modelAndView.setViewName(buildRedirectUrl(confirmPage));
            }
        }
    }

    /**
     * 构建重定向视图
     */
    private void buildRedirectView(ModelAndView modelAndView, SecurityOauth2Client securityClientModel) {
        // A blank loginPage setting renders the built-in login template and passes the client
        // fields as model attributes, so that form can post them back to the login endpoint.
        if (StringUtils.isBlank(SecurityOauth2Manager.getConfig().getLoginPage())) {
            modelAndView.getModel().put("client_id", securityClientModel.getClientId());
            modelAndView.getModel().put("client_secret", securityClientModel.getClientSecret());
            modelAndView.getModel().put("response_type", securityClientModel.getResponseType());
            modelAndView.getModel().put("scope", securityClientModel.getScope());
            modelAndView.getModel().put("redirect_uri", securityClientModel.getRedirectUri());
            modelAndView.getModel().put("state", securityClientModel.getState());
            modelAndView.getModel().put("loginTitle", SecurityFactory.getConfig.get().getLoginConfig().getLoginTitle());
            modelAndView.getModel().put("copyright", SecurityFactory.getConfig.get().getLoginConfig().getCopyright());
            modelAndView.setViewName("athena-security-oauth2/login.html");
        } else {
            String redirectUrl = SecurityOauth2Manager.getConfig().getLoginPage();
            String placeholder = redirectUrl.contains("?") ? "&" : "?";
            // Each client field is URL-encoded and appended in a fixed order. With loginPage
            // /signin this gives
            // /signin?client_id=...&client_secret=...&response_type=...&scope=...&redirect_uri=...&state=....
            redirectUrl += placeholder + "client_id" + "=" +
                    UriUtils.encode(securityClientModel.getClientId(), StandardCharsets.UTF_8) + "&" +
                    "client_secret" + "=" +
                    UriUtils.encode(securityClientModel.getClientSecret(), StandardCharsets.UTF_8) + "&" +
                    "response_type" + "=" +
                    UriUtils.encode(securityClientModel.getResponseType(), StandardCharsets.UTF_8) + "&" +
                    "scope" + "=" +
                    UriUtils.encode(securityClientModel.getScope(), StandardCharsets.UTF_8) + "&" +
                    "redirect_uri" + "=" +
                    UriUtils.encode(securityClientModel.getRedirectUri(), StandardCharsets.UTF_8) + "&" +
                    "state" + "=" +
                    UriUtils.encode(securityClientModel.getState(), StandardCharsets.UTF_8);
            // errorMsg is present only when the login handler put it there after a failure; on the
            // first visit from authorize it is absent and nothing is added.
            String errorMsg = (String) modelAndView.getModel().get("errorMsg");
            if (StringUtils.isNoneBlank(errorMsg)) {
                redirectUrl += "&" + "errorMsg" + "=" + UriUtils.encode(errorMsg, StandardCharsets.UTF_8);
            }
            modelAndView.setViewName(buildRedirectUrl(redirectUrl));
        }
    }

    private String buildRedirectUrl(String url) {
        // The redirect: prefix tells Spring MVC's view resolution to send an HTTP redirect to the
        // URL instead of rendering a template.
        return "redirect:" + url;
    }

}
