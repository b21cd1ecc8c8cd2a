/*
 * Stand-in for Google Play's expansion file download service. Google Play's licence check (LVL)
 * can't be had here: it always refuses, so no download ever starts, and each client that asks is
 * told STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

public class DownloaderService extends Service {
    /** The running service's messenger, and the clients that wait for it to run. */
    private static Messenger sRunning;
    private static final List<IDownloaderClient> sWaiting = new ArrayList<IDownloaderClient>();

    private int mState;
    private Messenger mClient;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClient = msg.replyTo;
                sendState();
            }
        }
    });

    /** Tells the client the state, once the licence has been checked. */
    private void sendState() {
        if (mClient != null && mState != 0) {
            try {
                mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /** Connects the client now if the service runs, else when it starts. */
    public static void connect(IDownloaderClient client) {
        if (sRunning != null) {
            client.onServiceConnected(sRunning);
        } else if (!sWaiting.contains(client)) {
            sWaiting.add(client);
        }
    }

    public static void disconnect(IDownloaderClient client) {
        sWaiting.remove(client);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = mMessenger;
        for (IDownloaderClient client : new ArrayList<IDownloaderClient>(sWaiting)) {
            client.onServiceConnected(mMessenger);
        }
        sWaiting.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The licence check refuses, so the service reports it and downloads nothing.
        mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
        sendState();
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        sRunning = null;
        super.onDestroy();
    }
}
