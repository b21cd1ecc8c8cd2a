package com.alsalin.games.worldship;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's main activity, in which the Lua engine runs. Its lifecycle is handed on to the SDK
 * through OASISPlatformHelper.
 */
public class Worldship extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OASISPlatformHelper.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        OASISPlatformHelper.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OASISPlatformHelper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        OASISPlatformHelper.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        OASISPlatformHelper.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        OASISPlatformHelper.getInstance().onDestroy();
        super.onDestroy();
    }
}
