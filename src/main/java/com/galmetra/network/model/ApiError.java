/*
 * Error payload read by Gson from the server's error_code and message fields that can also be
 * thrown as an unchecked exception.
 */
package com.galmetra.network.model;

import com.google.gson.annotations.SerializedName;

public class ApiError extends RuntimeException {
    /**
     * code defaults to 0, so isError stays false when the JSON omits error_code.
     */
    @SerializedName("error_code")
    private Integer code = 0;
    @SerializedName("message")
    private String message;
    /**
     * success defaults to true, so only an explicit false marks an error by itself.
     */
    public boolean success = true;

    public ApiError(String message) {
        super(message);
        this.message = message;
    }

    public ApiError() {
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * Returns the message field (set by ApiError(String), setMessage or the server's JSON) rather
     * than the Throwable message.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isError() {
        // With success true, code 1 is not an error but code 2 is; a null code is ignored, so only
        // success decides.
        if (!success || (code != null && code > 1)) {
            return true;
        }
        return false;
    }
}
