/*
 * Appends text to files and closes streams, swallowing IOExceptions in both steps; writeToFile
 * uses closeQuietly for its cleanup.
 */
package com.galmetra.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class IOUtils {

    /**
     * Appends the text to the file, making its directory if needed; failures are ignored.
     */
    public static void writeToFile(String content, File file) {
        if (content == null || file == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is ignored; if the directory still is missing, the FileWriter
            // constructor throws, and that exception is swallowed below.
            parent.mkdirs();
        }
        FileWriter writer = null;
        try {
            // The true flag opens in append mode, so repeated calls add to what the file already
            // holds.
            writer = new FileWriter(file, true);
            writer.write(content);
        } catch (IOException ignored) {
        } finally {
            // Runs in finally so the writer is closed after a failed write too; writer is null
            // when the constructor threw, which closeQuietly skips.
            closeQuietly(writer);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
