package com.galmetra.utils;

/**
 * The advertising id (OAID). No OAID provider (the MSA SDK) is bundled, so it stays "" and
 * listeners get that.
 */
public class OAIDHelper {
    public static String oaid = "";

    public interface OnGetOaidListener {
        void onGetOaid(String oaid);
    }

    public static void getDeviceIds(OnGetOaidListener listener) {
        if (listener != null) {
            listener.onGetOaid(oaid);
        }
    }
}
