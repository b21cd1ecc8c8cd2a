/*
 * Stand-in for Google's APK expansion zip library: reads a zip file's directory and entries,
 * handing the reading on to java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile mZipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFile = new ZipFile(zipFileName);
    }

    /** One entry of the zip's directory: its name, sizes and the CRC stored for it. */
    public static final class ZipEntryRO {
        private final String mZipFileName;
        public final String mFileName;
        public final long mUncompressedLength;
        public final long mCRC32;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            mZipFileName = zipFileName;
            mFileName = entry.getName();
            mUncompressedLength = entry.getSize();
            mCRC32 = entry.getCrc();
        }

        public String getZipFileName() {
            return mZipFileName;
        }
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
        for (ZipEntry entry : Collections.list(mZipFile.entries())) {
            entries.add(new ZipEntryRO(mZipFile.getName(), entry));
        }
        return entries.toArray(new ZipEntryRO[0]);
    }

    /** The entry's uncompressed bytes, or null when there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = mZipFile.getEntry(assetPath);
        return entry == null ? null : mZipFile.getInputStream(entry);
    }
}
