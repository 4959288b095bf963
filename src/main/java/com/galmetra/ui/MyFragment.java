package com.galmetra.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmetra.activity.MoreActivity;
import com.galmetra.control.BusProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base fragment: on the event bus from onCreate to onDestroy (so its @Subscribe methods get
 * events), and its Rx subscriptions in disposables are disposed in onDestroy.
 */
public class MyFragment extends Fragment {
    protected CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Opens url in the app's web page.
     */
    public static void openUrl(Activity activity, String url) {
        MoreActivity.startWebViewWithTitle(activity, "", url);
    }

    /**
     * Same as the system back key for the hosting activity.
     */
    public void goBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void closePage() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
