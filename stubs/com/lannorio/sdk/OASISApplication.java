/*
 * Stand-in for the publisher's SDK application: its onCreate does the SDK's setup.
 */
package com.lannorio.sdk;

import android.app.Application;

import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.utils.Utils;

public class OASISApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        PhoneInfo.instance().init(this);
    }
}
