/*
 * Stand-in for Google's APK expansion downloader: the download service as its client sees it.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Hands the client's messenger to the service, which answers through it with its state. */
    void onClientUpdated(Messenger clientMessenger);
}
