/*
 * Serves a form login page, checks posted credentials through the user details service from
 * SecurityQuickManager, logs the user in with SecurityUtil, and then redirects. A configured
 * success page receives a ticket made from the current token; otherwise the built-in success view
 * is used. The GET and POST handlers for /loginSecurity both go through
 * setLoginSecurityModelAndView, so a failed login shows the same form again with an error message.
 * A client holding a ticket posts it to /getTokenByTicket and gets back whatever
 * TicketUtil.parseTicket returns.
 */
package io.gitee.mingbaobaba.security.quickstart.controller;

import io.gitee.mingbaobaba.security.core.annotion.SecurityIgnore;
import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;
import io.gitee.mingbaobaba.security.core.exception.SecurityBusinessException;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;
import io.gitee.mingbaobaba.security.quickstart.SecurityQuickManager;
import io.gitee.mingbaobaba.security.quickstart.utils.TicketUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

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
 * 示例controller
 *
 */
@Controller
public class QuickstartController {
    private static final Logger log = LoggerFactory.getLogger(QuickstartController.class);

    @SecurityIgnore
    @GetMapping("/loginSecurity")
    public ModelAndView securityLogin(ModelAndView model){
        setLoginSecurityModelAndView(model);
        return model;
    }

    /**
     * The checks run in a fixed order, each throwing a coded SecurityBusinessException that the
     * catch below turns into a form error: disabled login (1022), blank username or password
     * (1018), unknown user (1019), then password mismatch (1020).
     */
    @SecurityIgnore
    @PostMapping("/loginSecurity")
    public ModelAndView doLoginSecurity(String username, String password, ModelAndView model){
        try {
            if (SecurityQuickManager.getConfig().isDisabled()) {
                throw new SecurityBusinessException("登录操作被禁用").setCode("1022");
            }

            // 验证用户名和密码
            if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
                throw new SecurityBusinessException("用户名或密码不能为空").setCode("1018");
            }

            // A blank stored password means no such user; it gets the same message as a wrong
            // password and differs only in the logged code.
            String passwd = SecurityQuickManager.getUserDetailsService().findPasswordByUsername(username);
            if (StringUtils.isBlank(passwd)) {
                throw new SecurityBusinessException("用户名或密码错误").setCode("1019");
            }

            // The submitted password first goes through passwordPolicy, which may transform it.
            // MessageDigest.isEqual then compares the UTF-8 bytes of both passwords without
            // stopping at the first byte that differs.
            String inputPasswd = SecurityQuickManager.getUserDetailsService().passwordPolicy(username, password);
            if (inputPasswd == null || !MessageDigest.isEqual(passwd.getBytes(StandardCharsets.UTF_8),
                    inputPasswd.getBytes(StandardCharsets.UTF_8))) {
                throw new SecurityBusinessException("用户名或密码错误").setCode("1020");
            }
            //登录
            String loginId = SecurityQuickManager.getUserDetailsService().findLoginIdByUsername(username);
            SecurityLoginParams loginParams = SecurityQuickManager.getUserDetailsService().getSecurityLoginParams();
            // getCurrentToken is called after this login, so the ticket below is built from the
            // token this login just created.
            SecurityUtil.doLogin(loginId, loginParams);

            //执行登录后续操作
            SecurityQuickManager.getUserDetailsService().loginFinished();


            //跳转页面
            String url;
            // 是否配置了成功页面
            if (StringUtils.isNoneBlank(SecurityQuickManager.getConfig().getSuccessPage())) {
                // 生成票据
                String ticket = TicketUtil.generateTicket(SecurityUtil.getCurrentToken());
                // The separator depends on whether the page already has a query string, e.g.
                // "/home" gives "/home?ticket=T" and "/home?a=1" gives "/home?a=1&ticket=T".
                url = SecurityQuickManager.getConfig().getSuccessPage()+(SecurityQuickManager.getConfig().getSuccessPage().contains("?")?"&":"?")+"ticket="+ticket;
            } else {
                // With no success page configured, the user is redirected to the local handler
                // loginSuccessSecurity.
                url = "/loginSuccessSecurity";
            }
            model.setViewName("redirect:" + url);
            return model;
        }catch (SecurityBaseException e){
            // Only SecurityBaseException is caught here; any other exception leaves this method.
            log.error("错误码：{},错误描述:{}",e.getCode(),e.getMessage());
            setLoginSecurityModelAndView(model);
            model.getModel().put("errorMsg",e.getMessage());
            return model;
        }
    }


    /**
     * Shared by both login handlers, so the form always gets the same view and header and footer
     * values.
     */
    private void setLoginSecurityModelAndView(ModelAndView model){
        model.getModel().put("loginTitle",SecurityQuickManager.getConfig().getLoginTitle());
        model.getModel().put("copyright", SecurityQuickManager.getConfig().getCopyright());
        model.setViewName("login.html");
    }

    /**
     *
     * 通过Ticket换取Token
     *
     * @param ticket
     * @return String
     */
    @SecurityIgnore
    @PostMapping("/getTokenByTicket")
    @ResponseBody
    public String getTokenByTicket(String ticket) {
        try {
            // Any failure while parsing, whatever its type, is rethrown as a business exception
            // with code 1021 and the original message.
            return TicketUtil.parseTicket(ticket);
        } catch (Exception e) {
            throw new SecurityBusinessException(e.getMessage()).setCode("1021");
        }
    }

    /**
     *  登录成功页
     *
     * @param model
     * @return String
     */
    @GetMapping("/loginSuccessSecurity")
    public String loginSuccessSecurity(Model model) {
        // Returns the success view name and adds nothing to the model.
        return "success.html";
    }
}
