/*
 * Describes an available update as plain fields with getters; only getIs_coerce converts its
 * value.
 */
package com.galmetra.bean;

/** A new app version; is_coerce 1 means the update cannot be skipped. */
public class Version {

    public String url;
    public int is_coerce;
    public String title;
    public String app_version;
    public String description;
    public String apk_size;

    public String getUrl() {
        return url;
    }

    public boolean getIs_coerce() {
        // Any value other than 1, including 0 or an absent field's default, reads as an optional
        // update.
        return is_coerce == 1;
    }

    public String getTitle() {
        return title;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getDescription() {
        return description;
    }

    public String getApk_size() {
        return apk_size;
    }
}
