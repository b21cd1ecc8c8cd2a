package com.alsalin.games.worldship;

/**
 * What DownloadHelper reports: onStart when the game may start, progress in 0..1, and status as a
 * type (1 download, 2 verify, 3 unzip) with a text id.
 */
public interface DownloadFinishCallback {
    void onStart();

    void updateProgress(float progress);

    void updateStatus(int type, int text_id);
}
