package com.galmetra.control.download;

import com.galmetra.control.Logcat;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Base download listener: callers override completed(task) and error(task, e).
 */
public class FileDownListener extends FileDownloadSampleListener {

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        Logcat.error(e, "download " + task.getUrl());
    }

    /**
     * Another task is already downloading the same url to the same file (a share's thumb is
     * fetched ahead): this listener takes over that task's callbacks, or, when it has finished
     * meanwhile, a new task finds the file and completes at once.
     */
    @Override
    protected void warn(BaseDownloadTask task) {
        super.warn(task);
        if (FileDownloader.getImpl().replaceListener(task.getUrl(), task.getPath(), this) == 0) {
            FileDownloader.getImpl().create(task.getUrl()).setPath(task.getPath()).setListener(this).start();
        }
    }
}
