/*
 * Exposes sample HTTP endpoints for the security framework. The login endpoint logs an id in and
 * stores a User in the resulting session, and two endpoints return session data. The rest return a
 * fixed "ok", so each response depends only on how the framework treats their annotations: ignore,
 * role, permission, or none.
 */
package io.gitee.mingbaobaba.security.example.controller;

import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckPermission;
import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckRole;
import io.gitee.mingbaobaba.security.core.annotion.SecurityIgnore;
import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;
import io.gitee.mingbaobaba.security.example.domain.User;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @packageName: io.gitee.mingbaobaba.security.example.controller
 * 测试Controller类
 */
@RestController
public class TestController {

    /**
     * 登录
     */
    @GetMapping("/doLogin")
    public String doLogin(String loginId){
        // Login has to come first, because the current session read next is the one this call sets
        // up. loginId comes from a query parameter and is null when absent.
        SecurityUtil.doLogin(loginId, new SecurityLoginParams());
        SecuritySession securitySession = SecurityUtil.getCurrentSecuritySession();
        User user = new User();
        user.setName("zs");
        user.setTime(LocalDateTime.now());
        // The key includes the login id: loginId 1001 gives "user1001", and a missing parameter
        // gives "usernull".
        securitySession.setAttribute("user" + loginId,user);
        // Returns only the token string of the session's current token, and the stored User is not
        // sent back.
        return securitySession.getCurrentSecurityToken().getToken();
    }

    /**
     * 从请求上下文中获取到当前Session信息
     */
    @GetMapping("/getSessionInfo")
    public SecuritySession getSessionInfo(){
        // The whole session object becomes the response body.
        return SecurityUtil.getCurrentSecuritySession();
    }

    /**
     * 忽略Security拦截
     */
    @GetMapping("/getIgnore")
    @SecurityIgnore
    public String getIgnore(){
        return "ok";
    }

    /**
     * 验证角色admin
     */
    @GetMapping("/getCheckRoleAdmin")
    @SecurityCheckRole("admin")
    public String getCheckRoleAdmin(){
        return "ok";
    }

    /**
     * 验证角色user
     */
    @GetMapping("/getCheckRoleUser")
    @SecurityCheckRole("user")
    public String getCheckRoleUser(){
        return "ok";
    }

    /**
     * 验证权限【btn：add】
     */
    @GetMapping("/getCheckPermission1")
    @SecurityCheckPermission("btn:add")
    public String getCheckPermission1(){
        return "ok";
    }

    /**
     * 验证权限【btn：delete】
     */
    @GetMapping("/getCheckPermission2")
    @SecurityCheckPermission("btn:delete")
    public String getCheckPermission2(){
        return "ok";
    }

    /**
     * 默认拦截：服务器默认进行认证拦截
     */
    @GetMapping("/getDefault")
    public String getDefault(){
        return "ok";
    }

    /**
     * 后台从不同终端查看在线用户
     */
    @GetMapping("/getSessionInfoList")
    public List<SecuritySession> getSessionInfoList(Integer page, Integer limit){
        // page and limit pass straight through and are null when their query parameters are
        // missing, so paging with null is left to SecurityUtil.
        return SecurityUtil.querySecuritySessionList(page, limit);
    }
}
