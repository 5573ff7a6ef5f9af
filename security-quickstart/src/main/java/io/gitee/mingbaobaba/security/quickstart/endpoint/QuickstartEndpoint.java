/*
 * Serves the login page and two login posts: one redirects a browser, and the other returns the
 * token through the configured response wrapper. Both posts go through doLogin, which runs its
 * checks in a fixed order and then logs the user in through SecurityUtil. Callers catch
 * SecurityBaseException and turn it into an error view or a wrapped error. When a success page is
 * configured, the redirect carries a ticket built from the new token. getTokenByTicket later
 * trades that ticket back for the token.
 */
package io.gitee.mingbaobaba.security.quickstart.endpoint;

import io.gitee.mingbaobaba.security.core.annotion.SecurityIgnore;
import io.gitee.mingbaobaba.security.core.context.SecurityContext;
import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.domain.SecurityUserDetails;
import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;
import io.gitee.mingbaobaba.security.core.exception.SecurityBusinessException;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.response.SecurityResponseWrapper;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;
import io.gitee.mingbaobaba.security.quickstart.SecurityQuickManager;
import io.gitee.mingbaobaba.security.quickstart.utils.TicketUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 登录端点类
 *
 */
@Controller
public class QuickstartEndpoint {
    private static final Logger log = LoggerFactory.getLogger(QuickstartEndpoint.class);
    @SecurityIgnore
    @GetMapping(value = "/securityLogin")
    public ModelAndView securityLogin(ModelAndView model) {
        setSecurityLoginModelAndView(model);

        return model;
    }

    @SecurityIgnore
    @PostMapping(value = "/securityLogin")
    public ModelAndView securityLogin(String username, String password, ModelAndView model) {
        try {
            doLogin(username, password);
            String url;
            // With a single argument, isNoneBlank is true only when the success page is non-null,
            // non-empty and not just whitespace.
            if (StringUtils.isNoneBlank(SecurityFactory.getConfig.get().getLoginConfig().getSuccessPage())) {
                // The ticket wraps the token issued by doLogin just above, so this must run after
                // it. Its lifetime comes from the quickstart ticketTimeOut property, which
                // defaults to 60.
                String ticket = TicketUtil.generateTicket(SecurityUtil.getCurrentTokenValue(), SecurityQuickManager.getConfig().getTicketTimeOut());
                // Adds ticket as a query parameter: "/home" becomes "/home?ticket=T", while
                // "/home?a=1" becomes "/home?a=1&ticket=T".
                url = SecurityFactory.getConfig.get().getLoginConfig().getSuccessPage() + (SecurityFactory.getConfig.get().getLoginConfig().getSuccessPage().contains("?") ? "&" : "?") + "ticket=" + ticket;
            } else {
                // With no success page configured, the redirect goes to the local view served by
                // securityLoginSuccess, and no ticket is added.
                url = "/securityLoginSuccess";
            }
            model.setViewName("redirect:" + url);
            return model;
        } catch (SecurityBaseException e) {
            log.error("错误码：{},错误描述:{}", e.getCode(), e.getMessage());
            setSecurityLoginModelAndView(model);
            model.getModel().put("errorMsg", e.getMessage());
            return model;
        }
    }

    @SecurityIgnore
    @PostMapping(value = "/doSecurityLogin")
    @ResponseBody
    public Object securityLogin(String username, String password) {
        // Runs the same checks as the form post, but reports through the wrapper. On success the
        // data is the current token and the error flag is false. On failure the data is null and
        // the exception goes in with the flag set.
        SecurityResponseWrapper wrapper = SecurityFactory.getSecurityResponseWrapper.get();
        try {
            doLogin(username, password);
            return wrapper.wrapper(SecurityUtil.getCurrentToken(), false, null);
        } catch (SecurityBaseException e) {
            log.error("错误码：{},错误描述:{}", e.getCode(), e.getMessage());
            return wrapper.wrapper(null, true, e);
        }
    }


