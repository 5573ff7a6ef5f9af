/*
 * Issues one-time tickets that each stand for a token, held in a static in-memory concurrent map
 * together with an expiry instant in milliseconds. Generating a ticket first purges expired
 * entries. Parsing a ticket removes it whatever its state and returns the token only if it had not
 * expired.
 */
package io.gitee.mingbaobaba.security.quickstart.utils;

import io.gitee.mingbaobaba.security.core.exception.SecurityBusinessException;
import io.gitee.mingbaobaba.security.quickstart.SecurityQuickManager;

import java.util.AbstractMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 凭证工具类：凭证一次有效，过期失效
 */
public class TicketUtil {

    private TicketUtil() {
    }

    /**
     * 凭证 -> token与过期时间毫秒
     */
    private static final Map<String, Map.Entry<String, Long>> TICKET_MAP = new ConcurrentHashMap<>();

    public static String generateTicket(String token) {
        // The ticket lifetime comes from the quickstart config, in seconds.
        return generateTicket(token, SecurityQuickManager.getConfig().getTicketTimeOut());
    }

    /**
     * 生成凭证
     *
     * @param timeout 超时秒数
     */
    public static String generateTicket(String token, Long timeout) {
        long now = System.currentTimeMillis();
        // Expired tickets are only purged here, so they stay in memory until the next ticket is
        // generated.
        TICKET_MAP.values().removeIf(entry -> entry.getValue() < now);
        String ticket = UUID.randomUUID().toString().replace("-", "");
        // The expiry is an absolute instant; for example, a timeout of 60 gives now + 60000 ms.
        TICKET_MAP.put(ticket, new AbstractMap.SimpleEntry<>(token, now + timeout * 1000));
        return ticket;
    }

    /**
     * 解析凭证得到token，凭证随之失效
     */
    public static String parseTicket(String ticket) {
        // The ticket is removed before the expiry check, so it works at most once even when two
        // callers race for it, and an expired ticket is dropped as well. A null ticket is caught
        // here because ConcurrentHashMap does not accept null keys.
        Map.Entry<String, Long> entry = null == ticket ? null : TICKET_MAP.remove(ticket);
        if (null == entry || entry.getValue() < System.currentTimeMillis()) {
            // Unknown, already used and expired tickets all get the same error.
            throw new SecurityBusinessException("1021", "凭证无效或已过期");
        }
        return entry.getKey();
    }
}
