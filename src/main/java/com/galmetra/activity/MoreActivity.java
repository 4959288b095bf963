/*
 * Generic container that hosts one Fragment chosen by its fully qualified class name in the
 * "class" extra. Static launchers pack arguments into a Bundle, add the class name and start this
 * activity, or MoreAdActivity when the web_ad_use_alone_process preference is true and the
 * fragment is WebAdFragment. initFragment instantiates the class by reflection and hands it the
 * intent extras as arguments. Back presses and handleOperation calls go to the hosted fragment,
 * looked up by its simple class name as tag, when it implements OperatListener.
 */
package com.galmetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.galmetra.Constans;
import com.galmetra.listener.OperatListener;
import com.galmetra.ui.WebAdFragment;
import com.galmetra.ui.WebViewFragment;
import com.galmetra.utils.FragmentUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.warmtown.R;

/**
 * 加载指定Fragment的容器页面
 */

public class MoreActivity extends MyActivity implements OperatListener {

    /**
     * Read back with Class.forName, so it must hold the full class name, as getName() gives.
     */
    public final static String EXTRA_CLASS = "class";
    public final static String EXTRA_IS_DIALOG = "isDialog";
    public final static String EXTRA_IS_FULL_SCREEN = "is_full_screen";
    private final static String EXTRA_TINT_SHOW = "tint_show";
    private final static String EXTRA_TINT_COLOR = "tint_color";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start; after a restore the fragment manager brings back the old
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            initFragment();
        }
        initImmersionBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent resets the content view and builds the fragment named by that intent's
        // extra.
        setContentView(R.layout.activity_main);
        initFragment();
        initImmersionBar();
    }

    /**
     * Forwards state and extras to the hosted fragment only when it is added and implements
     * OperatListener; an unknown class name just prints a stack trace.
     */
    @Override
    public void handleOperation(int state, Bundle extras) {
        Intent intent = getIntent();
        if (intent != null) {
            String className = intent.getStringExtra(EXTRA_CLASS);
            if (!TextUtils.isEmpty(className)) {
                try {
                    Class<?> aClass = Class.forName(className);
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(aClass.getSimpleName());
                    if (fragment != null && fragment.isAdded() && fragment instanceof OperatListener)
                        ((OperatListener) fragment).handleOperation(state, extras);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent != null) {
            String className = intent.getStringExtra(EXTRA_CLASS);
            // With no class extra the back press is dropped: super.onBackPressed is not called.
            if (TextUtils.isEmpty(className)) return;
            try {
                Class<?> aClass = Class.forName(className);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(aClass.getSimpleName());
                // A fragment implementing OperatListener gets state 5 and handles back itself;
                // otherwise the default back runs, and a ClassNotFoundException swallows the
                // press.
                if (fragment != null && fragment.isAdded() && fragment instanceof OperatListener)//Fragment中的返回按钮事件拦截
                    ((OperatListener) fragment).handleOperation(5, null);
                else super.onBackPressed();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    private void initFragment() {
        Intent intent = getIntent();
        if (null != intent) {
            String className = intent.getStringExtra(EXTRA_CLASS);
            if (!TextUtils.isEmpty(className)) {
                try {
                    // newInstance needs an accessible no-argument constructor; a non-Fragment
                    // class or any exception finishes this activity, while an empty class name
                    // leaves the layout empty.
                    Object newInstance = Class.forName(className).newInstance();
                    if (newInstance instanceof Fragment) {
                        Fragment fragment = (Fragment) newInstance;
                        Bundle extras = getIntent().getExtras();
                        if (null != extras) {
                            fragment.setArguments(extras);
                        }
                        FragmentUtils.replaceFragment(this, fragment);
                    } else {
                        finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    finish();
                }
            }
        }
    }

    /**
     * 启动Activity加载指定Fragment的方法
     */
    public static void startFragmentActivity(Activity activity, Fragment fragment) {
        // Only the fragment's class name and its argument entries travel in the intent; the
        // container later creates a new instance from the name.
        if (activity != null && fragment != null) {
            Intent intent = new Intent(activity, MoreActivity.class);
            intent.putExtra(EXTRA_CLASS, fragment.getClass().getName());
            Bundle extras = fragment.getArguments();
            if (null != extras) {
                intent.putExtras(extras);
            }
            activity.startActivity(intent);
        }
    }

    public static void startFragment(Context context, Class<? extends Fragment> fragment, Bundle bundle) {
        // A flag of -1 adds no Intent flags, since launchFragment adds only values above 0.
        launchFragment(context, fragment, bundle, -1);
    }

    public static void startWebAdWithParams(Context context, String url, String taskId, String flowId , String isShowTimeRecord , String isCpsApp) {
        // url, taskId and isShowTimeRecord go under Constans keys and the page opens in
        // WebAdFragment.
        Bundle params = new Bundle();
        params.putString(Constans.WEBVIEW_URL, url);
        params.putString(Constans.TASK_ID, taskId);
        params.putString(Constans.IS_SHOW_TIME_RECORD, isShowTimeRecord);
        launchFragment(context, WebAdFragment.class, params);
    }
    public static void startWebViewWithParams(Context context, String url, String taskId, String flowId , String isShowTimeRecord ,String isCpsApp,String bd_app_id) {
        Bundle params = new Bundle();
        params.putString(Constans.WEBVIEW_URL, url);
        params.putString(Constans.TASK_ID, taskId);
        params.putString(Constans.IS_SHOW_TIME_RECORD, isShowTimeRecord);
        // Like startWebAdWithParams but also stores bd_app_id under Constans.baidu_appid and opens
        // WebViewFragment.
        params.putString(Constans.baidu_appid, bd_app_id);
        startFragment(context, WebViewFragment.class, params);
    }

    public static void startUrl(Context context, String url) {
        // Opens url in WebAdFragment with every other argument null.
        startWebAdWithParams(context, url, null, null, null, null);
    }

    private static void launchFragment(Context context, Class<? extends Fragment> fragment, Bundle bundle) {
        // Reaches the four-argument launchFragment through startFragment with flag -1.
        startFragment(context, fragment, bundle);
    }

    public static void launchFragment(Context context, Class<? extends Fragment> fragment, Bundle bundle, int flag) {
        if (context != null) {
            Intent intent = new Intent(context, MoreActivity.class);
            // When the preference is true and the class's simple name is WebAdFragment, the intent
            // targets MoreAdActivity instead, carrying the same extras.
            if(SP2Util.getBoolean("web_ad_use_alone_process")&&fragment.getSimpleName().equals("WebAdFragment")){
                if (fragment.getSimpleName().equals("WebAdFragment")){
                    fragment = WebAdFragment.class;
                }
                intent = new Intent(context, MoreAdActivity.class);
            }
            intent.putExtra(EXTRA_CLASS, fragment.getName());
            if (flag > 0) {
                intent.addFlags(flag);
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // From an Activity the container starts for result with code 0, which onActivityResult
            // here ignores; other contexts use plain startActivity. Example: WebViewFragment.class
            // with flag -1 from an Activity gives an intent to MoreActivity with class set to its
            // full name, no flags, request code 0.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 0);
            } else {
                context.startActivity(intent);
            }
        }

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

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK finishes this container; other codes and results are
        // ignored.
        if (requestCode != 0) {
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
            }
        }
    }

    //启动Activity加载指定Fragment的方法，支持返回一个返回值
    public static void launchFragmentForResult(FragmentActivity mContext, Class<? extends Fragment> fragment, Bundle bundle, int requestCode) {
        // Same routing as launchFragment but with no flags and a request code chosen by the
        // caller.
        if (mContext != null) {
            Intent intent = new Intent(mContext, MoreActivity.class);
            if(SP2Util.getBoolean("web_ad_use_alone_process")&&fragment.getSimpleName().equals("WebAdFragment")){
                if (fragment.getSimpleName().equals("WebAdFragment")){
                    fragment = WebAdFragment.class;
                }
                intent = new Intent(mContext, MoreAdActivity.class);
            }
            intent.putExtra(EXTRA_CLASS, fragment.getName());
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            Logger.d("web_ad_use_alone_process start time %s",System.currentTimeMillis());
            mContext.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 启动页面：给webview并传递数据的增加了一个title参数
     *
     */
    public static void startWebViewWithTitle(Context context, String title, String url) {
        // -1 means no extra Intent flags.
        startWebViewWithTitleForResult(context, title, url, -1);
    }

    /**
     * 启动页面：给webview并传递数据的增加了一个title参数，可指定Intent flags
     *
     */
    public static void startWebViewWithTitleForResult(Context context, String title, String url, int flags) {
        // Title and url go under Constans keys; flags above 0 are added to the intent.
        Bundle params = new Bundle();
        params.putString(Constans.WEBVIEW_TITLE, title);
        params.putString(Constans.WEBVIEW_URL, url);
        launchFragment(context, WebViewFragment.class, params, flags);
    }
}
