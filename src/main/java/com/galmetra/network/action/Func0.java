/*
 * Callback that takes no arguments and returns a T; it does not extend Function.
 */
package com.galmetra.network.action;

public interface Func0<T> {

    T call();
}
