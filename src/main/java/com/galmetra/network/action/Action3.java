/*
 * Callback that takes three typed arguments and returns nothing.
 */
package com.galmetra.network.action;

public interface Action3<T1, T2, T3> extends Action {
    void call(T1 paramT1, T2 paramT2, T3 paramT3);
}
