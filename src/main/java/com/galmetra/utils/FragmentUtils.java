/*
 * Helpers that add, replace and look up fragments by tag, and that pass operations to a tagged
 * fragment. Each fragment is tagged with its class's simple name unless the caller supplies a tag.
 * The add helpers first remove any fragment already holding the same tag, so a tag identifies one
 * fragment at a time. All transactions use commitAllowingStateLoss.
 */
package com.galmetra.utils;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmetra.listener.OperatListener;
import com.galmetra.warmtown.R;

public class FragmentUtils {

    public static void replaceFragmentWithOptions(FragmentActivity activity, Fragment fragment, int containId, boolean addToBackStack, boolean enableAnim) {
        if (activity == null || fragment == null) {
            return;
        }

        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        // The simple class name doubles as the back-stack entry name and the lookup tag used by
        // hasFragment.
        String tag = fragment.getClass().getSimpleName();
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }

        // -1 selects the default R.id.fragment_container.
        int cId = -1 == containId ? R.id.fragment_container : containId;
        // commitAllowingStateLoss commits even after the activity state is saved; the change can
        // be lost if that state is later restored.
        ft.replace(cId, fragment, tag)
                .commitAllowingStateLoss();

    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment) {
        replaceFragmentWithOptions(activity, fragment, -1, false, false);
    }


    public static boolean hasFragment(FragmentActivity activity, String tag) {
        // Looks up by exact tag, so pass the fragment's simple class name for fragments added by
        // these helpers.
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    public static void addFragmentWithOptions(FragmentActivity activity, Fragment fragment, int containId, boolean addToBackStack, boolean enableAnim) {
        if (activity == null || fragment == null) {
            return;
        }
        String tag = fragment.getClass().getSimpleName();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The removal shares the transaction with the add, so the old and new fragments swap in a
        // single commit.
        Fragment preFragment = fm.findFragmentByTag(tag);
        if (preFragment != null) {
            ft.remove(preFragment);
        }

        if (addToBackStack) {
            ft.addToBackStack(tag);
        }

        if (enableAnim) {
            // Set after the remove, so only the add and its back-stack reversal are animated:
            // pop_in on enter and pop_out on pop exit.
            ft.setCustomAnimations(R.anim.pop_in, R.anim.anim_not_change, R.anim.anim_not_change, R.anim.pop_out);
        }

        ft.add(containId, fragment, tag).commitAllowingStateLoss();

    }

    public static void addFragment(FragmentActivity activity, Fragment fragment) {
        // Unlike replaceFragment, this passes the container id directly rather than relying on -1.
        addFragmentWithOptions(activity, fragment, R.id.fragment_container, false, false);
    }

    public static void deliverOperation(FragmentManager manager, String fragmentTag, int action, Bundle operates) {
        if (null == manager)
            return;
        if (TextUtils.isEmpty(fragmentTag))
            return;

        Fragment fragment = manager.findFragmentByTag(fragmentTag);
        // The operation is delivered only to an attached fragment implementing OperatListener;
        // otherwise it is silently dropped.
        if (null != fragment && fragment.isAdded() && fragment instanceof OperatListener) {
            OperatListener listener = (OperatListener) fragment;
            listener.handleOperation(action, operates);
        }
    }

    public static void addFragmentToManager(FragmentManager manager, Fragment fragment, int containId, boolean addToBackStack, String tag) {
        if (manager == null || fragment == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // The caller's tag is used both to find a previous fragment to remove and to tag the new
        // one.
        Fragment preFragment = manager.findFragmentByTag(tag);
        if (preFragment != null) {
            transaction.remove(preFragment);
        }

        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }

        transaction.add(containId, fragment, tag).commitAllowingStateLoss();
    }
}
