/*
 * Image helpers for an Android app: reading EXIF rotation, JPEG encoding, resizing and masking
 * bitmaps to rounded shapes, composing several bitmaps onto one canvas, saving to storage and
 * registering with the media store, downloading remote images, and opening a full-screen image
 * browser. scaleBitmap is the shared primitive; rounding, half-merging, placement and collages all
 * resize through it first. Local saves run through saveBitmap, which saveBitmapWithAutoName and
 * the browser's download button both call. downloadImage writes through FileDownloader and, once a
 * download completes, passes the file to insertImageToGallery. All members are static; the only
 * mutable shared state is the public MAX_SIZE_KB field, which no method in this class reads.
 */
package com.galmetra.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.listeners.OnClickListener;
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener;
import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;
import com.galmetra.App;
import com.galmetra.control.Logcat;
import com.galmetra.control.rxpermissions2.RxPermissions;
import com.galmetra.preference.AppFileManager;
import com.galmetra.warmtown.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片相关工具：缩放、圆角、拼接、保存、下载与浏览
 */
public final class ImageUtils {

    /**
     * 图片的最大尺寸，单位： KB
     */
    public static float MAX_SIZE_KB = 200;

    /**
     * Anchor positions that placeBitmapAt switches on to choose where a bitmap lands;
     * composeCollage uses left, rightTop and rightBottom.
     */
    enum Direction {
        center,
        left,
        top,
        right,
        bottom,
        leftTop,
        leftBottom,
        rightTop,
        rightBottom
    }

