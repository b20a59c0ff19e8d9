package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the ad SDK (served by no registry): keeps the app id it is started with.
 */
public class GDTADManager {
    public static final GDTADManager instance = new GDTADManager();
    public String appId = "";

    public static GDTADManager getInstance() {
        return instance;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId == null ? "" : appId;
        return isInitialized();
    }

    public boolean isInitialized() {
        return !TextUtils.isEmpty(appId);
    }
}
