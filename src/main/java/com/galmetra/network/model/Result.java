/*
 * Minimal generic envelope: success flag, string error code, message and items payload.
 */
package com.galmetra.network.model;

public class Result<T> {
    public boolean success;
    public String error_code;
    public String message;
    public T items;

    public Result() {
    }
}
