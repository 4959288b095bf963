/*
 * List envelope that adds count and rows to BaseResponseModel.
 */
package com.galmetra.network.model;

public class ListResponseModel<T> extends BaseResponseModel<T> {
    public int count;
    /**
     * This field hides the parent's hasnext, so hasNext is overridden to read this one.
     */
    public int hasnext;
    public int rows;

    public ListResponseModel() {
    }

    @Override
    public boolean hasNext() {
        return hasnext == 1;
    }
}
