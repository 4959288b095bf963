/*
 * Carries one ad placement through Intents or Bundles as a Parcelable and prints it for logs. The
 * parcel constructor must read three strings and then two ints in exactly the order writeToParcel
 * writes them. A new field has to be added at the same position in both methods.
 */
package com.galmetra.bean.ad;

import android.os.Parcel;
import android.os.Parcelable;

/** One ad placement as the server sends it: {appId, positionId, channel topon|QQ|TOUTIAO, ...}. */
public class AdPosition implements Parcelable {

    public String appId;
    public String positionId;
    public String channel;
    public int adCount;
    public int minLimit;

    public AdPosition() {
    }

    protected AdPosition(Parcel in) {
        appId = in.readString();
        positionId = in.readString();
        channel = in.readString();
        adCount = in.readInt();
        minLimit = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(positionId);
        dest.writeString(channel);
        dest.writeInt(adCount);
        dest.writeInt(minLimit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the object from a parcel.
     */
    public static final Creator<AdPosition> CREATOR = new Creator<AdPosition>() {
        @Override
        public AdPosition createFromParcel(Parcel in) {
            return new AdPosition(in);
        }

        @Override
        public AdPosition[] newArray(int size) {
            return new AdPosition[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, with nulls printed as "null", for log lines.
        return "AdPosition{appId=" + appId + ", positionId=" + positionId + ", channel=" + channel
                + ", adCount=" + adCount + ", minLimit=" + minLimit + "}";
    }
}
