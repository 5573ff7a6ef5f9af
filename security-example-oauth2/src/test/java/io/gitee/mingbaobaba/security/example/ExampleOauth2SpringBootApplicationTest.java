/*
 * Drives the OAuth2 example end to end through MockMvc inside a full Spring Boot context. The
 * tests cover the authorization-code flow with consent, refresh and single-use codes; the password
 * and client-credentials grants; the implicit redirect and the deny path; and the checks on client
 * secret and redirect uri. client and user add fixed request parameters, and data parses the JSON
 * reply, asserts that errorFlag is false and returns its data node, so a failed call stops the
 * test with the whole body as the message. The last test swaps the static application service and
 * restores the default in finally, because the manager is shared by every test in the context.
 */
package io.gitee.mingbaobaba.security.example;

import io.gitee.mingbaobaba.security.oauth2.SecurityOauth2Manager;
import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Application;
import io.gitee.mingbaobaba.security.oauth2.service.SecurityOauth2ApplicationServiceDefaultImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleOauth2SpringBootApplicationTest {

    @Autowired
    private MockMvc mockMvc;

    /**
     * Adds client c1, scope read, the callback and state s; responseType picks code or token, and
     * the same callback and state are asserted later in the redirects.
     */
    static MockHttpServletRequestBuilder client(MockHttpServletRequestBuilder builder, String responseType) {
        return builder.param("client_id", "c1").param("response_type", responseType).param("scope", "read")
                .param("redirect_uri", "http://localhost:9999/cb").param("state", "s");
    }

    /**
     * The credentials the example login accepts; the test that expects 1020 changes only the
     * password.
     */
    static MockHttpServletRequestBuilder user(MockHttpServletRequestBuilder builder) {
        return builder.param("username", "admin").param("password", "admin@123");
    }

    /**
     * Reads the whole body as JSON; if errorFlag is not false, the assertion fails and prints the
     * body. Returns the data node of the reply.
     */
    private JsonNode data(MockHttpServletRequestBuilder builder) throws Exception {
        JsonNode result = new ObjectMapper().readTree(mockMvc.perform(builder).andReturn().getResponse().getContentAsString());
        assertEquals(false, result.get("errorFlag").asBoolean(), result.toString());
        return result.get("data");
    }

    @Test
    void codeFlowEndToEndWithRefresh() throws Exception {
        // Before signing in, authorize answers with a page holding the client id field rather than
        // a redirect.
        mockMvc.perform(client(get("/oauth2/authorize"), "code")).andExpect(content().string(containsString("value=\"c1\"")));
        // The login response carries both the consent page, which holds the code, and the token
        // cookie that is reused below.
        MockHttpServletResponse login = mockMvc.perform(user(client(post("/oauth2/login"), "code"))).andReturn().getResponse();
        String page = login.getContentAsString();
        // signed in, consent is still asked: no code goes to the client until it is approved
        mockMvc.perform(client(get("/oauth2/authorize"), "code").cookie(login.getCookie("token")))
                .andExpect(content().string(containsString("value=\"c1\"")));
        // Pulls the code out of the hidden field: (?s) lets .* cross line breaks and the group
        // stops at the closing quote; if there is no match, replaceAll returns the whole page
        // unchanged.
        String code = page.replaceAll("(?s).*name=\"code\" value=\"([^\"]+)\".*", "$1");
        // Approving redirects to the callback with the code and the original state s appended.
        String location = mockMvc.perform(post("/oauth2/confirm").param("confirm_type", "approve").param("code", code))
                .andReturn().getResponse().getRedirectedUrl();
        assertEquals("http://localhost:9999/cb?code=" + code + "&state=s", location);

        // Exchanges the code; the granted scope is the read scope that client asked for.
        JsonNode token = data(post("/oauth2/token").param("grant_type", "authorization_code").param("code", code).param("client_id", "c1"));
        assertEquals("read", token.get("scope").asText());
        // Sending the same code a second time is refused with 2006, so each code can be used only
        // once.
        mockMvc.perform(post("/oauth2/token").param("grant_type", "authorization_code").param("code", code).param("client_id", "c1"))
                .andExpect(jsonPath("$.code").value("2006"));
        // The access token resolves back to the user who signed in.
        JsonNode user = data(post("/oauth2/userinfo").param("access_token", token.get("access_token").asText()));
        assertEquals("admin", user.get("loginId").asText());

        // A refresh token yields a new access token for the same user; an unknown refresh token
        // gives 2005.
        JsonNode refreshed = data(post("/oauth2/refresh").param("refresh_token", token.get("refresh_token").asText()));
        assertEquals("admin", data(post("/oauth2/userinfo").param("access_token", refreshed.get("access_token").asText())).get("loginId").asText());
        mockMvc.perform(post("/oauth2/refresh").param("refresh_token", "bad")).andExpect(jsonPath("$.code").value("2005"));
    }

    @Test
    void passwordAndClientCredentialsGrants() throws Exception {
        // The password grant signs in directly with the user parameters; a wrong password gives
        // 1020.
        JsonNode password = data(user(post("/oauth2/token").param("grant_type", "password").param("client_id", "c1")));
        assertEquals("admin", data(post("/oauth2/userinfo").param("access_token", password.get("access_token").asText())).get("loginId").asText());
        mockMvc.perform(post("/oauth2/token").param("grant_type", "password").param("client_id", "c1")
                .param("username", "admin").param("password", "bad")).andExpect(jsonPath("$.code").value("1020"));
        // Client credentials need only the client id here, and the reply still includes a refresh
        // token.
        JsonNode client = data(post("/oauth2/token").param("grant_type", "client_credentials").param("client_id", "c1"));
        assertTrue(client.has("refresh_token"));
        // An unknown grant type x gives 2011 even though no client id is sent.
        mockMvc.perform(post("/oauth2/token").param("grant_type", "x")).andExpect(jsonPath("$.code").value("2011"));
        // An invalid access token on userinfo yields no JSON error reply; the exception escapes
        // perform, so the test asserts that it is thrown.
        assertThrows(Exception.class, () -> mockMvc.perform(post("/oauth2/userinfo").param("access_token", "bad")));
    }

    @Test
    void implicitRedirectAndDeny() throws Exception {
        // With response_type token, login redirects at once and puts the access token in the
        // fragment after #, followed by the state.
        String location = mockMvc.perform(user(client(post("/oauth2/login"), "token"))).andReturn().getResponse().getRedirectedUrl();
        // [0-9a-f-]+ accepts only lowercase hex digits and hyphens.
        assertTrue(location.matches("http://localhost:9999/cb#access_token=[0-9a-f-]+&state=s"), location);
        // Deny redirects to revoke and passes on the code exactly as it was given.
        mockMvc.perform(post("/oauth2/confirm").param("confirm_type", "deny").param("code", "abc"))
                .andExpect(result -> assertEquals("/oauth2/revoke?code=abc", result.getResponse().getRedirectedUrl()));
        // The revoke page shows the revoked-authorization message.
        mockMvc.perform(get("/oauth2/revoke").param("code", "abc")).andExpect(content().string(containsString("授权已撤销")));
    }

    @Test
    void clientRefusedByApplicationThatDefinesItsSecret() throws Exception {
        SecurityOauth2Manager.setSecurityOauth2ApplicationService(clientId -> SecurityOauth2Application.builder()
                .clientId("c1").clientSecret("secret").redirectUri("http://localhost:9999").build());
        try {
            // A wrong secret gives 2001; the right secret passes data's errorFlag check.
            mockMvc.perform(post("/oauth2/token").param("grant_type", "client_credentials").param("client_id", "c1")
                    .param("client_secret", "wrong")).andExpect(jsonPath("$.code").value("2001"));
            data(post("/oauth2/token").param("grant_type", "client_credentials").param("client_id", "c1").param("client_secret", "secret"));
            // A redirect uri on another host is refused with an exception that escapes perform;
            // the message is carried by its cause.
            Exception refused = assertThrows(Exception.class, () -> mockMvc.perform(get("/oauth2/authorize").param("client_id", "c1")
                    .param("client_secret", "secret").param("response_type", "code").param("redirect_uri", "http://evil/cb")));
            assertEquals("无效的回调地址", refused.getCause().getMessage());
        } finally {
            // Runs even when an assertion fails, so the other tests get the default service back
            // instead of this stricter client.
            SecurityOauth2Manager.setSecurityOauth2ApplicationService(new SecurityOauth2ApplicationServiceDefaultImpl());
        }
    }
}
