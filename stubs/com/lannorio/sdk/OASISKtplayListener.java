/*
 * Stand-in for the publisher's SDK listeners of the community.
 */
package com.lannorio.sdk;

public interface OASISKtplayListener {
    interface OnStatusChangedListener {
        void onStatusChangedListener(boolean isNew);
    }

    interface OnSoundStartListener {
        void onSoundStart();
    }

    interface OnSoundStopListener {
        void onSoundStop();
    }
}
