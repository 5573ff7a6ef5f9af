/*
 * Static holder for the OAuth2 module's shared objects: the properties, the service, the code and
 * refresh-token repository, and the application lookup. Each starts with a default instance, so
 * the module works in memory even without Spring. The properties, repository and application
 * service can be swapped through setters, and the service cannot be swapped. The fields are plain
 * statics, so a swap affects every later caller in the process, and no setter checks for null.
 */
package io.gitee.mingbaobaba.security.oauth2;

import io.gitee.mingbaobaba.security.oauth2.properties.SecurityOauth2Properties;
import io.gitee.mingbaobaba.security.oauth2.repository.SecurityOauth2Repository;
import io.gitee.mingbaobaba.security.oauth2.repository.SecurityOauth2RepositoryDefaultImpl;
import io.gitee.mingbaobaba.security.oauth2.service.SecurityOauth2ApplicationService;
import io.gitee.mingbaobaba.security.oauth2.service.SecurityOauth2ApplicationServiceDefaultImpl;
import io.gitee.mingbaobaba.security.oauth2.service.SecurityOauth2Service;

/**
 * Oauth2静态管理器
 */
public class SecurityOauth2Manager {

    private SecurityOauth2Manager() {
    }

    /**
     * Defaults until setConfig replaces them: code timeout 300 s, refresh-token timeout 2592000 s,
     * auto-agree off.
     */
    private static SecurityOauth2Properties config = new SecurityOauth2Properties();

    /**
     * The service looks up the repository, config and application service through these getters on
     * every call, so a swap takes effect for it immediately.
     */
    private static final SecurityOauth2Service securityOauth2Service = new SecurityOauth2Service();

    /**
     * The setter simply replaces this reference, so codes and refresh tokens already held by the
     * old repository are no longer reachable.
     */
    private static SecurityOauth2Repository securityOauth2Repository = new SecurityOauth2RepositoryDefaultImpl();

    private static SecurityOauth2ApplicationService securityOauth2ApplicationService = new SecurityOauth2ApplicationServiceDefaultImpl();

    public static SecurityOauth2Properties getConfig() {
        return config;
    }

    public static void setConfig(SecurityOauth2Properties config) {
        SecurityOauth2Manager.config = config;
    }

    public static SecurityOauth2Service getSecurityOauth2Service() {
        return securityOauth2Service;
    }

    public static SecurityOauth2Repository getSecurityOauth2Repository() {
        return securityOauth2Repository;
    }

    public static void setSecurityOauth2Repository(SecurityOauth2Repository securityOauth2Repository) {
        SecurityOauth2Manager.securityOauth2Repository = securityOauth2Repository;
    }

    public static SecurityOauth2ApplicationService getSecurityOauth2ApplicationService() {
        return securityOauth2ApplicationService;
    }

    public static void setSecurityOauth2ApplicationService(SecurityOauth2ApplicationService securityOauth2ApplicationService) {
        SecurityOauth2Manager.securityOauth2ApplicationService = securityOauth2ApplicationService;
    }
}
