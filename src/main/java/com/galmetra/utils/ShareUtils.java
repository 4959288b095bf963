/*
 * Builds Android share and view intents, most aimed at fixed activity classes inside the app named
 * by WECHAT_PACKAGE, plus a text or image share to two hard-coded messaging packages. For image
 * shares, a list of URLs passes through an Rx pipeline: empty strings are dropped, each URL is
 * turned into a file by FileUtils.loadImageFile, each file into a file Uri, and the Uris are
 * collected into one list that goes to shareToTimeLineUI or shareImgUI. The static flag
 * wechatNewVersion is computed once and shared: it decides whether a hint dialog comes first and
 * whether the share text is also copied to the clipboard. Smaller helpers decode a cached bitmap,
 * turn a bitmap into PNG bytes, open an image file in a viewer, and launch the app.
 */
package com.galmetra.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.galmetra.App;
import com.galmetra.control.Logcat;
import com.galmetra.network.NetWorkConfig;
import com.galmetra.network.RxSchedulers;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.share.ShareInfo;
import com.galmetra.ui.dialog.CustomDialog;
import com.galmetra.warmtown.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 分享
 */

public class ShareUtils {

    /**
     * 微信包名
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * Evaluated once when the class loads. The version name has its dots removed and the rest is
     * parsed as an integer, so "7.0.3" becomes 703, which is above 666 and gives true.
     */
    public static boolean wechatNewVersion = BaseDataParse.parseInt(PackageUtils.getVersionName(WECHAT_PACKAGE).replace(".", "")) > 666;

