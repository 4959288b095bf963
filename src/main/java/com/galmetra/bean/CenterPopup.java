/*
 * Carries a popup's animation source, its tap url and its loop flag between components as a
 * Parcelable. The parcel constructor reads the fields in the same order writeToParcel writes them.
 */
package com.galmetra.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A Lottie popup (PlayerActivity): animation zip source, url opened on tap, loop or play once. */
public class CenterPopup implements Parcelable {

    public String source;
    public String url;
    public boolean lottie_loop;

    public CenterPopup(String source, String url, Boolean lottie_loop) {
        this.source = source;
        this.url = url;
        // A null Boolean counts as false, so a missing flag plays the animation once instead of
        // failing on unboxing.
        this.lottie_loop = lottie_loop != null && lottie_loop;
    }

    protected CenterPopup(Parcel in) {
        source = in.readString();
        url = in.readString();
        // Any non-zero byte reads as true, which matches the 1 written for a looping popup.
        lottie_loop = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(url);
        dest.writeByte((byte) (lottie_loop ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CenterPopup> CREATOR = new Creator<CenterPopup>() {
        @Override
        public CenterPopup createFromParcel(Parcel in) {
            return new CenterPopup(in);
        }

        @Override
        public CenterPopup[] newArray(int size) {
            return new CenterPopup[size];
        }
    };
}
