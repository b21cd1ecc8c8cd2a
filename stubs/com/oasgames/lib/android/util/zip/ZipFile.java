/*
 * Stand-in for the publisher's unzip library: writes every entry of a zip file under a folder,
 * reporting progress to its listener, with java.util.zip doing the reading.
 */
package com.oasgames.lib.android.util.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;

public class ZipFile {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR = 1;
    public static final int CODE_INTERRUPTED = 2;

    private final String mPath;
    private ZipFileListener mListener;

    public ZipFile(String path) {
        mPath = path;
    }

    public void setListener(ZipFileListener listener) {
        mListener = listener;
    }

    /** Returns 0 when every entry is written under outputFolder, else an error code. */
    public int unzipFile(String outputFolder) {
        int code = unzip(outputFolder);
        if (mListener != null) {
            mListener.unzipEnd(code);
        }
        return code;
    }

    private int unzip(String outputFolder) {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(mPath)) {
            List<? extends ZipEntry> entries = Collections.list(zip.entries());
            long totalSize = 0;
            for (ZipEntry entry : entries) {
                totalSize += entry.getSize();
            }
            if (mListener != null) {
                mListener.unzipStart(totalSize);
            }
            long unzipped = 0;
            byte[] buf = new byte[64 * 1024];
            for (ZipEntry entry : entries) {
                File out = new File(outputFolder, entry.getName());
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        return CODE_ERROR;
                    }
                    continue;
                }
                File parent = out.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    return CODE_ERROR;
                }
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (mListener != null && mListener.isInterruptUnzip()) {
                            return CODE_INTERRUPTED;
                        }
                        os.write(buf, 0, n);
                        unzipped += n;
                        if (mListener != null) {
                            mListener.unzipProgress(totalSize, unzipped);
                        }
                    }
                }
            }
            return CODE_SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            return CODE_ERROR;
        }
    }
}
