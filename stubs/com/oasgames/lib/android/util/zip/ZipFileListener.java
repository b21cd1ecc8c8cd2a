/*
 * Stand-in for the publisher's unzip library: what an unzip reports, and how it is interrupted.
 */
package com.oasgames.lib.android.util.zip;

public interface ZipFileListener {
    void unzipStart(long totalSize);

    boolean isInterruptUnzip();

    void unzipProgress(long totalSize, long unzipedSize);

    void unzipEnd(int code);
}
