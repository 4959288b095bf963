/*
 * Callback that takes no arguments and returns nothing, run through call().
 */
package com.galmetra.network.action;

public interface Action0 extends Action {
    void call();
}