    /**
     * 校验登录信息、验证码及密码，通过后执行登录
     */
    private void doLogin(String username, String password) {
        // The first check that fails throws, so the captcha check, the user lookup and the
        // password check after it are never reached.
        if (SecurityFactory.getConfig.get().getLoginConfig().isDisabled()) {
            throw new SecurityBusinessException("1022", "登录操作被禁用");
        }

        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
            throw new SecurityBusinessException("1018", "用户名或密码不能为空");
        }
        SecurityContext securityContext = SecurityFactory.getSecurityContext.get();
        SecurityLoginParams loginParams = new SecurityLoginParams();
        // Only an explicit FALSE from preHandle blocks the login, and a null return lets it
        // continue. The same loginParams object is later handed to SecurityUtil.doLogin.
        if (Boolean.FALSE.equals(SecurityFactory.getSecurityUserDetailsService.get().preHandle(username, loginParams, securityContext))) {
            throw new SecurityBusinessException("1022", "登录操作被限制");
        }
        if (SecurityFactory.getConfig.get().getLoginConfig().isCaptchaEnabled()) {
            String captchaSeqId = securityContext.securityRequest().getParameterNonNull("captchaSeqId");
            String code = securityContext.securityRequest().getParameterNonNull("code");
            // Reads captchaSeqId and code from the current request, and only an explicit FALSE
            // from validCaptcha rejects the login.
            if (Boolean.FALSE.equals(SecurityFactory.getSecurityCaptchaRepository.get().validCaptcha(captchaSeqId, code))) {
                throw new SecurityBusinessException("1023", "验证码错误");
            }
        }
        SecurityUserDetails userDetails = SecurityFactory.getSecurityUserDetailsService.get().findSecurityUserDetailsByUsername(username);
        if (Objects.isNull(userDetails) || StringUtils.isBlank(userDetails.getLoginId())) {
            throw new SecurityBusinessException("1019", "登录用户不存在");
        }
        // A blank stored password is rejected before passwordPolicy is called. Otherwise the
        // policy's result for the submitted password must equal the stored password exactly.
        if (StringUtils.isBlank(userDetails.getPassword()) || !userDetails.getPassword().equals(SecurityFactory.getSecurityUserDetailsService.get().passwordPolicy(password, userDetails, securityContext))) {
            throw new SecurityBusinessException("1020", "登录密码错误");
        }
        // Logs in by loginId, not by the typed username. afterCompletion runs only after a
        // successful login.
        SecurityUtil.doLogin(userDetails.getLoginId(), loginParams);
        SecurityFactory.getSecurityUserDetailsService.get().afterCompletion();
    }


    private void setSecurityLoginModelAndView(ModelAndView model) {
        model.getModel().put("loginTitle", SecurityFactory.getConfig.get().getLoginConfig().getLoginTitle());
        model.getModel().put("copyright", SecurityFactory.getConfig.get().getLoginConfig().getCopyright());
        model.setViewName("login.html");
    }

    @SecurityIgnore
    @PostMapping(value = "/getTokenByTicket")
    @ResponseBody
    public Object getTokenByTicket(String ticket) {
        SecurityResponseWrapper responseWrapper = SecurityFactory.getSecurityResponseWrapper.get();
        String token;
        try {
            // Any exception thrown while parsing is caught here and reported as error 1021, not
            // passed on.
            token = TicketUtil.parseTicket(ticket);
        } catch (Exception e) {
            log.error("解析凭证异常,异常原因:{}，异常码：{}", e.getMessage(), "1021");
            // The error response puts the parse exception's own message in the data slot, next to
            // a 1021 business exception.
            return responseWrapper.wrapper(e.getMessage(), true, new SecurityBusinessException("1021", "解析凭证异常"));
        }
        return responseWrapper.wrapper(token, false, null);
    }

    @GetMapping(value = "/securityLoginSuccess")
    public String securityLoginSuccess(Model model) {
        return "success.html";
    }

}
