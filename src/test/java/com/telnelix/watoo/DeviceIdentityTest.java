/*
 * Robolectric checks on what application startup leaves in static fields, on how the device id is
 * derived, and on the signature and device-info helpers. The id rule: with no OAID the id is the
 * hash of the UTDID, and once OaidHelper.oaid is set it becomes the hash of the OAID followed by
 * the package name, the same on every call.
 */
package com.telnelix.watoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.core.ApiResult;
import app.core.AppState;
import app.core.OaidHelper;
import app.download.DownloadManager;
import app.timer.PomodoroTimer;

import com.ut.device.UTDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceIdentityTest extends AppTestBase {

    @Test
    public void applicationStartsTheSdksAndSettings() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(OaidHelper.oaidPending);
        assertEquals(app, PomodoroTimer.appContext);
        assertEquals(app, CoreApplication.appContext);
        assertEquals("watoo_analytics", AppState.umengAppKey);
        assertEquals("official", AppState.channel);
        assertNotNull(AppState.wxApi);
        assertEquals(app.getExternalFilesDir("Download") + "/DM/", DownloadManager.getExternalDir());
        // The expected height is read from the platform's status_bar_height dimen, so the check
        // follows whatever Robolectric's resources define.
        assertEquals(app.getResources().getDimensionPixelSize(app.getResources().getIdentifier("status_bar_height", "dimen", "android")), AppState.statusBarHeight);
        // Both background arrays hold 12 ids, the same count the background picker lists in
        // SettingsTest.
        assertEquals(12, AppState.setBgIds.length);
        assertEquals(12, AppState.repeatBgIds.length);
    }

    @Test
    public void deviceIdIsStableAndHashesTheOaidOrTheUtdid() {
        String id = CoreApplication.generateUuid();
        // Two calls with unchanged inputs must give the same id.
        assertEquals(id, CoreApplication.generateUuid());
        assertEquals(ApiResult.hash(UTDevice.getUtdid(RuntimeEnvironment.getApplication())), id);
        // The hash output is 32 characters long.
        assertEquals(32, id.length());

        // Setting the static OAID switches the next call to the OAID branch, with the package name
        // appended before hashing.
        OaidHelper.oaid = "oaid-1";
        assertEquals(ApiResult.hash("oaid-1" + "com.telnelix.watoo"), CoreApplication.generateUuid());
    }

    @Test
    public void signatureMd5AndDeviceInfo() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty name and a name with no installed package both give null rather than throwing.
        assertNull(CoreApplication.getSignMd5(app, ""));
        assertNull(CoreApplication.getSignMd5(app, "com.example.unknown"));
        PackageInfo unsigned = new PackageInfo();
        unsigned.packageName = "com.example.unsigned";
        shadowOf(app.getPackageManager()).installPackage(unsigned);
        // A package installed with no signatures also gives null.
        assertNull(CoreApplication.getSignMd5(app, "com.example.unsigned"));

        PackageInfo signed = new PackageInfo();
        signed.packageName = "com.example.signed";
        signed.signatures = new Signature[]{new Signature("abc0"), new Signature("ff")};
        shadowOf(app.getPackageManager()).installPackage(signed);
        // MD5 of the first signature's bytes 0xab 0xc0
        assertEquals("5e15bc9ddb253afbab639fba8ef14169", CoreApplication.getSignMd5(app, "com.example.signed"));

        // Under Robolectric the two entries are empty strings; a null context gives two nulls
        // instead of an exception.
        assertArrayEquals(new String[]{"", ""}, CoreApplication.getDeviceInfo(app));
        assertArrayEquals(new String[]{null, null}, CoreApplication.getDeviceInfo(null));
    }
}
