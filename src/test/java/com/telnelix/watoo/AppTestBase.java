package com.telnelix.watoo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;
import app.ad.model.TimeoutModel;
import app.core.AppState;
import app.core.OaidHelper;

import com.qq.e.comm.managers.GDTADManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test in the app as Robolectric creates it from the manifest, against the API server
 * replacement on the port of AppState.hostListUrl. Static state that outlives one app is reset.
 * The launcher (WatooLauncher) runs the same way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public ApiServer server;

    @Before
    public void startServer() throws Exception {
        AppState.appConfig = null;
        AppState.userData = null;
        AppState.apiHosts = null;
        CoreApplication.newLogs.clear();
        CoreApplication.deletedLogs.clear();
        CoreApplication.backgroundId = 0;
        TimeoutModel.appId = "";
        TimeoutModel.posId = "";
        GDTADManager.getInstance().appId = "";
        OaidHelper.oaid = "";
        // As a phone would decode raw/ticking.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        server = ApiServer.start(AppState.hostListUrl);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock in steps of stepMillis, until the condition holds; worker
     * threads run in real time meanwhile.
     */
    public static void waitFor(BooleanSupplier condition, long stepMillis) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10);
    }
}
