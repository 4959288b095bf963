/*
 * Pairs a permission name with whether it was granted when it was checked.
 */
package com.galmetra.control.rxpermissions2;

/** The answer for one permission. */
public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