    /**
     * 系统相机返回的图片会带有方向信息。获取到方向信息，适当调整角度，得到正确显示的图片
     *
     * @param imagePath 图片的路径
     * @return 图像的旋转角度
     */
    public static int readExifRotation(String imagePath) {
        // Stays 0 when ExifInterface throws, so an unreadable or missing file reports no rotation.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // A missing orientation tag defaults to ORIENTATION_NORMAL, which reaches the default
            // branch and yields 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to degrees; mirrored or transposed orientations
            // fall to the default branch and report 0, so flips are not reported.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Measures the encoded size at JPEG quality 100 in memory, not the pixel buffer; the division
     * is int arithmetic before widening, so 2047 bytes gives 1.0 KB.
     */
    public static float getBitmapSizeKb(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray().length / 1024;
    }

    /**
     * Null in gives null out rather than an empty array; otherwise quality-100 JPEG bytes, which
     * carry no alpha channel.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            bytes = stream.toByteArray();
        }
        return bytes;
    }

    /**
     * drawRoundRect clamps radii to half the rectangle, so Integer.MAX_VALUE turns the mask into
     * an oval, here a circle because toRoundedBitmap resizes to 150x150 first.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        return toRoundedBitmap(bitmap, Integer.MAX_VALUE);
    }

    public static Bitmap toRoundedBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap != null) {
            // Every input is stretched to 150x150 without keeping aspect ratio, so the output size
            // is fixed and roundPx is measured in those pixels.
            bitmap = scaleBitmap(bitmap, 150, 150);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears to fully transparent so everything outside the rounded rectangle stays
        // transparent in the ARGB_8888 output.
        canvas.drawARGB(0, 0, 0, 0);
        // The mask color only needs to be opaque; it never shows, because SRC_IN replaces it with
        // the source pixels.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // must be drawn after the rounded mask; swapping the two draws would lose the clipping.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * drawable 转换成bitmap
     *
     * @param drawable 要转换的drawable
     * @return drawable转换成的bitmap
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {

        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes of 0 or
        // less, so those get a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);   // 取drawable的长宽
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        // Opaque drawables get RGB_565, half the memory per pixel; translucent or unknown opacity
        // keeps alpha with ARGB_8888.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;   // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap

        Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布
        // A drawable paints into its bounds, so they must be set before draw; this replaces any
        // bounds the caller had set on the drawable.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把drawable内容画到画布中

        return bitmap;
    }

    /**
     * Scale factors are independent per axis, so aspect ratio is not kept: 300x100 to 150x150
     * gives 0.5 horizontally and 1.5 vertically. Passing true to createBitmap filters the
     * resampled pixels.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width * 1.0f;
        float scaleHeight = ((float) newHeight) / height * 1.0f;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * 判断SDCard是否可用
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only is treated as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void saveBitmapToFile(Bitmap bitmap, File file, String handResultTip) {
        if (isExternalStorageMounted()) {
            // Any existing file is removed first so createNewFile starts from an empty file.
            if (file.exists()) {
                //clean previous pic
                file.delete();
            }
            boolean saveFailed = false;
            FileOutputStream fos = null;
            try {
                file.createNewFile();
                fos = new FileOutputStream(file);
            } catch (Exception ignore) {
                // If creating or opening the file fails, the flag skips compression and sends
                // control to the cleanup in finally.
                saveFailed = true;
            }
            try {
                // With a null bitmap and no earlier failure, the empty file created above is kept
                // and no toast is shown.
                if (bitmap != null && !saveFailed) {
                    // Only exceptions mark failure; the tip and file opening follow whatever
                    // compress returned.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                    }
                    if (!TextUtils.isEmpty(handResultTip)) {
                        ToastUtils.postToast(handResultTip);
                        ShareUtils.openFile(App.getAppContext(), file);
                    }
                }
            } catch (Exception e) {
                saveFailed = true;
            } finally {
                // Cleanup deletes the partly written file and shows the failure toast before the
                // stream is closed.
                if (saveFailed) {
                    file.delete();
                    ToastUtils.showStringRes(R.string.download_image_faield);
                }
                IOUtils.closeQuietly(fos);
            }
        } else {
            // Nothing is written when external storage is not mounted.
            ToastUtils.showStringRes(R.string.sdcard_not_available);
        }
    }

    /**
     * Writes the bitmap as quality-100 JPEG into AppFileManager.IMAGE_DIR under fileName,
     * overwriting, then registers it with the gallery. The second try block runs whether or not
     * the write succeeded; the return is null only if insertImage throws, because filePath is
     * assigned after it.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName,
                                    boolean openAfterSave) {
        File appDir = AppFileManager.IMAGE_DIR;
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(appDir, fileName);
        // Captured before opening the stream, because FileOutputStream creates the file; checking
        // later would always be true and skip gallery insertion.
        boolean fileExists = file.exists();
        boolean saveFailed = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // The toast and openFile run inside the try, so an exception from opening the file
            // also counts as a failed save and deletes the file.
            if (openAfterSave) {
                ToastUtils.postToast(App.getStringFormatted(R.string.download_image_suc));
                ShareUtils.openFile(App.getAppContext(), file);
            }
        } catch (Exception e) {
            saveFailed = true;
        } finally {
            if (saveFailed) {
                file.delete();
                ToastUtils.showStringRes(R.string.download_image_faield);
            }
            IOUtils.closeQuietly(fos);
        }
        String filePath = null;
        try {
            // 其次把文件插入到系统图库
            if (!fileExists) {
                CapturePhotoUtils.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            }
            // 最后通知图库更新
            filePath = file.getAbsolutePath();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    FileUtils.getFileUri(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public static void refreshGallery(Context context) {
        // From API 19 the whole external storage root is scanned with no completion callback;
        // older versions broadcast ACTION_MEDIA_MOUNTED for that root instead.
        if (Build.VERSION.SDK_INT >= 19) {
            // 4.4 and later
            MediaScannerConnection.scanFile(context, new String[]{
                    Environment.getExternalStorageDirectory().toString()}, null, null);
        } else {
            // 4.4以前版本，使用广播的方式
            final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            context.sendBroadcast(intent);
        }
    }

    public static String saveBitmapWithAutoName(Context context, Bitmap bitmap,
                                                boolean openAfterSave) {
        // The same Bitmap object yields the same name within a run, so saving it twice overwrites
        // the earlier file and, through fileExists, skips a second gallery insert.
        String fileName = bitmap.hashCode() + ".jpg";
        return saveBitmap(context, bitmap, fileName, openAfterSave);
    }

    /**
     * Stretches both inputs to the full merge size, then joins the left half of the first with the
     * right half of the second under a white divider. Example at 400x300: halfWidth is 200,
     * columns 0–199 come from the left image, 200–399 from the right, and the divider covers x
     * 198–202. A null leftBitmap returns null.
     */
    public static Bitmap mergeHalves(int murgeWidth, int murgeHeight,
                                     Bitmap leftBitmap, Bitmap rightBitmap) {
        if (leftBitmap == null) {
            return null;
        }
        leftBitmap = scaleBitmap(leftBitmap, murgeWidth, murgeHeight);
        rightBitmap = scaleBitmap(rightBitmap, murgeWidth, murgeHeight);
        Bitmap bmp = Bitmap.createBitmap(murgeWidth, murgeHeight, Bitmap.Config.ARGB_8888);
        int halfWidth = murgeWidth >> 1;
        Bitmap left = Bitmap.createBitmap(leftBitmap, 0, 0, halfWidth, murgeHeight);
        // Crops from the scaled bitmap's own width, which scaleBitmap has made the merge width,
        // and draws it at halfWidth so the halves meet at the seam.
        Bitmap right = Bitmap.createBitmap(rightBitmap, rightBitmap.getWidth() >> 1, 0,
                rightBitmap.getWidth() >> 1, rightBitmap.getHeight());
        Canvas cv = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        cv.drawBitmap(left, 0, 0, null);
        cv.drawBitmap(right, halfWidth, 0, null);
        // Drawn last so the 4-pixel white bar sits on top of the seam.
        cv.drawRect(new Rect(halfWidth - 2, 0, halfWidth + 2, murgeHeight), paint);
        cv.save();
        cv.restore();
        return bmp;
    }

    public static Bitmap placeBitmapAt(Bitmap bitmap, Direction direction,
                                       int murgeWidth, int murgeHeight, int itemWidth, int itemHeight) {
        // Draws one bitmap onto a transparent murgeWidth x murgeHeight canvas at the spot chosen
        // by direction. Offsets come from itemWidth and itemHeight, while the bitmap drawn is
        // always 100x100.
        Bitmap bmp = Bitmap.createBitmap(murgeWidth, murgeHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        Paint paint = new Paint();
        Bitmap placed = scaleBitmap(bitmap, 100, 100);
        switch (direction) {
            case bottom:
                // A right shift by one halves the free space to center on that axis: bottom at
                // 400x300 with an 80x80 item gives x 160, y 220.
                cv.drawBitmap(placed, (murgeWidth - itemWidth) >> 1, murgeHeight - itemHeight, paint);
                break;
            case left:
                cv.drawBitmap(placed, 0, (murgeHeight - itemHeight) >> 1, paint);
                break;
            case right:
                cv.drawBitmap(placed, murgeWidth - itemWidth, (murgeHeight - itemHeight) >> 1, paint);
                break;
            case top:
                cv.drawBitmap(placed, (murgeWidth - itemWidth) >> 1, 0, paint);
                break;
            case leftTop:
                cv.drawBitmap(placed, 0, 0, paint);
                break;
            case rightTop:
                cv.drawBitmap(placed, murgeWidth - itemWidth, 0, paint);
                break;
            case leftBottom:
                cv.drawBitmap(placed, 0, murgeHeight - itemHeight, paint);
                break;
            case rightBottom:
                cv.drawBitmap(placed, murgeWidth - itemWidth, murgeHeight - itemHeight, paint);
                break;
            case center:
                // Centered on both axes: 400x300 with 80x80 gives x 160, y 110.
                cv.drawBitmap(placed, (murgeWidth - itemWidth) >> 1, (murgeHeight - itemHeight) >> 1, paint);
                break;
            default:
                break;
        }
        return bmp;
    }

    /**
     * Builds a three-panel collage: the first image fills the left half, the second the top-right
     * quarter, the third the bottom-right quarter. It reads indexes 0 to 2 after checking only for
     * a non-empty array, so callers must pass at least three bitmaps, and the array is overwritten
     * with intermediates, so a caller-supplied array no longer holds its originals.
     */
    public static Bitmap composeCollage(int murgeWidth, int murgeHeight, Bitmap... bitmaps) {
        if (bitmaps == null || bitmaps.length == 0) {
            return null;
        }
        bitmaps[0] = scaleBitmap(bitmaps[0], murgeWidth, murgeHeight);
        bitmaps[1] = scaleBitmap(bitmaps[1], murgeWidth, murgeHeight);
        bitmaps[2] = scaleBitmap(bitmaps[2], murgeWidth, murgeHeight);
        // Each image is placed on its own full-size transparent canvas at its anchor: a 125 box
        // centered vertically on the left, 80 boxes in the right corners.
        bitmaps[0] = placeBitmapAt(bitmaps[0], Direction.left, murgeWidth, murgeHeight, 125, 125);
        bitmaps[1] = placeBitmapAt(bitmaps[1], Direction.rightTop, murgeWidth, murgeHeight, 80, 80);
        bitmaps[2] = placeBitmapAt(bitmaps[2], Direction.rightBottom, murgeWidth, murgeHeight, 80, 80);

        Bitmap bmp = Bitmap.createBitmap(murgeWidth, murgeHeight, Bitmap.Config.ARGB_8888);
        int halfSize = murgeWidth >> 1;
        // Each canvas is cut to the half or quarter holding its anchor; at 400x300, index 0 keeps
        // x 0–199, index 1 x 200–399 and y 0–149, index 2 x 200–399 and y 150–299.
        bitmaps[0] = Bitmap.createBitmap(bitmaps[0], 0, 0, halfSize, murgeHeight);
        bitmaps[1] = Bitmap.createBitmap(bitmaps[1], halfSize, 0, halfSize, murgeHeight >> 1);
        bitmaps[2] = Bitmap.createBitmap(bitmaps[2], halfSize, murgeHeight >> 1, halfSize, murgeHeight >> 1);
        Canvas cv = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Each panel is drawn back at the offset it was cut from, so every image keeps its
        // position on the final canvas.
        cv.drawBitmap(bitmaps[0], 0, 0, null);
        cv.drawBitmap(bitmaps[1], halfSize, 0, null);
        cv.drawBitmap(bitmaps[2], halfSize, murgeHeight >> 1, null);
        // Vertical 4-pixel white divider centered between the left and right panels.
        cv.drawRect(new Rect(halfSize - 2, 0, halfSize + 2, murgeHeight), paint);
        cv.drawRect(new Rect(halfSize - 2, (murgeHeight >> 1) + 2, murgeWidth, (murgeHeight >> 1) - 2), paint);
        cv.save();
        cv.restore();
        return bmp;
    }

    /**
     * 用所选的颜色对 view 的背景进行上色
     *
     * @param view          要进行改色的view
     * @param colorSelected 所选的颜色
     */
    public static void tintBackground(View view, int colorSelected) {
        // A view without a background is left untouched.
        if (view == null || view.getBackground() == null) {
            return;
        }
        // MULTIPLY multiplies each color channel, so white parts of the background take the
        // selected color and black parts stay black.
        view.getBackground().setColorFilter(colorSelected, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Retry count passed to FileDownloader for each image download.
     */
    private static final int AUTO_RETRY_TIMES = 2;

    public static final int BUFFER_SIZE = 4 * 1024;


    /**
     * Downloads picUrl into a folder named after the app at the external storage root, with a
     * millisecond timestamp as the file name; a toast marks the start, completion passes the file
     * to insertImageToGallery, and an error shows a failure toast.
     */
    public static void downloadImage(final String picUrl, final boolean openAfterSaved) {
        Uri uri = Uri.parse(picUrl);
        // Rebuilds the URL without query and fragment for the extension test, so a path ending in
        // ".png" still matches when followed by "?x=1".
        String picUrlTrim = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();

        final String finalPicUrl;
        String extension;
        // The test is case-sensitive; ".GIF", ".webp" or no extension all fall through to ".jpg".
        // Only GIFs download from the stripped URL; PNG and others keep the full URL with its
        // query.
        boolean isGifPic = picUrlTrim.endsWith(".gif");
        boolean isPngPic = picUrlTrim.endsWith(".png");
        if (isGifPic) {
            extension = ".gif";
            finalPicUrl = picUrlTrim;
        } else if (isPngPic) {
            finalPicUrl = picUrl;
            extension = ".png";
        } else {
            finalPicUrl = picUrl;
            extension = ".jpg";
        }

        File appDir = new File(Environment.getExternalStorageDirectory(),
                App.getStringFormatted(R.string.app_name) + File.separator);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        // Two downloads started in the same millisecond with the same extension would target the
        // same file.
        final File targetFile = new File(appDir, System.currentTimeMillis() + extension);

        FileDownloader.getImpl().create(finalPicUrl)
                .setPath(targetFile.getAbsolutePath())
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setAutoRetryTimes(AUTO_RETRY_TIMES)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        ToastUtils.postToast("开始下载");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // The file reaches the gallery only after a completed download, so a
                        // partly written file is never inserted.
                        insertImageToGallery(App.getAppContext(), targetFile, openAfterSaved);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        ToastUtils.showStringRes(R.string.save_pic_failed);
                    }
                }).start();
    }

    public static void showImageBrowser(Fragment fragment, View imageView, ArrayList<String> imageLst,
                                        int startIndex) {
        // Requires the fragment to be attached to a FragmentActivity; the context is cast
        // directly.
        showImageBrowser((FragmentActivity) fragment.getContext(), imageView, imageLst, startIndex);
    }

    /**
     * Inflates an overlay with close and download buttons, top and bottom bars and a page counter,
     * then configures MNImageBrowser with a Glide loader and opens it from imageView at
     * startIndex.
     */
    public static void showImageBrowser(FragmentActivity activity,
                                        View imageView, ArrayList<String> imageLst,
                                        final int startIndex) {

        // Nothing is shown for a destroyed activity.
        if (activity.isDestroyed()) {
            return;
        }


        // Inflated without a parent, so the root's layout attributes from XML do not apply until
        // the browser attaches the view.
        View customView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_show_web_image_custom_view, null);
        final ImageView ivClose = customView.findViewById(R.id.iv_close);
        ImageView ivDownload = customView.findViewById(R.id.iv_download);
        View topBar = customView.findViewById(R.id.top_bar);
        View bottomBar = customView.findViewById(R.id.bottom_bar);
        final TextView indicator = customView.findViewById(R.id.tv_number_indicator);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MNImageBrowser.finishImageBrowser();
            }
        });

        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is requested on every tap; saving reads the browser's current image,
                // not the one at startIndex.
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                FragmentActivity fragmentActivity = MNImageBrowser.getCurrentActivity();
                                ImageView imageView = MNImageBrowser.getCurrentImageView();
                                if (imageView == null || fragmentActivity == null) {
                                    return;
                                }
                                // The drawing cache is a snapshot of the view as displayed, at the
                                // view's size rather than the source image's.
                                imageView.buildDrawingCache(true);
                                imageView.buildDrawingCache();
                                Drawable drawable = imageView.getDrawable();
                                Bitmap bitmap = imageView.getDrawingCache();
                                if (bitmap != null) {
                                    // Both branches go through saveBitmap, which encodes JPEG;
                                    // only the file extension in the name differs.
                                    if (drawable instanceof GifDrawable) {
                                        saveBitmap(App.getAppContext(), bitmap, bitmap.hashCode() + ".gif", true);
                                    } else {
                                        saveBitmap(App.getAppContext(), bitmap, bitmap.hashCode() + ".png", true);
                                    }
                                } else {
                                    ToastUtils.postToast("加载失败");
                                }
                            } else {
                                ToastUtils.postToast("请打开手机管家，授予App读写手机存储权限");
                            }
                        }, throwable -> {
                            Logcat.error(throwable, "showWebImage iv_download");
                        });
            }
        });

        // The counter is 1-based: startIndex 0 with five images shows "1/5".
        indicator.setText(startIndex + 1 + "/" + imageLst.size());

        MNImageBrowser.with(activity)
                //切换效果与指示器样式
                .setTransformType(ImageBrowserConfig.TransformType.Transform_Default)
                .setIndicatorType(ImageBrowserConfig.IndicatorType.Indicator_Number)
                .setIndicatorHide(false)
                //自定义 上下文视图
                .setCustomShadeView(customView)
                //自定义加载视图
                .setCustomProgressViewLayoutID(R.layout.layout_custom_progress_view)
                //起始位置
                .setCurrentPosition(startIndex)
                //图片加载引擎
                .setImageEngine(new ImageEngine() {
                    @Override
                    public void loadImage(Context context, String url, ImageView imageView, View progressView) {
                        // Glide shows a placeholder while loading and fits the image inside the
                        // view.
                        RequestOptions options =
                                new RequestOptions()
                                        .placeholder(R.drawable.img_default)
                                        .fitCenter();
                        Glide.with(context)
                                .load(url)
                                .apply(options)
                                .listener(new RequestListener<Drawable>() {
                                    // The progress view is hidden on failure as well as success;
                                    // returning false lets Glide go on to update the target
                                    // itself.
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model,
                                                                Target<Drawable> target, boolean isFirstResource) {
                                        progressView.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model,
                                                                   Target<Drawable> target, DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        progressView.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(imageView);
                    }
                })
                //设置图片url路径
                .setImageList(imageLst)
                //屏幕方向
                .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.Screenorientation_Default)
                //点击监听
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(FragmentActivity activity, ImageView view,
                                         int position, String photoUrl) {
                        // A tap toggles both bars together, using the top bar's visibility as the
                        // state.
                        if (topBar.getVisibility() == View.GONE) {
                            topBar.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.VISIBLE);
                        } else {
                            topBar.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        }
                    }
                })
                //长按监听
                .setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public void onLongClick(FragmentActivity activity, ImageView view,
                                         int position, String photoUrl) {
                    }
                })
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Refreshes the 1-based counter against the browser's current image list
                        // size.
                        if (null != indicator) {
                            indicator.setText(position + 1 + "/" +
                                    MNImageBrowser.getImageList().size());
                        }
                    }
                })
                //启动开始
                .show(imageView);
    }

    /**
     * Registers a downloaded file: checks storage, then existence, then shows the success toast
     * and opens the file, and only then adds it to the media store and requests a scan.
     */
    private static void insertImageToGallery(Context context, File imageFile, boolean openAfterSaved) {
        if (!isExternalStorageMounted()) {
            ToastUtils.showStringRes(R.string.sdcard_not_available);
            return;
        }
        if (imageFile == null || !imageFile.exists()) {
            // A missing file shows a failure toast only when openAfterSaved is set; otherwise it
            // returns silently.
            if (openAfterSaved) {
                ToastUtils.showStringRes(R.string.download_image_faield);
            }
            return;
        }
        if (openAfterSaved) {
            ToastUtils.postToast(App.getStringFormatted(R.string.download_image_suc));
            ShareUtils.openFile(App.getAppContext(), imageFile);
        }
        try {
            // Failures of the media-store insert or the scan broadcast are only printed; the
            // success toast has already been shown.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    imageFile.getAbsolutePath(), imageFile.getName(), null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(imageFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
