package io.gitee.mingbaobaba.security.quickstart.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 登录信息配置
 * </p>
 */
@Configuration(proxyBeanMethods = false)
@ConfigurationProperties(prefix = "athena-security.quick")
public class SecurityQuickProperties extends SecurityLoginProperties {

    /**
     * 凭证过期时间
     */
    private Long ticketTimeOut = 60L;

    public Long getTicketTimeOut() {
        return ticketTimeOut;
    }

    public void setTicketTimeOut(Long ticketTimeOut) {
        this.ticketTimeOut = ticketTimeOut;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SecurityQuickProperties)) return false;
        final SecurityQuickProperties other = (SecurityQuickProperties) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$ticketTimeOut = this.getTicketTimeOut();
        final Object other$ticketTimeOut = other.getTicketTimeOut();
        if (this$ticketTimeOut == null ? other$ticketTimeOut != null : !this$ticketTimeOut.equals(other$ticketTimeOut))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SecurityQuickProperties;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $ticketTimeOut = this.getTicketTimeOut();
        result = result * PRIME + ($ticketTimeOut == null ? 43 : $ticketTimeOut.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SecurityQuickProperties(ticketTimeOut=" + this.getTicketTimeOut() + ")";
    }
}
