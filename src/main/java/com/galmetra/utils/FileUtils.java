/*
 * Utility methods for files on local storage: null-safe existence checks, directory and empty-file
 * creation, size totals and human-readable size text, whole-file text reads, appends and copies,
 * and recursive deletion. getSize and clearCache build on the shared traversal and deletion
 * helpers lower down. loadImageFile is an RxJava pipeline that serves an image from a PNG cache in
 * AppFileManager.IMAGE_DIR. On a cache miss it downloads the bitmap with Glide, writes it to that
 * cache file and then emits the file.
 */
package com.galmetra.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.galmetra.App;
import com.galmetra.control.Logcat;
import com.galmetra.network.RxSchedulers;
import com.galmetra.preference.AppFileManager;
import com.galmetra.warmtown.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * A null file counts as absent; isDirectory and isFile below follow the same null rule.
     */
    public static boolean exists(File file) {
        if (file == null)
            return false;

        return file.exists();
    }

    public static boolean isDirectory(File file) {
        if (file == null)
            return false;

        return file.isDirectory();
    }

    public static boolean isFile(File file) {
        if (file == null)
            return false;

        return file.isFile();
    }

    /**
     * 创建目录
     */
    public static boolean makeDirs(File directory) {
        if (directory == null)
            return false;

        // 已存在，不创建
        if (FileUtils.exists(directory) && FileUtils.isDirectory(directory)) {
            // An existing directory counts as success without touching the file system.
            return true;
        }

        // mkdirs also creates any missing parents, and returns false when the path already exists
        // as a regular file or creation fails.
        return directory.mkdirs();
    }

    /**
     * 获取路径
     */
    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(App.getAppContext(), "com.galmetra.warmtown.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 创建一个空白文件
     */
    public static boolean createFile(File file) {
        if (file == null)
            return false;

        // 已存在，不创建
        if (FileUtils.exists(file) && FileUtils.isFile(file)) {
            return true;
        }

        // Parents are created first; a bare name with no parent gives a null getParentFile, which
        // makeDirs rejects, so createFile returns false.
        boolean result = makeDirs(file.getParentFile());
        if (!result) {
            return false;
        }

        try {
            // At this point any existing entry at the path is not a regular file, for example a
            // directory, so createNewFile returns false for it.
            result = file.createNewFile();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 计算文件大小
     */
    public static long getSize(File file) {
        long size;

        // A directory is sized by adding up the lengths of every regular file that traverseFiles
        // reaches; a plain file reports its own length.
        if (file.isDirectory()) {
            ScanListener<File> scanListener = new ScanListener<File>() {
                // Accumulates across onFile calls and is read back through getResult once the
                // traversal has finished.
                long total = 0;

                @Override
                public Long getResult() {
                    return getTotal();
                }


                @Override
                public void onFile(File file) {
                    total += file.length();
                }

                Long getTotal() {
                    return total;
                }

            };
            FileUtils.traverseFiles(file, scanListener);
            size = scanListener.getResult();
        } else {
            size = file.length();
        }

        return size;
    }

    /*
     * KB, MB, GB
     */
    public static final int KB = 1024;
    /**
     * MB is 1,048,576 and fits in an int product; GB is computed as a long, 1,073,741,824.
     */
    public static final long MB = KB * KB;
    public static final long GB = KB * MB;

    /**
     * Picks the largest unit the size reaches and prints two decimals, for example 1536 gives
     * 1536/1024 = 1.5, shown as "1.50K", and 150 gives "150.00B".
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String result = null;
        // Sizes of 100 bytes or less skip every branch, so the method returns null for them.
        if (100 < size) {
            if (size < KB) {
                result = df.format((double) size) + "B";
            } else if (size < MB) {
                result = df.format((double) size / KB) + "K";
            } else if (size < GB) {
                result = df.format((double) size / MB) + "M";
            } else {
                result = df.format((double) size / GB) + "G";
            }
        }

        return result;
    }

    /**
     * 遍历文件的监听器
     *
     * @param <E> 遍历到每一条记录时的回调接口
     *            {@link #onFile(E)}
     *            <p/>
     *            结果返回时的接口
     *            {@link #getResult()}
     */
    public interface ScanListener<E> {
        /**
         * Called once for each non-directory entry reached by traverseFiles, including the start
         * path itself when it is a file.
         */
        void onFile(E file);

        <T> T getResult();
    }

    /**
     * 遍历文件
     *
     * @param directory 目标目录
     * @param listener  监听器
     */
    public static void traverseFiles(File directory, ScanListener<File> listener) {
        // Breadth-first walk: directories are expanded by appending their entries to the back of
        // the queue, and files are handed to the listener.
        LinkedList<File> fileQueue = new LinkedList<>();

        fileQueue.add(directory);
        File currFile;
        while (fileQueue.size() > 0) {
            currFile = fileQueue.removeFirst();

            if (currFile.isDirectory()) {
                // listFiles returns null for unreadable directories; those and empty directories
                // add nothing to the queue.
                File[] list = currFile.listFiles();
                if (null != list && list.length > 0) {
                    fileQueue.addAll(Arrays.asList(list));
                }
            } else {
                if (null != listener) {
                    listener.onFile(currFile);
                }
            }
        }

        if (null != listener) {
            // Requested once after the walk; the returned value is discarded here, so callers read
            // getResult themselves, as getSize does.
            listener.getResult();
        }
    }

    /**
     * delete all children under dir
     */
    public static void deleteChildren(File dir) {
        // Only direct children are removed, and File.delete only removes empty directories, so
        // non-empty subdirectories stay.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (null != files && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    public static String readAssetFile(Resources res, String file) {
        BufferedReader reader = null;
        String body = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = res.getAssets().open(file);
            reader = new BufferedReader(new InputStreamReader(json));
            String str;
            // Lines are joined with no separator, so line breaks from the asset are dropped.
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }
            body = buf.toString();
        } catch (Exception e) {
            // Any failure, such as a missing asset, yields an empty string rather than an
            // exception.
            body = "";
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return body;
    }

    public static String readFileToString(File file) {
        StringBuilder buf = new StringBuilder();
        BufferedReader reader = null;
        String str;
        try {
            // Decoded with the platform default charset; lines are joined without separators.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }
        } catch (Exception e) {
            // return whatever was read so far
        } finally {
            IOUtils.closeQuietly(reader);
        }
        // On a read error the text read up to that point is returned.
        return buf.toString();
    }

    /**
     * 删除文件,如果是文件夹的话，那么递归删除该目录下所有的文件
     *
     * @param file 文件
     */
    public static void deleteRecursively(File file) {
        // Only regular files are deleted; every directory in the tree, including the argument when
        // it is one, remains in place once emptied of files.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] flist = file.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    deleteRecursively(flist[i]);
                }
            }
        }
    }

    /**
     * 向文件输入一串文本
     *
     * @param fileName 文件名
     * @param content  内容
     * @return 输出的文件路径
     */
    public static File appendToFile(String fileName, String content) {
        // The name is resolved under AppFileManager.TEXT_DIR.
        File file = new File(AppFileManager.TEXT_DIR, fileName);
        BufferedWriter bufWriter = null;
        try {
            // Opened in append mode, so content is added after any existing text.
            FileWriter fileWrite = new FileWriter(file, true);
            bufWriter = new BufferedWriter(fileWrite);
            bufWriter.write(content);
        } catch (IOException e) {
        } finally {
            IOUtils.closeQuietly(bufWriter);
        }
        // The file is returned whether or not the write succeeded.
        return file;
    }


    public static void copyFile(File copyfile, String targetPath) {
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            // A missing source writes nothing and leaves the target untouched.
            if (copyfile.exists()) {
                inStream = new FileInputStream(copyfile);
                // FileOutputStream creates the target or truncates an existing one before copying.
                outStream = new FileOutputStream(targetPath);
                byte[] buffer = new byte[1444];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            System.out.println("error  ");
            e.printStackTrace();

        } finally {
            IOUtils.closeQuietly(inStream);
            IOUtils.closeQuietly(outStream);
        }

    }

    public static Observable<File> loadImageFile(String url, boolean showToast, int noticeId) {
        // An empty URL fails at once with the localized load-failure message.
        if (TextUtils.isEmpty(url)) {
            return Observable.error(new Throwable(App.getStringFormatted(R.string.load_pic_failed)));
        }
        Logcat.tag("ArticleTemplateImpl").log("ImageLoader url %s", url);
        // The cache name comes from url.hashCode(), so a given URL always maps to the same
        // IMAGE_DIR/<hash>.png file.
        final File outfile = new File(AppFileManager.IMAGE_DIR, url.hashCode() + PNG_SUFFIX);
        // concat subscribes to the download only after the cache source completes, and
        // firstElement stops at the first file, so a cache hit never fetches from the network.
        return Observable.concat(Observable.create(e -> emitCachedFile(outfile, e)), Observable.<Bitmap>create(e -> fetchBitmap(showToast, noticeId, url, e)).flatMap(bit -> saveBitmap(outfile, bit)))
                .firstElement().flatMapObservable(new Function() {
                    @Override
                    public Object apply(Object file) throws Exception {
                        return wrapFile((File) file);
                    }

                    public ObservableSource<? extends File> wrapFile(File file) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<File>() {
                            @Override
                            public void subscribe(ObservableEmitter<File> e) throws Exception {
                                e.onNext(file);
                                e.onComplete();
                            }
                        });
                    }
                });
    }

    private static void emitCachedFile(File outfile, ObservableEmitter e) throws Exception {
        // Emits the cached file only when it exists, then always completes so concat moves on to
        // the download.
        if (FileUtils.exists(outfile)) {
            e.onNext(outfile);
        }
        e.onComplete();
    }

    private static void fetchBitmap(boolean showToast, int noticeId, String url, ObservableEmitter e) throws Exception {
        if (showToast) {
            // The toast is switched to the main thread because the fetch itself runs on the
            // subscribing thread.
            Observable.just(1).compose(RxSchedulers.mainThreadTransformer()).subscribe(integer -> showToast(noticeId, integer));
        }
        // submit().get() blocks until Glide delivers the bitmap; a failed load throws, and
        // Observable.create turns that into onError.
        Bitmap bit = Glide.with(App.getAppContext()).asBitmap().load(url).submit().get();
        if (null != bit) {
            e.onNext(bit);
        }
        e.onComplete();
    }

    private static void showToast(int noticeId, Integer integer) throws Exception {
        ToastUtils.showStringRes(noticeId);
    }

    private static ObservableSource saveBitmap(File outfile, Bitmap bit) throws Exception {
        return Observable.create(e -> writeBitmapToFile(outfile, bit, e));
    }

    private static void writeBitmapToFile(File outfile, Bitmap bit, ObservableEmitter e) throws Exception {
        try {
            FileOutputStream out = new FileOutputStream(outfile);
            bit.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // No onComplete follows, but firstElement takes this first item and disposes the
            // upstream.
            e.onNext(outfile);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The write error is replaced by the localized load-failure message.
            e.onError(new Throwable(App.getStringFormatted(R.string.load_pic_failed)));
        }
    }

    public static void clearCache(Context ctx) {
        // The cache directories themselves are deleted along with their contents.
        deleteDirectory(ctx.getCacheDir());
        String state = Environment.getExternalStorageState();
        // The external cache is cleared only while external storage is mounted.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            deleteDirectory(ctx.getExternalCacheDir());
        }
    }

    private static boolean deleteDirectory(File dir) {
        if (null != dir && dir.isDirectory()) {
            String[] children = dir.list();
            // Depth-first: children are deleted before their parent, and the first failure aborts,
            // leaving later entries in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    private static final String PNG_SUFFIX = ".png";
}
