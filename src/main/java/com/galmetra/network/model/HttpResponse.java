/*
 * Untyped response holder with string-map items, plus request-side data (requestCode, params) and
 * a Throwable for failed calls.
 */
package com.galmetra.network.model;

import com.galmetra.utils.BaseDataParse;

import java.util.Map;

public class HttpResponse {
    public int error_code;
    public String result;
    public Map<String, String> items;
    public String message;
    public int code;
    public String score;
    public int flag;
    public int step;
    public String itemValue;
    public int hasnext;
    public boolean success;
    public int requestCode;
    public boolean next = false;
    public Throwable e;
    public Map<String, String> params;

    /**
     * Builds a bare status response, leaving every other field at its default.
     */
    public HttpResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public HttpResponse() {
    }

    /**
     * score is stored as a string and parsed through BaseDataParse on each call.
     */
    public int getScore() {
        return BaseDataParse.parseInt(score);
    }

    /**
     * Only hasnext equal to 1 counts as having a next page.
     */
    public boolean hasNext() {
        return hasnext == 1;
    }
}
