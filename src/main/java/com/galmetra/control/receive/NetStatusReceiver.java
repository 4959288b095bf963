package com.galmetra.control.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galmetra.control.BusProvider;
import com.galmetra.event.NetEvent;

/**
 * Posts a NetEvent on every connectivity change (not for the sticky broadcast sent on register).
 */
public class NetStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast() || intent == null
                || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        BusProvider.post(new NetEvent());
    }
}
