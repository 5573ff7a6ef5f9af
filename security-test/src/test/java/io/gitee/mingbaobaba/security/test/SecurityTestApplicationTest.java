/*
 * Boots the whole demo app with MockMvc and walks the interceptor paths with one logged-in token.
 * Endpoints allowed by the fixed admin role and btn:add permission answer ok, the others answer
 * error JSON, and calls without a token succeed only on the ignored endpoint.
 */
package io.gitee.mingbaobaba.security.test;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
class SecurityTestApplicationTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void routesPassAndRefuse() throws Exception {
        // /doLogin is excluded from the interceptor, and its body is the raw token used by every
        // call below.
        String token = mockMvc.perform(get("/doLogin").param("loginId", "u1")).andReturn().getResponse().getContentAsString();

        mockMvc.perform(get("/getSessionInfo").header("token", token)).andExpect(jsonPath("$.loginId").value("u1"));
        mockMvc.perform(get("/getDefault").header("token", token)).andExpect(content().string("ok"));
        mockMvc.perform(get("/getCheckRoleAdmin").header("token", token)).andExpect(content().string("ok"));
        // The role user is not granted, so the refusal JSON carries code 1006 with errorFlag true.
        mockMvc.perform(get("/getCheckRoleUser").header("token", token))
                .andExpect(jsonPath("$.code").value("1006")).andExpect(jsonPath("$.errorFlag").value(true));
        mockMvc.perform(get("/getCheckPermission1").header("token", token)).andExpect(content().string("ok"));
        // The permission btn:delete is not granted, so the refusal carries code 1007.
        mockMvc.perform(get("/getCheckPermission2").header("token", token)).andExpect(jsonPath("$.code").value("1007"));
        // The logged-in user u1 must appear among the listed sessions.
        mockMvc.perform(get("/getSessionInfoList").param("page", "1").param("limit", "10").header("token", token))
                .andExpect(jsonPath("$[*].loginId", hasItem("u1")));
        mockMvc.perform(get("/getIgnore")).andExpect(content().string("ok"));
        // Without a token, an unannotated endpoint is refused with code 1001.
        mockMvc.perform(get("/getDefault")).andExpect(jsonPath("$.code").value("1001"));
    }
}
