/*
 * Callback that takes two typed arguments and returns nothing.
 */
package com.galmetra.network.action;

public interface Action2<T1, T2> extends Action {
    void call(T1 paramT1, T2 paramT2);
}
