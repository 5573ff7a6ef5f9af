/*
 * Demo endpoints for the interceptor. /doLogin logs a user in and returns the new token, and the
 * others return "ok" or session data so that a client can see which annotation lets it through.
 * With MySecurityPermission granting role admin and permission btn:add, the admin and btn:add
 * endpoints pass while the user and btn:delete ones are refused.
 */
package io.gitee.mingbaobaba.security.test.controller;

import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckPermission;
import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckRole;
import io.gitee.mingbaobaba.security.core.annotion.SecurityIgnore;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestController {


    @GetMapping("/doLogin")
    public String doLogin(String loginId){
        SecurityUtil.doLogin(loginId);

        // The session is read within the same request right after login, and its current token is
        // the one just issued.
        SecuritySession securitySession = SecurityUtil.getCurrentSecuritySession();

        return securitySession.getCurrentSecurityToken().getToken();
    }

    @GetMapping("/getSessionInfo")
    public SecuritySession getSessionInfo(){
        return SecurityUtil.getCurrentSecuritySession();
    }


    /**
     * The ignore annotation lets this endpoint answer even without a token, as the test confirms.
     */
    @GetMapping("/getIgnore")
    @SecurityIgnore
    public String getIgnore(){
        return "ok";
    }

    @GetMapping("/getCheckRoleAdmin")
    @SecurityCheckRole("admin")
    public String getCheckRoleAdmin(){
        return "ok";
    }

    @GetMapping("/getCheckRoleUser")
    @SecurityCheckRole("user")
    public String getCheckRoleUser(){
        return "ok";
    }

    @GetMapping("/getCheckPermission1")
    @SecurityCheckPermission("btn:add")
    public String getCheckPermission1(){
        return "ok";
    }

    @GetMapping("/getCheckPermission2")
    @SecurityCheckPermission("btn:delete")
    public String getCheckPermission2(){
        return "ok";
    }

    /**
     * Without any annotation, the endpoint still requires a login, and a call without a token is
     * refused.
     */
    @GetMapping("/getDefault")
    public String getDefault(){
        return "ok";
    }
    @GetMapping("/getSessionInfoList")
    public List<SecuritySession> getSessionInfoList(Integer page,Integer limit){
        return SecurityUtil.querySecuritySessionList(page,limit);
    }
}
