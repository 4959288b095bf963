/*
 * Response status with no payload field; score is parsed to int on demand, and hasNext is true
 * only when hasnext is 1.
 */
package com.galmetra.network.model;

import com.galmetra.utils.BaseDataParse;

public class ResponseModel {
    public boolean success;
    public int error_code;
    public String message;
    public String score;
    public int flag;
    public int step;
    public int hasnext;

    public ResponseModel() {
    }

    public int getScore() {
        return BaseDataParse.parseInt(score);
    }

    public boolean hasNext() {
        return hasnext == 1;
    }
}
