/*
 * Static, process-wide listener registry: each published event is a Consumer that is run against
 * every registered listener in registration order.
 */
package io.gitee.mingbaobaba.security.core.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * 监听器管理：注册监听器并分发事件
 */
public class SecurityListenerManager {

    private SecurityListenerManager() {
    }

    private static final List<SecurityListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void registerListener(SecurityListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * 向全部监听器分发事件
     */
    public static void publish(Consumer<SecurityListener> event) {
        // A listener that throws stops delivery to the listeners after it, and the exception
        // reaches the publishing caller.
        LISTENERS.forEach(event);
    }
}
