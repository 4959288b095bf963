/*
 * Empty root marker interface that Action extends; it declares no methods.
 */
package com.galmetra.network.action;

public interface Function {
}