    /**
     * Reads only the file that NetWorkConfig already caches for this url and never downloads
     * anything. A missing cache file gives null, and so does a file that BitmapFactory cannot
     * decode.
     */
    public static Bitmap loadBitmap(String url) {
        File file = NetWorkConfig.getCacheFile(url);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel and drops alpha, which halves memory against
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            return BitmapFactory.decodeFile(file.toString(), options);
        }
        return null;
    }

    /**
     * 将Bitmap压缩为PNG字节数组
     *
     * @param recycle 压缩后是否回收bitmap
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled only
        // after compress has written every byte, and callers must not use it again when recycle is
        // true.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            // The bytes were already copied out by toByteArray, so closing the stream cannot
            // affect the result.
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static void openFile(Context context, File file) {

        // A null context, a null file or a file that does not exist makes this a silent no-op.
        if (context == null
                || file == null
                || !file.exists()) {
            return;
        }

        context.getResources();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(App.getAppContext(), "com.galmetra.warmtown.fileprovider", file);
        } else {
            data = Uri.fromFile(file);
        }
        // The grant flags let the receiving viewer read the content Uri. NEW_TASK is required when
        // context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The MIME type is always image/png, whatever the file really holds.
        intent.setDataAndType(data, "image/png");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logcat.error(e, "");
        }
    }

    private static final int MAGIC_NUMBER = 789;

    /**
     * Shares at once when wechatNewVersion is false or preference 180 is true. Otherwise the hint
     * dialog is shown, and the share runs only from the dialog's callback. Passing null urls makes
     * the share use info's own images.
     */
    public static void shareWithConfirm(final Context context, final ShareInfo info, final boolean useLocalFilePath) {
        if (!wechatNewVersion
                || PreferencesUtils.getBoolean(180, false)) {
            shareMultiImageToTimeline(context, info, null, useLocalFilePath);
            return;
        }
        // 新版微信先弹出对话框，回调后再分享
        CustomDialog.create(context)
                .showWechatShareHint((dialogFragment, view) -> shareMultiImageToTimeline(context, info, null, useLocalFilePath));
    }

    /**
     * @param urls 多图分享
     */
    public static void shareMultiImageToTimeline(Context context, ShareInfo shareInfo, List<String> urls, boolean enableLocalCache) {
        List<String> urllist = new ArrayList<>();
        // Explicit urls win. Otherwise thumbs is used, and the single thumb is used only if thumbs
        // is null or empty. Example: with urls null, thumbs ["a","b"] and thumb "c", only a and b
        // are shared.
        if (urls == null || urls.size() <= 0) {//没有传入图片时，使用分享信息中的图片
            if (shareInfo.thumbs != null && shareInfo.thumbs.size() > 0) {
                // This is shareInfo's own list, not a copy.
                urllist = shareInfo.thumbs;
            } else if (!TextUtils.isEmpty(shareInfo.thumb)) {
                urllist.add(0, shareInfo.thumb);
            }
        } else {
            urllist = urls;
        }
        // flatMap subscribes to every load, so the Uris can come out in the order the loads finish
        // rather than the order of urllist.
        Observable<Uri> imageUris = Observable.fromIterable(urllist)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .flatMap(new Function<String, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(String url) throws Exception {
                        return FileUtils.loadImageFile(url, enableLocalCache, R.string.load_img);
                    }
                })
                .map(new Function<File, Uri>() {
                    @Override
                    public Uri apply(File file) {
                        return Uri.fromFile(file);
                    }
                });
        // The text is the title, or the default string when the title is empty, then a newline,
        // then share_friend_url, or url when share_friend_url is empty.
        StringBuilder shareStr = new StringBuilder();
        shareStr.append((TextUtils.isEmpty(shareInfo.title) ? App.getStringFormatted(R.string.wx_share_des) : shareInfo.title))
                .append("\n")
                .append((TextUtils.isEmpty(shareInfo.share_friend_url) ? shareInfo.url : shareInfo.share_friend_url));
        // toList emits only after every load completes. A single failed load sends the whole share
        // to the error consumer, which only logs, so nothing is shared.
        imageUris.compose(RxSchedulers.mainThreadTransformer())
                .toList()
                .subscribe(new Consumer<List<Uri>>() {
                    @Override
                    public void accept(List<Uri> uris) throws Exception {
                        shareToTimeLineUI(context, shareStr.toString(), (ArrayList<Uri>) uris);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logcat.error(throwable, "shareMulitImageToTimeline");
                    }
                });
    }

    /**
     * Sends a text-only ACTION_SEND straight to one activity class, bypassing the system chooser.
     * If that activity is missing, the error is only logged.
     */
    public static void shareTextToWeChat(Context context, ShareInfo shareInfo) {
        Intent targetedShareIntent = new Intent();
        targetedShareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        targetedShareIntent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));

        targetedShareIntent.setAction(Intent.ACTION_SEND);
        targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        targetedShareIntent.setType("text/*");
        // Because of the "\n" in the middle, shareInfoStr always has at least one character.
        String shareInfoStr = (TextUtils.isEmpty(shareInfo.title) ? App.getStringFormatted(R.string.wx_share_des) : shareInfo.title) + "\n" + (TextUtils.isEmpty(shareInfo.url) ? "" : shareInfo.url);
        if (!TextUtils.isEmpty(shareInfoStr)) {
            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareInfoStr);
        }
        try {
            context.startActivity(targetedShareIntent);
        } catch (ActivityNotFoundException e) {
            Logcat.error(e, "");
        }
    }

    /**
     * Passing null urls makes shareImgUIImages share shareInfo's thumbs followed by its thumb.
     */
    public static void shareImgToWeChat(Context context, ShareInfo shareInfo) {
        shareImgUIImages(context, shareInfo, null);
    }

    public static void shareImgUIImages(Context context, ShareInfo shareInfo, List<String> urls) {
        List<String> urllist = new ArrayList<>();
        // Unlike the timeline share, thumb is added after thumbs rather than as a fallback. The
        // thumbs are copied, so shareInfo's own list is left as it was.
        if (urls == null || urls.size() <= 0) {//没有传入图片时，使用分享信息中的图片
            if (shareInfo.thumbs != null && shareInfo.thumbs.size() > 0) {
                urllist.addAll(shareInfo.thumbs);
            }
            if (!TextUtils.isEmpty(shareInfo.thumb)) {
                // Example: thumbs ["a","b"] and thumb "c" give ["a","b","c"].
                urllist.add(shareInfo.thumb);
            }
        } else {
            urllist = urls;
        }

        Observable<Uri> imageUris = Observable.fromIterable(urllist)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .flatMap(new Function<String, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(String s) throws Exception {
                        // The local-cache flag is always false here, while the timeline share
                        // takes it from its caller.
                        return FileUtils.loadImageFile(s, false, R.string.load_img);
                    }
                })
                .map(new Function<File, Uri>() {
                    @Override
                    public Uri apply(File file) {
                        return Uri.fromFile(file);
                    }
                });
        // Unlike the timeline path, this pipeline has no RxSchedulers transformer, so shareImgUI
        // runs on whatever thread the last load completes on.
        imageUris.toList().subscribe(new Consumer<List<Uri>>() {
            @Override
            public void accept(List<Uri> uris) throws Exception {
                shareImgUI(context, (ArrayList<Uri>) uris);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logcat.error(throwable, "shareImgUIImg");
            }
        });
    }

    /**
     * 分享到朋友圈
     */
    public static void shareToTimeLineUI(Context context, String stringExtra, ArrayList<Uri> uris) {
        Intent comeIntent = new Intent();
        comeIntent.addCategory("android.intent.category.DEFAULT");
        comeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        comeIntent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        comeIntent.setType("image/*");
        // The text travels in the Kdescription extra. When wechatNewVersion is true, it is also
        // copied to the clipboard, with true passed as the toast option.
        if (!TextUtils.isEmpty(stringExtra)) {
            if (wechatNewVersion) {
                ClipboardUtil.copyTextOptionalToast(stringExtra, true);
            }
            comeIntent.putExtra("Kdescription", stringExtra);
        }
        // One Uri uses ACTION_SEND with a single stream. Two or more use SEND_MULTIPLE with the
        // whole ArrayList. None uses ACTION_SEND with Ksnsupload_empty_img set to true, so a post
        // screen still opens without images.
        if (uris != null && uris.size() != 0) {
            if (uris.size() == 1) {
                comeIntent.setAction(Intent.ACTION_SEND);
                comeIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                comeIntent.setAction("android.intent.action.SEND_MULTIPLE");
                comeIntent.putExtra(Intent.EXTRA_STREAM, uris);
                Logcat.tag("shareToTimeLineUI").log("shareToTimeLineUI urls %s", uris.toString());
            }
        } else {
            comeIntent.setAction(Intent.ACTION_SEND);
            comeIntent.putExtra("Ksnsupload_empty_img", true);
        }
        try {
            context.startActivity(comeIntent);
        } catch (ActivityNotFoundException e) {
            Logcat.error(e, "");
        }
    }

    /**
     * Unlike shareToTimeLineUI, a null or empty list starts no activity and only logs a message.
     */
    public static void shareImgUI(final Context context, ArrayList<Uri> uris) {
        final Intent targetedShareIntent = new Intent();
        targetedShareIntent.addCategory("android.intent.category.DEFAULT");
        targetedShareIntent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
        targetedShareIntent.setType("image/*");
        targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (uris != null && uris.size() != 0) {
            if (uris.size() == 1) {
                targetedShareIntent.setAction(Intent.ACTION_SEND);
                targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                targetedShareIntent.setAction("android.intent.action.SEND_MULTIPLE");
                targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uris);
            }
            try {
                context.startActivity(targetedShareIntent);
            } catch (ActivityNotFoundException e) {
                Logcat.error(e, "");
            }
        } else {
            Logcat.print("分享图片不能为 空");
        }
    }

    /**
     * 分享到QQ，带文件的分享
     */
    public static void shareWithFilePath(final Context context, final ShareInfo shareInfo, String path) {
        // An empty path shares text at once. A failed image load also falls back to a text-only
        // share, so the share still happens, just without the picture.
        if (!TextUtils.isEmpty(path)) {
            FileUtils.loadImageFile(path, true, R.string.load_img).compose(RxSchedulers.mainThreadTransformer())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            shareToQQ(context, shareInfo, file);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            shareToQQ(context, shareInfo, null);
                        }
                    });
        } else {
            shareToQQ(context, shareInfo, null);
        }
    }

    /**
     * 分享纯文字到QQ好友
     */
    public static void shareTextToQQ(final Context context, final ShareInfo shareInfo) {
        shareToQQ(context, shareInfo, null);
    }

    private static void shareToQQ(Context context, final ShareInfo shareInfo, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND);
        // Each part becomes blank when empty, but both newlines are always kept. Example: title
        // "T", empty description and url "u" give "T\n\nu".
        String content = (TextUtils.isEmpty(shareInfo.title) ? "" : shareInfo.title) + "\n"
                + (TextUtils.isEmpty(shareInfo.description) ? "" : shareInfo.description) + "\n"
                + (TextUtils.isEmpty(shareInfo.url) ? "" : shareInfo.url);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (file != null && file.exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setType("text/plain");
        }
        // The first package is tried before the second, and both use the same JumpActivity class
        // name. When neither is installed, only a toast is shown.
        if (PackageUtils.isAppInstalled("com.tencent.mobileqq")) {
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            context.startActivity(intent);
        } else if (PackageUtils.isAppInstalled("com.tencent.tim")) {
            intent.setClassName("com.tencent.tim", "com.tencent.mobileqq.activity.JumpActivity");
            context.startActivity(intent);
        } else {
            ToastUtils.postToast("请安装QQ或Tim");
        }
    }

    /**
     * 扫一扫
     */
    public static void openWeChatLauncher(Context ctx) {
        Intent intent = new Intent();
        // Targets the launcher activity directly with the shortcut extra set. Any exception,
        // including a missing app, is printed and swallowed.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI"));
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchWeChat(Context ctx) {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        // 未安装微信时没有启动Intent
        if (intent == null) {
            return;
        }
        // The same shortcut extra as in openWeChatLauncher is added. setFlags replaces whatever
        // flags the package manager put on the launch intent with NEW_TASK alone.
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
