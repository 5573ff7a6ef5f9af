/*
 * JUnit tests that drive the static SecurityUtil API end to end against a fresh in-memory
 * repository and default properties for each test, installing each simulated request as a new
 * TestSecurityContext. A listener records every event as name:loginId so tests can assert which
 * events fired. Because the manager is static, the listener is registered once in @BeforeAll and
 * the event list is cleared before each test.
 */
package io.gitee.mingbaobaba.security.core;

import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckPermission;
import io.gitee.mingbaobaba.security.core.annotion.SecurityCheckRole;
import io.gitee.mingbaobaba.security.core.annotion.SecurityIgnore;
import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.domain.SecurityPagination;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.domain.SecurityToken;
import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.listener.SecurityListener;
import io.gitee.mingbaobaba.security.core.listener.SecurityListenerManager;
import io.gitee.mingbaobaba.security.core.permission.SecurityPermission;
import io.gitee.mingbaobaba.security.core.properties.SecurityProperties;
import io.gitee.mingbaobaba.security.core.repository.SecurityRepositoryDefaultImpl;
import io.gitee.mingbaobaba.security.core.router.SecurityRouter;
import io.gitee.mingbaobaba.security.core.utils.SecurityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SecurityUtilTest {

    static final List<String> events = new ArrayList<>();

    @BeforeAll
    static void registerListener() {
        SecurityListenerManager.registerListener(new SecurityListener() {
            public void doLogin(String loginId, String token, SecurityLoginParams loginModel) { events.add("login:" + loginId); }
            public void doKickOut(String loginId, String token, String deviceType) { events.add("kickOut:" + loginId); }
            public void doReplaceOut(String loginId, String token, String deviceType) { events.add("replaceOut:" + loginId); }
            public void doBanned(String loginId, String token, String deviceType) { events.add("banned:" + loginId); }
            public void doUnseal(String loginId, String token, String deviceType) { events.add("unseal:" + loginId); }
            public void doRenewal(String loginId, String token, String deviceType) { events.add("renewal:" + loginId); }
            public void doRemove(String loginId, String token, String deviceType) { events.add("remove:" + loginId); }
            public void doLoginOut(String loginId, String token, String deviceType) { events.add("loginOut:" + loginId); }
            public void doCreatedSecuritySession(String securitySessionId) { events.add("created:" + securitySessionId); }
            public void doDestroySecuritySession(String securitySessionId) { events.add("destroy:" + securitySessionId); }
        });
    }

    @BeforeEach
    void reset() {
        events.clear();
        // Fresh properties and repository each time, so settings a test changes, such as
        // concurrent or activityTimeout, and its stored tokens do not leak into the next test.
        SecurityFactory.setConfig.accept(new SecurityProperties());
        SecurityFactory.setSecurityRepository.accept(new SecurityRepositoryDefaultImpl());
        newRequest(null);
    }

    /**
     * 开始一次新请求，token放在header中
     */
    static void newRequest(String token) {
        TestSecurityContext context = new TestSecurityContext();
        if (null != token) {
            // The header name matches the default tokenName, token.
            context.headers.put("token", token);
        }
        SecurityFactory.setSecurityContext.accept(context);
    }

    static String login(String loginId) {
        // A fresh request keeps an earlier token from being found as current; the new token is
        // then read back from the request attribute that doLogin set, and the k=v attribute is for
        // checking the session.
        newRequest(null);
        SecurityUtil.doLogin(loginId, new SecurityLoginParams().setAttribute("k", "v"));
        return SecurityUtil.getCurrentTokenValue();
    }

    static void assertRefused(String code, Runnable runnable) {
        // Asserts both that the call is refused and the exact error code.
        assertEquals(code, assertThrows(SecurityBaseException.class, runnable::run).getCode());
    }

    @Test
    void loginGivesSessionAndToken() {
        String token = login("u1");
        assertEquals(token, ((TestSecurityContext) SecurityFactory.getSecurityContext.get()).cookies.get("token"));
        // A new request presents the token in the header, as a client would on its next call.
        newRequest(token);
        assertTrue(SecurityUtil.isLogin());
        SecuritySession session = SecurityUtil.getCurrentSecuritySession();
        assertEquals("u1", session.getLoginId());
        assertEquals("v", session.getAttribute("k"));
        assertEquals(token, session.getCurrentSecurityToken().getToken());
        // The exact list also shows that isLogin fired no renewal under the default activity
        // timeout.
        assertEquals(Arrays.asList("created:u1", "login:u1"), events);
    }

    @Test
    void refusedWithoutOrWithUnknownToken() {
        // No token anywhere gives 1001; an unknown value gives 1002.
        assertRefused("1001", SecurityUtil::checkToken);
        newRequest("unknown");
        assertRefused("1002", SecurityUtil::checkToken);
        assertEquals(false, SecurityUtil.isLogin());
        assertNull(SecurityUtil.getCurrentSecuritySession());
    }

    @Test
    void logoutRemovesSessionWithItsLastToken() {
        String first = login("u1");
        // Two logins for the same id share one session holding both tokens.
        String second = login("u1");
        newRequest(first);
        SecurityUtil.logout();
        // The removed token is now unknown, so it gets 1002 rather than a status code.
        assertRefused("1002", () -> SecurityUtil.securityService.get().checkToken(first));
        newRequest(second);
        assertEquals(Collections.singletonList(second), SecurityUtil.getCurrentSecuritySession().getTokenList());
        SecurityUtil.logout();
        // Logging out the session's last token destroys the session.
        assertNull(SecurityFactory.getSecurityRepository.get().getSecuritySessionByLoginId("u1"));
        assertTrue(events.containsAll(Arrays.asList("loginOut:u1", "destroy:u1")));
    }

    @Test
    void kickOutBannedAndUnseal() {
        String token = login("u1");
        newRequest(token);
        SecurityUtil.kickOut("u1");
        assertRefused("1003", SecurityUtil::checkToken);
        SecurityUtil.unseal("u1");
        // Unseal leaves kicked tokens refused, since it restores only banned ones.
        assertRefused("1003", SecurityUtil::checkToken);
        // A second user is needed because the token of u1 stays kicked.
        newRequest(login("u2"));
        SecurityUtil.banned("u2");
        assertRefused("1005", SecurityUtil::checkToken);
        SecurityUtil.unseal("u2");
        SecurityUtil.checkToken();
        assertTrue(events.containsAll(Arrays.asList("kickOut:u1", "banned:u2", "unseal:u2")));
    }

    @Test
    void replacedWhenNotConcurrentOnSameDevice() {
        // Disables concurrent login for this test only; reset restores the default.
        SecurityFactory.getConfig.get().setConcurrent(false);
        String first = login("u1");
        newRequest(null);
        SecurityLoginParams params = new SecurityLoginParams();
        params.setDeviceType("app");
        // Only tokens of the same device type are replaced, so this app token must survive the
        // next login.
        SecurityUtil.doLogin("u1", params);
        String app = SecurityUtil.getCurrentTokenValue();
        String second = login("u1");
        // The first token shares the third login's device type, so it is refused as replaced.
        assertRefused("1004", () -> SecurityUtil.securityService.get().checkToken(first));
        SecurityUtil.securityService.get().checkToken(app);
        SecurityUtil.securityService.get().checkToken(second);
        assertEquals(1, events.stream().filter("replaceOut:u1"::equals).count());
    }

    @Test
    void activityTimeoutRenewsThenRemoves() throws InterruptedException {
        SecurityFactory.getConfig.get().setActivityTimeout(1L);
        String token = login("u1");
        newRequest(token);
        Thread.sleep(600);
        // After 600 ms, 400 ms of the one-second window remain, rounding up to 1, so the check
        // passes and renews, restarting the window.
        SecurityUtil.checkToken();
        Thread.sleep(600);
        SecurityUtil.checkToken();
        assertEquals(2, events.stream().filter("renewal:u1"::equals).count());
        // With no check in between, 1100 ms exceeds the 1000 ms window and the token idles out.
        Thread.sleep(1100);
        // Still 1002 rather than a distinct code, and the token and its then-empty session are
        // removed.
        assertRefused("1002", SecurityUtil::checkToken);
        assertNull(SecurityFactory.getSecurityRepository.get().getSecurityTokenByTokenValue(token));
        assertTrue(events.containsAll(Arrays.asList("remove:u1", "destroy:u1")));
    }

    @Test
    void sessionListPagesAndSorts() {
        List<String> tokens = Arrays.asList(login("u1"), login("u2"), login("u3"));
        // Three sessions in login order; page 2 of size 2 skips u1 and u2, leaving u3.
        SecurityPagination page = SecurityUtil.querySecuritySessionList(null, 2, 2, false);
        assertEquals(3, page.getTotal());
        assertEquals(Collections.singletonList("u3"), loginIds(page.getData()));
        assertEquals(Arrays.asList("u3", "u2"), loginIds(SecurityUtil.querySecuritySessionList(null, 1, 2, true).getData()));
        // A 16-character slice of the token of u2, used as a contains filter, selects only that
        // session.
        assertEquals(Collections.singletonList("u2"), loginIds(SecurityUtil.querySecuritySessionList(tokens.get(1).substring(4, 20), 1, 10, false).getData()));
        // The short form uses no filter and ascending order.
        assertEquals(3, SecurityUtil.querySecuritySessionList(1, 10).size());
    }

    @Test
    void sessionListHasOneEntryPerSession() {
        login("u1");
        login("u1");
        // Two tokens of one user count as a single session in both total and data.
        SecurityPagination page = SecurityUtil.querySecuritySessionList(null, 1, 10, false);
        assertEquals(1, page.getTotal());
        assertEquals(1, page.getData().size());
    }

    static List<String> loginIds(List<SecuritySession> sessions) {
        return sessions.stream().map(SecuritySession::getLoginId).collect(Collectors.toList());
    }

    @Test
    void switchIdentityAnswersForOtherLoginIdThenRestores() {
        // u2 needs a stored session for the switch to find; the token of u1 then becomes the
        // current request's.
        login("u2");
        newRequest(login("u1"));
        List<String> seen = new ArrayList<>();
        // Inside the switch, the current session belongs to u2 even though the request carries the
        // token of u1.
        SecurityUtil.switchIdentity("u2", () -> seen.add(SecurityUtil.getCurrentSecuritySession().getLoginId()));
        assertEquals(Collections.singletonList("u2"), seen);
        assertEquals("u1", SecurityUtil.getCurrentSecuritySession().getLoginId());
    }

    /**
     * The class-level role applies to every method without its own role annotation.
     */
    @SecurityCheckRole("admin")
    static class Handlers {
        @SecurityIgnore
        public void ignore() { }

        public void adminOnly() { }

        /**
         * Its own role replaces the class's admin role rather than adding to it.
         */
        @SecurityCheckRole("user")
        public void userOnly() { }

        /**
         * Both permissions are required, while only btn:add is granted.
         */
        @SecurityCheckPermission({"btn:add", "btn:edit"})
        public void addAndEdit() { }

        @SecurityCheckPermission("btn:add")
        public void add() { }
    }

    @Test
    void routerChecksIgnoreTokenRolesAndPermissions() throws NoSuchMethodException {
        // Grants role admin and permission btn:add to every user.
        SecurityFactory.setSecurityPermission.accept(new SecurityPermission() {
            public List<String> getPermissionCodeList(String userId) { return Collections.singletonList("btn:add"); }
            public List<String> getRoleCodeList(String userId) { return Collections.singletonList("admin"); }
        });
        SecurityRouter router = SecurityRouter.build();
        assertTrue(router.run(Handlers.class.getMethod("ignore")));
        // Without a token, a checked method fails at the token check with 1001.
        assertRefused("1001", () -> run(router, "adminOnly"));
        newRequest(login("u1"));
        assertTrue(router.run(Handlers.class.getMethod("adminOnly")));
        assertTrue(router.run(Handlers.class.getMethod("add")));
        // Refused for role user even though admin is granted, because the method's role overrides
        // the class's.
        assertRefused("1006", () -> run(router, "userOnly"));
        assertRefused("1007", () -> run(router, "addAndEdit"));
    }

    static void run(SecurityRouter router, String name) {
        try {
            // The checked reflection exception is wrapped so that the call fits a Runnable.
            router.run(Handlers.class.getMethod(name));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }
}
