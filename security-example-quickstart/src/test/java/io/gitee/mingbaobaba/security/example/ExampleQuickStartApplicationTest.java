/*
 * Tests the quickstart's built-in login page, captcha, ticket exchange and session paging through
 * MockMvc. The tests change the shared login config held by SecurityFactory, and resetLoginConfig
 * replaces it after each test so that disabled, captcha and success-page settings do not leak into
 * the next one. login posts the form with captcha sequence seq and code 1234, which are checked
 * only once captcha is enabled.
 */
package io.gitee.mingbaobaba.security.example;

import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.properties.SecurityProperties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleQuickStartApplicationTest {

    @Autowired
    private MockMvc mockMvc;

    @AfterEach
    void resetLoginConfig() {
        // Setting a new LoginConfig, instead of undoing single fields, resets every login setting
        // at once.
        SecurityFactory.getConfig.get().setLoginConfig(new SecurityProperties.LoginConfig());
    }

    private ResultActions login(String username, String password) throws Exception {
        return mockMvc.perform(post("/securityLogin").param("username", username).param("password", password)
                .param("captchaSeqId", "seq").param("code", "1234"));
    }

    @Test
    void loginPage() throws Exception {
        mockMvc.perform(get("/securityLogin")).andExpect(content().string(containsString("欢迎使用Athena-Security登录")));
        // A valid login redirects to the default success page and sets a token cookie.
        login("admin", "admin@123").andExpect(redirectedUrl("/securityLoginSuccess")).andExpect(cookie().exists("token"));
        login("admin", "bad").andExpect(content().string(containsString("登录密码错误")));
        login("nobody", "admin@123").andExpect(content().string(containsString("登录用户不存在")));
        login("", "").andExpect(content().string(containsString("用户名或密码不能为空")));
        // With login disabled, even valid credentials get the disabled message.
        SecurityFactory.getConfig.get().getLoginConfig().setDisabled(true);
        login("admin", "admin@123").andExpect(content().string(containsString("登录操作被禁用")));
    }

    @Test
    void captchaWhenEnabled() throws Exception {
        SecurityFactory.getConfig.get().getLoginConfig().setCaptchaEnabled(true);
        // Captcha is on but nothing is saved under seq yet, so the code counts as wrong.
        login("admin", "admin@123").andExpect(content().string(containsString("验证码错误")));
        // Stores 1234 under seq; the next login passes and uses it up, so the third login fails
        // again.
        SecurityFactory.getSecurityCaptchaRepository.get().saveCaptcha("seq", "1234", 60);
        login("admin", "admin@123").andExpect(redirectedUrl("/securityLoginSuccess"));
        login("admin", "admin@123").andExpect(content().string(containsString("验证码错误")));
    }

    @Test
    void ticketExchangedOnce() throws Exception {
        // The success page already has a query string, so the ticket is appended with & instead of
        // ?.
        SecurityFactory.getConfig.get().getLoginConfig().setSuccessPage("/home?from=login");
        String location = login("admin", "admin@123").andReturn().getResponse().getRedirectedUrl();
        assertTrue(location.startsWith("/home?from=login&ticket="));
        // 7 is the length of "ticket=", so the substring is the ticket value up to the end of the
        // URL.
        String ticket = location.substring(location.indexOf("ticket=") + 7);
        String body = mockMvc.perform(post("/getTokenByTicket").param("ticket", ticket))
                .andExpect(jsonPath("$.errorFlag").value(false)).andReturn().getResponse().getContentAsString();
        JsonNode token = new ObjectMapper().readTree(body).get("data");
        // The exchanged token, sent in the token header, lets the caller reach a protected
        // endpoint.
        mockMvc.perform(get("/getDefault").header("token", token.asText())).andExpect(content().string("ok"));
        // Exchanging the same ticket a second time is refused with 1021.
        mockMvc.perform(post("/getTokenByTicket").param("ticket", ticket)).andExpect(jsonPath("$.code").value("1021"));
    }

    @Test
    void loginThroughWrapperAndSessionPage() throws Exception {
        // doSecurityLogin returns the token in data instead of redirecting.
        String body = mockMvc.perform(post("/doSecurityLogin").param("username", "admin").param("password", "admin@123"))
                .andReturn().getResponse().getContentAsString();
        String token = new ObjectMapper().readTree(body).get("data").asText();
        // /doLogin is excluded from the interceptor, so it runs without a token; it signs in u2
        // and returns u2's token as plain text.
        String u2 = mockMvc.perform(get("/doLogin").param("loginId", "u2"))
                .andReturn().getResponse().getContentAsString();
        mockMvc.perform(get("/getSessionInfo").header("token", u2)).andExpect(jsonPath("$.attributes.keyUser.name").value("张三"));
        // At least two sessions exist by now, admin and u2, but limit 1 returns one entry in data.
        String page = mockMvc.perform(get("/getSessionInfoList").param("page", "1").param("limit", "1").header("token", token))
                .andExpect(jsonPath("$.limit").value(1)).andReturn().getResponse().getContentAsString();
        assertEquals(1, new ObjectMapper().readTree(page).get("data").size());
    }
}
