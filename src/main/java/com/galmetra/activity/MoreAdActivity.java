/*
 * Hosts one fragment chosen at run time by the class name in the launching intent, and relays
 * operations and back presses to it. loadFragment creates that class by reflection, gives it the
 * intent extras as arguments and places it through FragmentUtils. handleOperation and
 * onBackPressed later find the fragment again, using the class's simple name as the tag.
 * onNewIntent replaces the stored intent first, so all three read the same class name, and every
 * way of closing reports RESULT_OK.
 */
package com.galmetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.galmetra.listener.OperatListener;
import com.galmetra.utils.FragmentUtils;
import com.galmetra.warmtown.R;

/**
 * 通用activity
 */
public class MoreAdActivity extends MyActivity implements OperatListener {
    /**
     * Holds the fully qualified class name of the fragment to host. handleOperation and onBackPressed
     * look the fragment up by this class's simple name, so the tag it is added under has to match.
     */
    public final static String EXTRA_CLASS_NAME = "class";
    public final static String EXTRA_FINISH_PID = "finish_pid";
    boolean finishPid = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores the hosted fragment on its own, so
        // loading only on a fresh start avoids adding a second copy.
        if (savedInstanceState == null) {
            loadFragment();
        }
        initImmersionBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent must be replaced because loadFragment, handleOperation and
        // onBackPressed all read the class name from getIntent(). Without it the previous fragment
        // would be loaded again.
        setIntent(intent);
        setContentView(R.layout.activity_main);
        loadFragment();
        initImmersionBar();
    }

    @Override
    public void handleOperation(int what, Bundle data) {
        Intent intent = getIntent();
        if (intent != null) {
            String className = intent.getStringExtra(EXTRA_CLASS_NAME);
            finishPid = intent.getBooleanExtra(EXTRA_FINISH_PID, true);
            if (!TextUtils.isEmpty(className)) {
                try {
                    Class<?> cls = Class.forName(className);
                    // For the extra "com.x.FooFragment" the lookup tag is "FooFragment". If no
                    // added fragment with that tag implements OperatListener, the operation is
                    // dropped.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
                    if (fragment != null && fragment.isAdded() && fragment instanceof OperatListener) {
                        ((OperatListener) fragment).handleOperation(what, data);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String className = intent.getStringExtra(EXTRA_CLASS_NAME);
        if (TextUtils.isEmpty(className)) {
            return;
        }
        try {
            Class<?> cls = Class.forName(className);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    cls.getSimpleName());
            // A fragment that implements OperatListener takes over back handling completely and
            // receives operation 5 instead. Any other fragment gets the default back behaviour.
            if (fragment != null && fragment.isAdded()
                    && fragment instanceof OperatListener) {
                // 5: back pressed in the hosting activity
                ((OperatListener) fragment).handleOperation(
                        5, null);
            } else {
                super.onBackPressed();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载fragment
     */
    private void loadFragment() {
        Intent intent = getIntent();
        if (intent != null) {
            String className = intent.getStringExtra(EXTRA_CLASS_NAME);
            if (!TextUtils.isEmpty(className)) {
                try {
                    // newInstance needs a public no-argument constructor. A class that is not a
                    // Fragment, or any reflection failure, closes the activity, while an empty
                    // class name leaves the layout without a fragment.
                    Object object = Class.forName(className).newInstance();
                    if (object instanceof Fragment) {
                        Fragment fragment = (Fragment) object;
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            // All extras are passed on, so the fragment's arguments also contain
                            // EXTRA_CLASS_NAME and EXTRA_FINISH_PID.
                            fragment.setArguments(extras);
                        }
                        FragmentUtils.replaceFragment(MoreAdActivity.this, fragment);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish, so a caller that used startActivityForResult gets
        // RESULT_OK on every path, including the failed loads above.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
