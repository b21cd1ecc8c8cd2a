/*
 * Splash screen shown while DownloadHelper checks, downloads and unzips expansion assets. onCreate
 * builds the helper with a callback whose onStart enters the game, shows a non-cancellable
 * progress dialog, then creates the stub and starts the check. The helper reports progress as a
 * fraction and status as a type plus a text id, which this activity maps onto the dialog's bar and
 * message. Start, stop and destroy events are forwarded to the helper.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.oasgames.android.mcobde1.R;

public class SplashActivity extends Activity{
    private static final boolean obb_assets = true;
    private DownloadHelper downloadHelper = null;
    private ProgressDialog mProgressDialog = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);

        // The helper drives the screen through these three callbacks; onStart leads to the game
        // activity via startGame.
        downloadHelper = new DownloadHelper(this, new DownloadFinishCallback() {

            @Override
            public void onStart() {
                // Do something, normally enter game
                startGame();
            }

            @Override
            public void updateProgress(float progress) {
                SplashActivity.this.updateProgress(progress);
            }

            @Override
            public void updateStatus(int type, int text_id) {
                SplashActivity.this.updateStatus(type, text_id);
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("OBB Assests");
        mProgressDialog.setMessage("Initializing...");
        // A spinner drops setProgress: the bar shows the 0..100 progress that updateProgress sets.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Neither back nor an outside touch can close the dialog, so it stays until onPause
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        downloadHelper.createStub();
        downloadHelper.startCheck();
    }

    protected void onStart() {
        if (downloadHelper != null) {
            downloadHelper.onStart();
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Once dismissed here, the dialog is not shown again by anything in this class.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        if (downloadHelper != null) {
            downloadHelper.onStop();
        }
        super.onStop();
    }

    protected void onDestroy() {
        if (downloadHelper != null) {
            downloadHelper.onDestroy();
        }
        super.onDestroy();
    }




    public void startGame() {
        // Waits 2000 ms, then opens Worldship and finishes the splash, so back does not return to
        // it. new Handler() uses the calling thread's Looper.
        Runnable r = new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this,
                        Worldship.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        };
        new Handler().postDelayed(r, 2000);
    }

    /**
     * Progress is a fraction scaled to the dialog's 0..100 range, e.g. 0.5 becomes 50 and 0.257
     * truncates to 25. The update is posted to the UI thread, so callers on any thread can use it.
     */
    public void updateProgress(final float progress) {
        Log.d("SplashActivity", String.format("updateProgress progress %f", progress));
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress((int) (progress * 100));
                }
            }
        });
    }

    public void updateStatus(int type, int text_id) {
        // Builds a two-line "base:\r\ninfo" message from the status type and text id. E.g.
        // UPDATE_STATUS_TYPE_DOWNLOAD with STATE_DOWNLOADING yields "download:\r\ndownloading...",
        // and an unknown verify id leaves infoStr null.
        String infoStr = null;
        String baseStr = "";
        Log.d("SplashActivity", String.format("updateStatus type %d,  text_id %d", type, text_id));
        if (type == DownloadHelper.UPDATE_STATUS_TYPE_VERIFY) {
            baseStr = "verify";
            switch (text_id) {
                case DownloadHelper.TEXT_ID_VERIFY_DOING:
                    infoStr = "verifying...";
                    break;

                case DownloadHelper.TEXT_ID_VERIFY_FAIL:
                    infoStr = "failed!";
                    break;

                default:
                    break;
            }
        }
        else if (type == DownloadHelper.UPDATE_STATUS_TYPE_DOWNLOAD) {
            Log.d("SplashActivity", "downloading");
            baseStr = "download";

            switch (text_id) {
                case IDownloaderClient.STATE_COMPLETED:
                    infoStr = "successed!";
                    break;

                case IDownloaderClient.STATE_IDLE:
                case IDownloaderClient.STATE_FETCHING_URL:
                case IDownloaderClient.STATE_CONNECTING:
                case IDownloaderClient.STATE_DOWNLOADING:
                    infoStr = "downloading...";
                    break;

                default:
                    // Any other downloader state is shown as interrupted, with its numeric code
                    // and the downloader library's string resource for that state.
                    infoStr = String.format("interrupted! reasonCode:%s. %s", text_id, getResources().getString(Helpers.getDownloaderStringResourceIDFromState(text_id)));
                    break;
            }
        }

        else if (type == DownloadHelper.UPDATE_STATUS_TYPE_UNZIP) {
            Log.d("SplashActivity", "unziping");
            baseStr = "unzip";

            switch (text_id) {
                case DownloadHelper.TEXT_ID_UNZIP_DOING:
                    infoStr = "unziping...";
                    break;
                case DownloadHelper.TEXT_ID_UNZIP_SUCCESS:
                    infoStr = "succeed!";
                    break;
                case DownloadHelper.TEXT_ID_UNZIP_FAIL:
                    infoStr = "failed!";
                    break;
                default:
                    break;
            }
        }

        // Unhandled statuses leave the dialog message unchanged
        if (infoStr == null) {
            return;
        }

        Log.d("SplashActivity", String.format("%s:\r\n%s", baseStr, infoStr));
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(String.format("%s:\r\n%s", baseStr, infoStr));
        }
    }

}
