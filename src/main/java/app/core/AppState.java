package app.core;

import app.core.model.AppVersion;
import app.core.model.MembershipInfo;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.List;

/**
 * Process-wide settings and caches. AppStateDefaults.initDefaults fills them at start-up.
 */
public class AppState {
    /**
     * The AppVersion config cache of CoreApplication.getAppConfig/setAppConfig.
     */
    public static AppVersion appConfig;
    /**
     * The MembershipInfo cache of CoreApplication.getUserData/setUserData.
     */
    public static MembershipInfo userData;
    public static String packageName;
    public static String wxAppId;
    public static IWXAPI wxApi;
    public static String umengAppKey;
    public static String channel;
    /**
     * The API server's host, picked from apiHosts; null until ApiClient.getBaseUrl picks one.
     */
    public static String apiHost;
    public static List<String> apiHosts;
    /**
     * Where ApiClient fetches the list of API hosts.
     */
    public static String hostListUrl;
    /**
     * The version name sent as AV.
     */
    public static String versionName;
    public static String appName;
    public static int appVersionCode;
    public static String cachePath;
    public static String downloadPath;
    public static String externalStoragePath;
    /**
     * The status-bar height in pixels.
     */
    public static int statusBarHeight;
    /**
     * The 12 background choices: the swatch and the page background of each, in the same order.
     */
    public static int[] setBgIds;
    public static int[] repeatBgIds;
}
