/*
 * Pairs a drawable resource id with a count that is kept as a string.
 */
package com.galmetra.bean;

public class WareHouseItem {

    public int icon;
    public String count;

    public WareHouseItem(int icon, String count) {
        this.icon = icon;
        this.count = count;
    }

}
