// Stand-in for the MSA OAID SDK com.bun.miitmdid.core.JLibrary (not served here): nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
