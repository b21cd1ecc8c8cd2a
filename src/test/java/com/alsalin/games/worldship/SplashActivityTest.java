/*
 * Tests drive the launcher's expansion file flow through Start.Flow, which records each activity
 * start and finish, dialog, progress step and service start in seen until settle returns. writeObb
 * builds the file at Start.obbFile with stored entries, so both its size and the script's byte
 * offset are exact. With the file present, the flow verifies it, unzips it into the files
 * directory, sets main_35 in obb_unzip and starts Worldship. Without the file, it starts
 * DownloaderService.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The launcher's expansion file flow, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String SCRIPT = "scripts/main.lua";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * main_35 is set only after a successful unzip; when it is already true, the unzip step is
     * skipped.
     */
    private final SharedPreferences unzipped = app.getSharedPreferences("obb_unzip", Context.MODE_PRIVATE);
    private final File script = new File(app.getFilesDir(), SCRIPT);

    /** A main.35 expansion file of exactly 91873618 bytes: the script and a stored padding entry. */
    private static void writeObb() throws IOException {
        File file = Start.obbFile();
        file.getParentFile().mkdirs();
        // The first pass uses empty padding to measure the zip without it. The second pass adds
        // exactly the difference: a first size N gives N + (91873618 − N) = 91873618 bytes.
        writeZip(file, 0);
        writeZip(file, 91873618L - file.length());
    }

    private static void writeZip(File file, long padding) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Object[] entry : new Object[][] {
                    {SCRIPT, "print('hello')\n".getBytes(StandardCharsets.UTF_8)},
                    {"padding.bin", new byte[(int) padding]}}) {
                byte[] data = (byte[]) entry[1];
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry e = new ZipEntry((String) entry[0]);
                // STORED keeps the data uncompressed, so the padding adds exactly its own length;
                // ZipOutputStream needs size and CRC set before putNextEntry for such entries.
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(data);
                zip.closeEntry();
            }
        }
    }

    private static Start.Flow launch() throws Exception {
        Start.Flow flow = new Start.Flow(false);
        flow.settle();
        return flow;
    }

    @Test
    public void validFileIsVerifiedAndUnzippedThenTheGameStarts() throws Exception {
        writeObb();
        Start.Flow flow = launch();
        // The verify dialog and 0% come before the unzip dialog and 100%, and Worldship starts
        // before the splash finishes.
        assertEquals(Arrays.asList("activity started: SplashActivity",
                "dialog: verify:\r\nverifying...", "progress: 0%",
                "dialog: unzip:\r\nunziping...", "progress: 100%",
                "activity started: Worldship", "activity finished: SplashActivity"), flow.seen);
        assertEquals("print('hello')\n", new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
        assertTrue(unzipped.getBoolean("main_35", false));
    }

    @Test
    public void alreadyUnzippedFileIsNotUnzippedAgain() throws Exception {
        writeObb();
        // commit writes synchronously, so the flag is already stored when the flow reads it.
        unzipped.edit().putBoolean("main_35", true).commit();
        Start.Flow flow = launch();
        assertTrue(flow.seen.contains("activity started: Worldship"));
        assertFalse(script.exists());
    }

    @Test
    public void damagedEntryFailsTheCheck() throws Exception {
        writeObb();
        // The script's data starts after the 30-byte local header and its name: change one byte.
        try (RandomAccessFile raf = new RandomAccessFile(Start.obbFile(), "rw")) {
            // 30 + 16 characters of "scripts/main.lua" = offset 46, the 'p' of print; 'P' keeps
            // the size but breaks the stored CRC.
            raf.seek(30 + SCRIPT.length());
            raf.write('P');
        }
        Start.Flow flow = launch();
        // Verification fails before any unzip, so the flow ends on the verify failure dialog and
        // no script is written.
        assertEquals("dialog: verify:\r\nfailed!", flow.seen.get(flow.seen.size() - 1));
        assertFalse(flow.seen.contains("activity started: Worldship"));
        assertFalse(script.exists());
    }

    @Test
    public void failedUnzipIsShownAndNotRecorded() throws Exception {
        writeObb();
        // A file where the script's folder must go makes the unzip fail.
        assertTrue(new File(app.getFilesDir(), "scripts").createNewFile());
        Start.Flow flow = launch();
        assertEquals("dialog: unzip:\r\nfailed!", flow.seen.get(flow.seen.size() - 1));
        assertFalse(flow.seen.contains("activity started: Worldship"));
        // A failed unzip leaves main_35 unset.
        assertFalse(unzipped.getBoolean("main_35", false));
    }

    @Test
    public void missingFileStartsTheDownloadWhichTheLicenceCheckRefuses() throws Exception {
        // No file is written, so the flow starts the download service; reasonCode 15 is
        // IDownloaderClient.STATE_FAILED_UNLICENSED.
        Start.Flow flow = launch();
        assertTrue(flow.seen.contains("service started: " + DownloaderService.class.getName()));
        assertEquals("dialog: download:\r\ninterrupted! reasonCode:15. "
                        + app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
                flow.seen.get(flow.seen.size() - 1));
        assertFalse(flow.seen.contains("activity started: Worldship"));
    }
}
