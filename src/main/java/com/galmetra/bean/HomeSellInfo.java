/*
 * Gson model of a stock-and-offers payload. Warehouse holds a count for each of the ids 2001 to
 * 2009, and each SellList entry has a sell_id, a cash value and a Pro map giving how many of each
 * id the offer needs. Unset keys leave their Integer fields null. WithdrawShopItem.get reads the
 * same "warehouse", "sell_list" and "pro" keys by hand.
 */
package com.galmetra.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeSellInfo {

    public Warehouse warehouse;
    public List<SellList> sell_list;

    public static class Warehouse {

        @SerializedName("2001")
        public Integer _$2001_count;
        @SerializedName("2002")
        public Integer _$2002_count;
        @SerializedName("2003")
        public Integer _$2003_count;
        @SerializedName("2004")
        public Integer _$2004_count;
        @SerializedName("2005")
        public Integer _$2005_count;
        @SerializedName("2006")
        public Integer _$2006_count;
        @SerializedName("2007")
        public Integer _$2007_count;
        @SerializedName("2008")
        public Integer _$2008_count;
        @SerializedName("2009")
        public Integer _$2009_count;
    }

    public static class SellList {

        public Integer sell_id;
        public String cash;
        public Pro pro;

        public static class Pro {

            @SerializedName("2001")
            public Integer _$2001_need;
            @SerializedName("2002")
            public Integer _$2002_need;
            @SerializedName("2003")
            public Integer _$2003_need;
            @SerializedName("2004")
            public Integer _$2004_need;
            @SerializedName("2005")
            public Integer _$2005_need;
            @SerializedName("2006")
            public Integer _$2006_need;
            @SerializedName("2007")
            public Integer _$2007_need;
            @SerializedName("2008")
            public Integer _$2008_need;
            @SerializedName("2009")
            public Integer _$2009_need;
        }
    }
}
