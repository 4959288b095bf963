package com.galmetra.control.download;

import com.galmetra.control.Logcat;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;

/**
 * Base download listener: callers override completed(task) and error(task, e).
 */
public class FileDownListener extends FileDownloadSampleListener {

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        Logcat.error(e, "download " + task.getUrl());
    }
}
