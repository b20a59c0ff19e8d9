/*
 * Finishes application startup on top of CoreApplication. It initializes the timer, default state
 * and cache and download paths, and assigns CoreApplication.appContext. It then reads the
 * analytics key and channel from manifest meta-data, registers wxApi and initializes the download
 * manager. Analytics is pre-initialized on every launch but fully initialized here only once the
 * "FirstPrivacy" preference exists; StartActivity performs that full init itself after consent.
 */
package com.telnelix.watoo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import app.core.AppState;
import app.core.AppStateDefaults;
import app.core.Logger;
import app.download.DownloadManager;
import app.timer.PomodoroTimer;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends CoreApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        PomodoroTimer.init(this);
        AppStateDefaults.initDefaults();
        AppState.cachePath = this.getCacheDir().getAbsolutePath();
        AppState.downloadPath = AppState.externalStoragePath + "/Download/Watoo/App/";
        // Must come before the getPrefs call below, which reads this static context.
        CoreApplication.appContext = this;
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // The UM_KEY meta-data is the analytics app key and UM_CHANNEL the channel. They are
            // passed to preInit and init in that order.
            AppState.umengAppKey = ai.metaData.getString("UM_KEY");
            Logger.logInfo("统计KEY:" + AppState.umengAppKey);
            AppState.channel = ai.metaData.getString("UM_CHANNEL");
            Logger.logInfo("统计渠道:" + AppState.channel);
            // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
            UMConfigure.preInit(CoreApplication.appContext, AppState.umengAppKey, AppState.channel);
            //判断是否同意隐私政策
            if (getPrefs().contains("FirstPrivacy")) {
                // 必须调用初始化
                UMConfigure.init(this, AppState.umengAppKey, AppState.channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            }

            //统计页面访问
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } catch (PackageManager.NameNotFoundException e) {
            // Only getApplicationInfo throws this, so the key and channel stay unset and the rest
            // of startup still runs.
            e.printStackTrace();
        }
        // Logs the MD5 of the first signing certificate, or null if it cannot be read.
        Logger.logInfo("签名:" + CoreApplication.getSignMd5(this, AppState.packageName));
        AppState.apiHost = null;
        AppState.wxApi = WXAPIFactory.createWXAPI(this, AppState.wxAppId);
        AppState.wxApi.registerApp(AppState.wxAppId);

        //DownloadManager 初始化
        DownloadManager.setLogEnabled(false);
        DownloadManager.init(this);
        //状态栏高度
        Resources res = this.getResources();
        // Looks up the platform's status_bar_height dimension by name; an unknown name gives
        // identifier 0, for which getDimensionPixelSize throws.
        AppState.statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height",
                "dimen", "android"));
        getApplicationInfo();
        Logger.logDebug("");
    }

}
