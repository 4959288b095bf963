package com.galmetra.bean;

import com.google.gson.annotations.SerializedName;

/** One row of the cash record: status 0 exchanging, 1 done, 2 failed. */
public class WithdrawRecord {

    public String title;
    public String money;
    @SerializedName("status")
    public int statusX;
    public long add_time;
}
