/*
 * Drives the expansion-file (OBB) stage of the splash screen. startCheck either starts the
 * downloader library's service when a listed file is missing or has the wrong size, or goes
 * straight to CRC-checking every zip entry. A completed download also leads to that check, and a
 * passing check chains into extracting the files into the app's internal files directory. Progress
 * fractions, status codes and the final start signal all go to the DownloadFinishCallback. Each
 * successful extraction is recorded in SharedPreferences so later runs skip it, and onDestroy sets
 * the flags that stop both background tasks.
 */
package com.alsalin.games.worldship;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.oasgames.lib.android.util.zip.ZipFile;
import com.oasgames.lib.android.util.zip.ZipFileListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

public class DownloadHelper implements IDownloaderClient {

    protected static final String LOG_TAG = "MLogger debug";
    /**
     * Weight of each new speed sample in the exponential moving average used for the verify time
     * estimate; each sample moves the average by 0.5%.
     */
    private static final float SMOOTHING_FACTOR = 0.005F;
    /**
     * The type passed to updateStatus says which TEXT_ID group applies: the UNZIP and VERIFY ids
     * both use 1 to 3. For the DOWNLOAD type, setState passes the downloader state itself in place
     * of a text id.
     */
    protected static final int UPDATE_STATUS_TYPE_DOWNLOAD = 1;
    protected static final int UPDATE_STATUS_TYPE_VERIFY = 2;
    protected static final int UPDATE_STATUS_TYPE_UNZIP = 3;
    protected static final int TEXT_ID_UNZIP_DOING = 1;
    protected static final int TEXT_ID_UNZIP_SUCCESS = 2;
    protected static final int TEXT_ID_UNZIP_FAIL = 3;
    protected static final int TEXT_ID_VERIFY_DOING = 1;
    protected static final int TEXT_ID_VERIFY_SUCCESS = 2;
    protected static final int TEXT_ID_VERIFY_FAIL = 3;
    protected Context mContext;
    /**
     * Volatile because onDestroy sets it on the UI thread while the unzip listener reads it on the
     * background thread.
     */
    protected volatile boolean mIsStopUnzip = false;
    /**
     * Stays null unless startCheck actually started a download, in which case onStart and onStop
     * do nothing.
     */
    protected IStub mDownloaderClientStub;
    protected IDownloaderService mRemoteService;
    /**
     * Last downloader state forwarded to the callback; it starts at 0.
     */
    protected int mState;
    /**
     * Set by onDestroy and polled after every chunk of the CRC loop on the background thread.
     */
    private volatile boolean mCancelValidation;
    private DownloadFinishCallback mFinishCallback = null;

    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    35, // the version of the APK that the file was uploaded against
                    91873618L // the length of the file in bytes
            )
    };

    /**
     * The context must be a SplashActivity, because startCheck casts it through getMainActivity; a
     * null callback silently drops every status, progress and start event.
     */
    public DownloadHelper(Context context, DownloadFinishCallback fCBack) {
        mContext = context;
        mFinishCallback = fCBack;
    }

    public SplashActivity getMainActivity() {
        return (SplashActivity) mContext;
    }

    public void createStub() {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, DownloaderService.class);
    }

    /**
     * Only changes are forwarded, so repeated state reports produce a single status update; a
     * first report equal to the initial 0 is never forwarded.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            updateStatus(UPDATE_STATUS_TYPE_DOWNLOAD, mState);
        }
    }

    /**
     * True only when every listed file exists with exactly its expected byte size; an empty list
     * would yield true.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(mContext,
                    xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(mContext, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    /**
     * Checks the CRC of every entry in the downloaded expansion files, then unzips them.
     */
    void validateXAPKZipFiles() {
        // Runs the CRC check on a background thread; status and progress callbacks run on the UI
        // thread through the AsyncTask hooks.
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

            @Override
            protected void onPreExecute() {
                updateStatus(UPDATE_STATUS_TYPE_VERIFY, TEXT_ID_VERIFY_DOING);
                super.onPreExecute();
            }

            //start vertify the zip file to check zip file data.
            @Override
            protected Boolean doInBackground(Object... params) {
                for (XAPKFile xf : xAPKS) {
                    String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
                    if (!Helpers.doesFileExist(mContext, fileName, xf.mFileSize, false)) {
                        return false;
                    }
                    // Turns the bare expansion file name into the full path where the downloader
                    // saves it.
                    fileName = Helpers.generateSaveFileName(mContext, fileName);
                    ZipResourceFile zrf;
                    // One 256 KiB buffer is allocated per expansion file and reused for every
                    // entry in it.
                    byte[] buf = new byte[1024 * 256];
                    try {
                        zrf = new ZipResourceFile(fileName);
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                        /*
                         * First calculate the total uncompressed length
                         */
                        long totalUncompressedLength = 0;
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            // Progress is reported against the sum of uncompressed lengths, the
                            // bytes that the CRC loop reads.
                            totalUncompressedLength += entry.mUncompressedLength;
                        }
                        // Speed is in bytes per millisecond, so dividing remaining bytes by it
                        // gives milliseconds. For example, a 262144-byte chunk read in 50 ms
                        // samples 5242.88; with an average of 5000, the new average is
                        // 0.005*5242.88 + 0.995*5000 = 5001.21.
                        float averageVerifySpeed = 0;
                        long totalBytesRemaining = totalUncompressedLength;
                        long timeRemaining;
                        /*
                         * Then calculate a CRC for every file in the Zip file, comparing it to what is stored in the Zip directory. Note that for compressed Zip files we
                         * must extract the contents to do this comparison.
                         */
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            // Entries whose stored CRC is -1 are not read, so their bytes are
                            // never counted down in the progress.
                            if (-1 != entry.mCRC32) {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try {
                                    dis = new DataInputStream(zrf.getInputStream(entry.mFileName));
                                    long startTime = SystemClock.uptimeMillis();
                                    while (length > 0) {
                                        // Each read is the smaller of the remaining entry length
                                        // and the buffer size; readFully throws EOFException if
                                        // the entry ends early, which the outer catch turns into a
                                        // failed check.
                                        int seek = (int) (length > buf.length ? buf.length : length);
                                        dis.readFully(buf, 0, seek);
                                        crc.update(buf, 0, seek);
                                        length -= seek;
                                        long currentTime = SystemClock.uptimeMillis();
                                        long timePassed = currentTime - startTime;
                                        // A chunk read within the same millisecond gives no speed
                                        // sample and no progress update, which also avoids
                                        // dividing by zero.
                                        if (timePassed > 0) {
                                            float currentSpeedSample = (float) seek / (float) timePassed;
                                            if (0 != averageVerifySpeed) {
                                                averageVerifySpeed =
                                                        SMOOTHING_FACTOR * currentSpeedSample
                                                                + (1 - SMOOTHING_FACTOR) * averageVerifySpeed;
                                            } else {
                                                // The first sample seeds the average directly, since
                                                // smoothing against 0 would keep the estimate near
                                                // zero.
                                                averageVerifySpeed = currentSpeedSample;
                                            }
                                            totalBytesRemaining -= seek;
                                            timeRemaining =
                                                    (long) (totalBytesRemaining / averageVerifySpeed);
                                            this.publishProgress(new DownloadProgressInfo(
                                                    totalUncompressedLength,
                                                    totalUncompressedLength - totalBytesRemaining,
                                                    timeRemaining, averageVerifySpeed));
                                        }
                                        // Resetting the start time after every chunk makes each
                                        // sample time a single chunk.
                                        startTime = currentTime;
                                        // Cancelling returns false, so no unzip starts.
                                        if (mCancelValidation)
                                            return false;
                                    }
                                    // Any mismatch fails the whole check, so onPostExecute reports
                                    // VERIFY_FAIL and no extraction starts.
                                    if (crc.getValue() != entry.mCRC32) {
                                        Log.e("LVLDL", "CRC does not match for entry: "
                                                + entry.mFileName);
                                        Log.e("LVLDL", "In file: " + entry.getZipFileName());
                                        return false;
                                    }
                                } finally {
                                    if (null != dis) {
                                        dis.close();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Verification progress goes through the same handler as download progress, so
                // both drive the one progress bar.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    updateStatus(UPDATE_STATUS_TYPE_VERIFY, TEXT_ID_VERIFY_SUCCESS);
                    unzipXAPKZipFiles();
                } else {
                    updateStatus(UPDATE_STATUS_TYPE_VERIFY, TEXT_ID_VERIFY_FAIL);
                }
                super.onPostExecute(result);
            }
        };
        // The argument is not read by doInBackground.
        validationTask.execute(new Object());
    }

    public void updateProgressUI(float percent) {
        updateProgress(percent);
    }

    /**
     * Starts the expansion file download if the files are missing, otherwise validates them.
     */
    public void startCheck() {
        if (!expansionFilesDelivered()) {
            try {
                // The relaunch intent copies this activity's action and categories so a tap on the
                // download notification returns to it.
                Intent launchIntent = getMainActivity().getIntent();
                Intent intentToLaunchThisActivityFromNotification = new Intent(mContext, getMainActivity().getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories())
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                }
                int startResult;
                // Request code 0 with FLAG_UPDATE_CURRENT means the same PendingIntent is reused
                // and its extras updated on each call.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                // Build PendingIntent used to open this activity from
                // Notification

                startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mContext, pendingIntent, DownloaderService.class);

                // The stub is only created when a download was started, and no validation starts
                // from here in the NO_DOWNLOAD_REQUIRED case.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    createStub();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        } else {
            validateXAPKZipFiles();
        }

    }

    /**
     * Must be forwarded from the activity's onStart and onStop so the stub binds to the service
     * only while the activity is visible.
     */
    protected void onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(mContext);
        }
    }

    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(mContext);
        }
    }

    /**
     * Both flags are polled by the background tasks; a cancelled check returns false and so posts
     * VERIFY_FAIL.
     */
    protected void onDestroy() {
        mCancelValidation = true;
        mIsStopUnzip = true;
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Registers this client's messenger with the service so state and progress reports are
        // sent back to this object.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        setState(newState);
        switch (newState) {
            // Validation only starts after the download service reports the download as complete.
            case STATE_COMPLETED:
                // download finished, validate the files before unzipping them.
                validateXAPKZipFiles();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        //update progressBar
        double percent = (1.0) * progress.mOverallProgress / progress.mOverallTotal;
        updateProgress((float) percent);
    }

    void unzipXAPKZipFiles() {

        AsyncTask<Object, Float, Boolean> unzipTask = new AsyncTask<Object, Float, Boolean>() {

            @Override
            protected void onPreExecute() {
                //show unzip progressBar and status text.
                updateProgress(0);
                updateStatus(UPDATE_STATUS_TYPE_UNZIP, TEXT_ID_UNZIP_DOING);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // This is the mContext passed to execute below.
                Context context = (Context) params[0];
                String output = getResourcesRootPath();
                //start to unzip obb files.
                final float percentItem = 1.0f / xAPKS.length;
                int fileIndex = 0;
                for (XAPKFile xf : xAPKS) {
                    // For the second of two files, progress starts at 1 * 0.5 = 0.5.
                    final float percentStart = fileIndex * percentItem;
                    // Files already recorded as extracted are skipped, and their full share is
                    // reported at once.
                    if (isUnzipedOBB(xf.mIsMain, xf.mFileVersion)) {
                        //obb had unziped, need not unzip again.
                        // update progress 100%*
                        float progress = percentStart + percentItem;
                        // onProgressUpdate reads only the first value, so the file number passed
                        // second has no effect.
                        this.publishProgress(progress,(float)(fileIndex + 1));
                        fileIndex++;
                        continue;
                    } else {
                        //unzip obb file.
                        String fileName = getOBBRootPath() + Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
                        ZipFile zipFile = new ZipFile(fileName);
                        zipFile.setListener(new ZipFileListener() {

                            @Override
                            public void unzipStart(long totalSize) {

                            }

                            @Override
                            public boolean isInterruptUnzip() {
                                // Lets onDestroy interrupt an extraction in progress.
                                return mIsStopUnzip;
                            }

                            @Override
                            public void unzipProgress(long totalSize, long unzipedSize) {
                                //取得目前解壓縮進度
                                double curProgress = (unzipedSize * 1.0) / totalSize;
                                //實際顯示的progressBar進度
                                float progress = (float) (percentStart + (percentItem * curProgress));
                                publishProgress(progress);
                            }

                            @Override
                            public void unzipEnd(int code) {

                            }

                        });
                        //start unzip.
                        Log.d("DownloadHelper", String.format("output : %s",output));
                        // Any nonzero code fails the task; because the config is not saved in that
                        // case, the file is extracted again on the next run.
                        int code = zipFile.unzipFile(output);
                        fileIndex++;
                        if (code != 0)
                            return false;

                        //save unzip obb result.
                        saveUnzipedOBBConfig(xf.mIsMain, xf.mFileVersion);

                        //update unziped progress.
                        if (fileIndex < xAPKS.length) {
                            // update progress 100%*
                            float progress = percentStart + percentItem;
                            this.publishProgress(progress,(float)(fileIndex + 1));
                        }
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Float... values) {
                updateProgressUI(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    startGame();
                } else {
                    updateStatus(UPDATE_STATUS_TYPE_UNZIP, TEXT_ID_UNZIP_FAIL);
                }
                super.onPostExecute(result);
            }
        };
        unzipTask.execute(mContext);
    }

    public String getResourcesRootPath() {
        // The trailing separator lets the extraction output go straight into the files directory.
        return mContext.getFilesDir().getAbsolutePath() + File.separator;
    }

    public String getOBBRootPath() {
        File extStgDir = Environment.getExternalStorageDirectory();
        String path = extStgDir.getAbsolutePath() + File.separator + "Android" + File.separator
                + "obb"
                + File.separator;
        return path + mContext.getPackageName() + File.separator;
    }

    public SharedPreferences getOBBUnzipSharedPreferences() {
        return mContext.getSharedPreferences("obb_unzip", Context.MODE_PRIVATE);
    }

    public String getKeyOfOBBConfig(boolean isMain, int fileVersion) {
        // The key combines main or patch with the file version, e.g. main_35 for the listed main
        // file.
        return (isMain ? "main_" : "patch_") + fileVersion;
    }

    public boolean isUnzipedOBB(boolean isMain, int fileVersion) {
        SharedPreferences sharedPreferences = getOBBUnzipSharedPreferences();
        return sharedPreferences.getBoolean(getKeyOfOBBConfig(isMain, fileVersion), false);
    }

    public void saveUnzipedOBBConfig(boolean isMain, int fileVersion) {
        SharedPreferences sharedPreferences = getOBBUnzipSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(getKeyOfOBBConfig(isMain, fileVersion), true);
        // commit writes synchronously, which suits the background thread this is called from.
        edit.commit();
    }

    public void updateStatus(int type, int text_id) {
        if (mFinishCallback != null) {
            mFinishCallback.updateStatus(type, text_id);
        }
    }

    public void updateProgress(float percent) {
        if (mFinishCallback != null) {
            mFinishCallback.updateProgress(percent);
        }
    }

    public void startGame() {
        if (mFinishCallback != null) {
            mFinishCallback.onStart();
        }
    }

    /**
     * True as soon as any listed file is not yet recorded as extracted; false for an empty list or
     * when all are recorded.
     */
    public boolean isNeedCheckOBB() {
        if (xAPKS.length > 0) {
            for (XAPKFile xf : xAPKS) {
                if (!isUnzipedOBB(xf.mIsMain, xf.mFileVersion)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Describes one expected expansion file: whether it is the main or the patch file, the APK
     * version it belongs to, and its exact size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

}
