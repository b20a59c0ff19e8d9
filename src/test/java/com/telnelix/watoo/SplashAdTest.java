/*
 * Robolectric tests of the splash ad in StartActivity's MyOpenLayout: each test writes OpenType
 * and the two ad ids into the test server's config, builds the activity, then waits for an ad
 * view, the skip countdown and the finish that starts MainActivity. They cover no ad, a full 5 s
 * countdown, skipping, empty ids, a timeout with no further model and a click that leaves the app.
 */
package com.telnelix.watoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.ad.model.BaseModelLayout;

import com.telnelix.watoo.activity.MainActivity;
import com.telnelix.watoo.activity.StartActivity;
import com.telnelix.watoo.widget.MyAF.MyOpenLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A returning user (consent given) goes from the splash flow to the ad step.
 */
public class SplashAdTest extends AppTestBase {
    public ActivityController<StartActivity> controller;
    /**
     * Uptime when the activity was built, used to check whether the 5 s countdown ran out before
     * MainActivity started.
     */
    public long startedAt;

    @Before
    public void consentGiven() {
        // Stored before any activity is built, as each test builds its own.
        CoreApplication.getPrefs().edit().putBoolean("FirstPrivacy", true).apply();
    }

    /**
     * The config must be set before the activity is built, since building runs startup.
     */
    private MyOpenLayout startWithAd(int openType, String appId, String posId) {
        server.config().addProperty("OpenType", openType);
        server.config().addProperty("QAID", appId);
        server.config().addProperty("QOID", posId);
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        startedAt = android.os.SystemClock.uptimeMillis();
        return controller.get().adLayout;
    }

    private TextView awaitAd(MyOpenLayout layout) {
        // The ad view is added asynchronously and is the container's first child.
        waitFor(() -> layout.adContainer.getChildCount() > 0);
        return (TextView) layout.adContainer.getChildAt(0);
    }

    /**
     * Waits in steps of stepMillis until StartActivity finishes, then checks that the next started
     * activity is MainActivity.
     */
    private void assertStartsMain(long stepMillis) {
        StartActivity activity = controller.get();
        waitFor(activity::isFinishing, stepMillis);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void defaultOpenTypeGoesToMainWithoutAd() {
        // OpenType -1 builds no models, so startup goes straight to MainActivity.
        MyOpenLayout layout = startWithAd(-1, "app-1", "pos-1");
        assertStartsMain(10);
        assertTrue(layout.models.isEmpty());
        assertEquals(0, layout.adContainer.getChildCount());
    }

    @Test
    public void adShowsCountsDownThenMain() {
        MyOpenLayout layout = startWithAd(1, "app-1", "pos-1");
        assertEquals("广告", awaitAd(layout).getText().toString());
        assertEquals(View.VISIBLE, layout.skipView.getVisibility());
        // The skip text starts at 5 and counts down; at 3 the activity is still open, and it
        // finishes only after at least 5000 ms.
        assertEquals("跳过 5", layout.skipView.getText().toString());
        waitFor(() -> "跳过 3".equals(layout.skipView.getText().toString()), 100);
        assertFalse(controller.get().isFinishing());
        assertStartsMain(100);
        assertTrue(android.os.SystemClock.uptimeMillis() - startedAt >= 5000);
    }

    @Test
    public void skipGoesToMainAtOnce() {
        MyOpenLayout layout = startWithAd(1, "app-1", "pos-1");
        awaitAd(layout);
        // Skipping starts MainActivity before the countdown ends.
        layout.skipView.performClick();
        assertStartsMain(10);
        assertTrue(android.os.SystemClock.uptimeMillis() - startedAt < 5000);
    }

    @Test
    public void noIdsMeansNoAd() {
        // Empty ids give no ad even with OpenType 1.
        MyOpenLayout layout = startWithAd(1, "", "");
        assertStartsMain(10);
        assertEquals(0, layout.adContainer.getChildCount());
    }

    @Test
    public void timeoutGoesToTheNextModelAndNoneLeftGoesToMain() {
        // OpenType 12 gives two slots with the second null; the timeout message moves on to that
        // slot, and finding no model there leads to MainActivity.
        MyOpenLayout layout = startWithAd(12, "app-1", "pos-1");
        awaitAd(layout);
        assertEquals(2, layout.models.size());
        assertNull(layout.models.get(1));
        layout.timeoutHandler.sendEmptyMessage(BaseModelLayout.TIMEOUT_MSG_ID);
        assertStartsMain(10);
    }

    @Test
    public void clickOnAdThenBackToTheAppGoesToMain() {
        MyOpenLayout layout = startWithAd(1, "app-1", "pos-1");
        awaitAd(layout).performClick();
        // Pausing and stopping stand for leaving the app after the click; the countdown reaches 1,
        // yet 3 more seconds pass without finishing until the activity is restarted and resumed.
        controller.pause().stop();
        waitFor(() -> layout.adContainer.getChildCount() > 0 && layout.skipView.getText().toString().equals("跳过 1"), 100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(controller.get().isFinishing());
        controller.restart().resume();
        assertStartsMain(10);
    }
}
