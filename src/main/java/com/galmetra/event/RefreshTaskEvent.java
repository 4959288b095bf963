/*
 * Carries a refresh request: a fixed type string plus an optional land id and submit response,
 * each constructor filling in progressively more of these fields.
 */
package com.galmetra.event;

import com.galmetra.bean.SubmitResponse;

public class RefreshTaskEvent {

    public final String type;
    public SubmitResponse items;
    public int land_id;


    public RefreshTaskEvent(String type) {
        this.type = type;
    }

    public RefreshTaskEvent(String type, int id) {
        this.type = type;
        this.land_id = id;
    }

    public RefreshTaskEvent(String type, int id, SubmitResponse response) {
        this.type = type;
        this.land_id = id;
        this.items = response;
    }
}
