package com.alsalin.games.worldship;

/**
 * The app's expansion file download service, started through DownloaderClientMarshaller.
 */
public class DownloaderService extends com.google.android.vending.expansion.downloader.impl.DownloaderService {
}
