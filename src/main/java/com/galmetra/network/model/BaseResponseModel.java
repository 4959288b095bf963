/*
 * Generic envelope for a server response, with its typed payload in items and status fields
 * exposed as public members.
 */
package com.galmetra.network.model;

import com.galmetra.utils.BaseDataParse;

public class BaseResponseModel<T> {
    public String error_code;
    public String message;
    public int code;
    public T items;
    public String score;
    public int flag;
    public int step;
    public int hasnext;
    public boolean success;

    public BaseResponseModel() {
    }

    /**
     * score is kept as a string and converted through BaseDataParse.parseInt on each call.
     */
    public int getScore() {
        return BaseDataParse.parseInt(score);
    }

    public T getItems() {
        return items;
    }

    public void setItems(T items) {
        this.items = items;
    }

    /**
     * hasnext is an int flag; only the value 1 means more pages follow.
     */
    public boolean hasNext() {
        return hasnext == 1;
    }

}
