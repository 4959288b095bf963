/*
 * Callback that takes one argument of type T and returns nothing.
 */
package com.galmetra.network.action;

public interface Action1<T> extends Action {
    void call(T paramT);
}
