/*
 * Exposes the endpoints the quickstart uses to try the security library. One signs a user in and
 * returns the new token, and others return the current session or a page of sessions. The rest
 * return ok under different annotations, so the ignore, role and permission checks can be tried.
 * With MySecurityPermission, only the admin role and btn:add permission endpoints match the codes
 * every user holds.
 */
package io.gitee.mingbaobaba.security.example.controller;

import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckPermission;
import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckRole;
import io.gitee.mingbaobaba.security.core.annotion.SecurityIgnore;
import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.domain.SecurityPagination;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;
import io.gitee.mingbaobaba.security.example.domain.User;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestController {
    @GetMapping("/doLogin")
    public String doLogin(String loginId) {
        // The User is stored as the session attribute keyUser; the quickstart test reads its name
        // back through /getSessionInfo as attributes.keyUser.name.
        User user = new User();
        user.setId(1);
        user.setName("张三");
        SecurityUtil.doLogin(loginId, new SecurityLoginParams()
                .setAttribute("keyUser", user));

        // Read right after doLogin, so the session returned is the one this login made; its token
        // string becomes the response body.
        SecuritySession securitySession = SecurityUtil.getCurrentSecuritySession();
        return securitySession.getCurrentSecurityToken().getToken();
    }

    @GetMapping("/getSessionInfo")
    public SecuritySession getSessionInfo() {
        return SecurityUtil.getCurrentSecuritySession();
    }

    @SecurityIgnore
    @GetMapping("/getIgnore")
    public String getIgnore() {
        return "ok";
    }

    @SecurityCheckRole("admin")
    @GetMapping("/getCheckRoleAdmin")
    public String getCheckRoleAdmin() {
        return "ok";
    }

    @SecurityCheckRole("user")
    @GetMapping("/getCheckRoleUser")
    public String getCheckRoleUser() {
        return "ok";
    }


    @SecurityCheckPermission("btn:add")
    @GetMapping("/getCheckPermission1")
    public String getCheckPermission1() {
        return "ok";
    }

    @SecurityCheckPermission("btn:delete")
    @GetMapping("/getCheckPermission2")
    public String getCheckPermission2() {
        return "ok";
    }


    @GetMapping("/getDefault")
    public String getDefault() {
        return "ok";
    }

    @GetMapping("/getSessionInfoList")
    public SecurityPagination getSessionInfoList(Integer page, Integer limit) {
        // Passes null as the first argument, with page and limit taken from the query; the test
        // asks for page 1 and limit 1 and gets back one entry.
        return SecurityUtil.querySecuritySessionList(null, page, limit, false);
    }
}
