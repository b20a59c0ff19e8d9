/*
 * Writes fixed start-up values into AppState's static fields: the identity and version values, the
 * host-list location, the external storage path and the two background drawable tables.
 */
package app.core;

import android.os.Environment;

import com.telnelix.watoo.R;

/**
 * Fills AppState's defaults. It runs before CoreApplication.appContext is set, so it reads no
 * preferences.
 */
public class AppStateDefaults {

    public static void initDefaults() {
        AppState.packageName = "com.telnelix.watoo";
        AppState.appName = "Watoo";
        AppState.versionName = "2.1.1";
        AppState.appVersionCode = 11;
        AppState.wxAppId = "";
        // The API server: the replacement in stubs/ on this machine.
        AppState.hostListUrl = "http://localhost:18931/hosts";
        // The external storage path is read once here, so a later change of storage is not
        // reflected in AppState.
        AppState.externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // setBgIds and repeatBgIds are parallel: one index picks both the swatch and the page
        // background. An entry added or moved in one array must go to the same position in the
        // other.
        AppState.setBgIds = new int[]{R.drawable.set_bg_0, R.drawable.set_bg_1, R.drawable.set_bg_2,
                R.drawable.set_bg_3, R.drawable.set_bg_4, R.drawable.set_bg_5, R.drawable.set_bg_6,
                R.drawable.set_bg_7, R.drawable.set_bg_8, R.drawable.set_bg_9, R.drawable.set_bg_10,
                R.drawable.set_bg_11};
        AppState.repeatBgIds = new int[]{R.drawable.repeat_bg_0, R.drawable.repeat_bg_1,
                R.drawable.repeat_bg_2, R.drawable.repeat_bg_3, R.drawable.repeat_bg_4,
                R.drawable.repeat_bg_5, R.drawable.repeat_bg_6, R.drawable.repeat_bg_7,
                R.drawable.repeat_bg_8, R.drawable.repeat_bg_9, R.drawable.repeat_bg_10,
                R.drawable.repeat_bg_11};
    }
}
