/*
 * Declares a one-method generic callback that takes a value of type T and returns a boolean, so a
 * lambda can implement it.
 */
package io.gitee.mingbaobaba.security.core.router;

@FunctionalInterface
public interface Router<T> {

    /**
     * The meaning of the returned boolean is left to each implementation.
     */
    boolean run(T t);

}
