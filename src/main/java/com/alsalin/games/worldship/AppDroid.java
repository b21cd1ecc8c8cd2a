/*
 * Keeps the running Application in a static field for getInstance, which returns null until
 * onCreate runs, and installs a process-wide uncaught-exception handler before the superclass's
 * onCreate.
 */
package com.alsalin.games.worldship;

import android.app.Application;

import com.lannorio.sdk.OASISApplication;

public class AppDroid extends OASISApplication {
	private static Application instance = null;

	@Override
	public void onCreate() {
		instance = this;

		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler());

        super.onCreate();
    }
	
	public static Application getInstance() {
		return instance;
	}
}
