package com.telnelix.watoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.core.AppState;
import app.dialog.PrivacyDialog;

import com.telnelix.watoo.activity.MainActivity;
import com.telnelix.watoo.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SplashFlowTest extends AppTestBase {

    @Test
    public void firstStartFetchesConfigUserAndPagesThenAsksForConsent() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);

        assertTrue(CoreApplication.getPrefs().getString("DeviceID", "").length() == 32);
        assertEquals(11, CoreApplication.getAppConfig().getVersionCode());
        assertTrue(CoreApplication.getPrefs().getString("Privacy", "").contains("产品隐私政策"));
        assertTrue(CoreApplication.getPrefs().getString("Authorization", "").contains("用户许可授权协议"));
        assertEquals(server.users.get(0).token, CoreApplication.getUserData().getToken());
        assertEquals(3, CoreApplication.newLogs.size());

        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        dialog.okButton.performClick();
        assertTrue(CoreApplication.getPrefs().getBoolean("FirstPrivacy", false));
        waitFor(() -> activity.isFinishing());
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
