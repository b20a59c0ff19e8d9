/*
 * Sets up the app as a whole, ignores the system font scale and holds static state shared across
 * the process: the preferences file named "Data", in-memory log lists, the selected background
 * index and the application context. getAppConfig and getUserData return the AppState copy if one
 * exists, and otherwise deserialize JSON from those preferences. The matching setters update both
 * the AppState copy and the preferences, so appContext must be assigned before any of them runs.
 * It also builds a device identifier from the OAID, waiting briefly for the asynchronous OAID
 * request started in onCreate. Finally, it computes an MD5 hex fingerprint of a package's first
 * signing certificate.
 */
package com.telnelix.watoo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import app.core.ApiResult;
import app.core.AppState;
import app.core.Logger;
import app.core.OaidHelper;
import app.core.model.AppVersion;
import app.core.model.MembershipInfo;
import app.core.model.RecordItem;

import com.bun.miitmdid.core.JLibrary;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.ut.device.UTDevice;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class CoreApplication extends Application {

    /**
     * StartActivity seeds this list with three sample entries on first launch and saves it as JSON
     * under "NewLogData".
     */
    public static List<RecordItem> newLogs = new ArrayList<>();//记录日志
    public static List<RecordItem> deletedLogs = new ArrayList<>();//记录日志
    /**
     * Index into the AppState background resource arrays; MainActivity reloads it from the "BG_ID"
     * preference on every resume, so the stored value must stay within those arrays' bounds.
     */
    public static int backgroundId = 0;
    /**
     * Assigned in MyApplication.onCreate; getPrefs and generateUuid dereference it, so they fail
     * if called before that.
     */
    public static Context appContext = null;

    public static SharedPreferences getPrefs() {
        return appContext.getSharedPreferences("Data", Context.MODE_PRIVATE);
    }

    /**
     * Lazily fills the cache; with no "AppConfig" entry, the empty default string makes Gson
     * return null, so the result can be null and the next call reads preferences again.
     */
    public static AppVersion getAppConfig() {
        if (AppState.appConfig == null) {
            SharedPreferences prefs = getPrefs();
            AppState.appConfig = ApiResult.getGson().fromJson(prefs.getString("AppConfig", ""), AppVersion.class);
        }
        return AppState.appConfig;
    }

    /**
     * Updates the cache and persists the JSON with apply, which writes to disk asynchronously.
     */
    public static void setAppConfig(AppVersion appConfig) {
        AppState.appConfig = appConfig;
        SharedPreferences prefs = getPrefs();
        String data = ApiResult.getGson().toJson(appConfig);
        prefs.edit().putString("AppConfig", data).apply();
    }

    /**
     * Same lazy pattern as getAppConfig, using the "UserData" key; returns null when nothing is
     * stored.
     */
    public static MembershipInfo getUserData() {
        if (AppState.userData == null) {
            SharedPreferences prefs = getPrefs();
            AppState.userData = ApiResult.getGson().fromJson(prefs.getString("UserData", ""), MembershipInfo.class);
        }
        return AppState.userData;
    }

    public static void setUserData(MembershipInfo userData) {
        AppState.userData = userData;
        SharedPreferences prefs = getPrefs();
        String data = ApiResult.getGson().toJson(userData);
        prefs.edit().putString("UserData", data).apply();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so this library setup is already done when the OAID request there
        // starts.
        JLibrary.InitEntry(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OaidHelper helper = new OaidHelper();
        // generateUuid later polls OaidHelper.oaidPending and OaidHelper.oaid to learn the outcome
        // of this request.
        helper.requestOaid(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies the font-scale reset below whenever the new
        // configuration carries a non-default scale.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();    //忽略系统字体缩放
        Configuration config = res.getConfiguration();
        // Any scale other than 1 is replaced by a default configuration, so text size ignores the
        // user's system font setting.
        if (config.fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Returns a two-element array of device id and MAC; an entry stays null when context is null
     * or the lookup throws.
     */
    public static String[] getDeviceInfo(Context context) {
        String[] json = new String[2];
        if (context != null) {
            try {
                json[0] = DeviceConfig.getDeviceIdForGeneral(context);
                json[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {
                //neglect
            }
        }
        return json;
    }

    /**
     * 获得设备的UUID
     */
    public static String generateUuid() {
        // Polls every 50 ms for at most 1500 ms while the OAID request is pending, so the calling
        // thread can block for about 1.5 seconds.
        long startTime = System.currentTimeMillis();
        while (OaidHelper.oaidPending) {
            long now = System.currentTimeMillis();
            if (now - startTime >= 1500) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String uuid;
        // Without an OAID the utdid is used; with one, the package name is appended to it. Either
        // string is then passed through ApiResult.hash.
        if (TextUtils.isEmpty(OaidHelper.oaid)) {
            //生成UUID
            uuid = UTDevice.getUtdid(appContext);
            Logger.logInfo("生成UUID");
        } else {
            uuid = OaidHelper.oaid;
            Logger.logInfo("生成OAID" + OaidHelper.oaid + AppState.packageName);
            uuid += AppState.packageName;
        }
        //生成UUID
        return ApiResult.hash(uuid);
    }

    /**
     * 获取指定包名应用签名的MD5
     */
    public static String getSignMd5(Context appContext, String pkgName) {
        if (appContext == null) {
            throw new IllegalAccessError("Context is null!!!");
        }
        Signature[] sigs = getSignatures(appContext, pkgName);
        if ((sigs == null) || (sigs.length == 0)) {
            Logger.logDebug("signs is null");
            return null;
        }
        // Only the first signature is hashed; any further signers are ignored.
        if (sigs.length > 0) {
            return hexMd5(sigs[0].toByteArray());
        }
        return null;
    }

    /*根据包名获取对应 app signature*/
    public static Signature[] getSignatures(Context context, String packageName) {

        if (packageName == null || packageName.length() == 0) {
            Logger.logDebug("getSignature, packageName is null");
            return null;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            // Returns null for an empty package name, a package that is not installed or a null
            // PackageInfo; getSignMd5 then logs the case and returns null.
            info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info == null) {
                Logger.logDebug("info is null, packageName = " + packageName);
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logDebug("NameNotFoundException");
            return null;
        }
        return info.signatures;
    }

    public static final String hexMd5(final byte[] b) {
        char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(b);
            final byte[] digest = algorithm.digest();
            // Each digest byte becomes two lowercase hex characters, high nibble first, so MD5's
            // 16 bytes give 32 characters.
            final char[] hex = new char[digest.length * 2];
            int idx = 0;
            for (byte aDigest : digest) {
                // The byte is sign-extended to int before the shift, so the mask is what keeps
                // only the high nibble; for 0xA3 (-93) left is 10 ('a') and right is 3.
                int left = (aDigest >>> 4) & 0x0f;
                hex[idx++] = HEX_DIGITS[left];
                final int right = aDigest & 0x0F;
                hex[idx++] = HEX_DIGITS[right];
            }
            return new String(hex);
        } catch (Exception e) {
            //neglect
        }
        // Reached if MD5 is unavailable or b is null, since either case throws inside the try.
        return null;
    }

}
