/*
 * Marker interface grouping the void callback types under Function; it declares no methods.
 */
package com.galmetra.network.action;

public interface Action extends Function {

}
