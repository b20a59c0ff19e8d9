/*
 * Robolectric tests that drive StartActivity's splash flow against the in-process ApiServer held
 * in the inherited server field. Each test first shapes the server (users, served config, a
 * stopped server or extra handlers) and then launches the activity. It picks up the dialog the
 * flow shows through ShadowDialog, clicks its buttons, and checks the resulting prefs, started
 * intents, files and log entries. awaitDialog and assertStartsMain are the shared checkpoints: the
 * first blocks until a dialog of a given class is showing, the second until the activity finishes
 * into MainActivity.
 */
package com.telnelix.watoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import apiserver.ApiServer;
import app.core.AppState;
import app.dialog.PrivacyDialog;
import app.dialog.TipDialog;
import app.dialog.UpdateDialog;
import app.download.DownloadManager;
import app.network.ApiClient;
import app.network.ResultCode;

import com.telnelix.watoo.activity.MainActivity;
import com.telnelix.watoo.activity.StartActivity;
import com.telnelix.watoo.activity.WebActivity;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class SplashFlowTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so the
     * splash chain is already running when the instance is returned.
     */
    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Both checks are needed because a dismissed dialog stays the latest one. After the retry
     * click, the old TipDialog is still latest but not showing, so this only returns once a fresh
     * one is shown.
     */
    private static <T extends Dialog> T awaitDialog(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later call only sees activities
     * started after this check.
     */
    private static void assertStartsMain(StartActivity activity) {
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstStartFetchesConfigUserAndPagesThenAsksForConsent() {
        // The flag is reset so that the wait further down proves consent triggered the init, not
        // an earlier test.
        UMConfigure.isInit = false;
        StartActivity activity = start();
        PrivacyDialog dialog = awaitDialog(PrivacyDialog.class);

        // The generated device id is persisted with a fixed length of 32 characters.
        assertEquals(32, CoreApplication.getPrefs().getString("DeviceID", "").length());
        assertEquals(server.baseUrl + "/files/privacy.html", CoreApplication.getAppConfig().getPrivacyUrl());
        assertTrue(CoreApplication.getPrefs().getString("AppConfig", "").contains("VersionCode"));
        assertTrue(CoreApplication.getPrefs().getString("Privacy", "").contains("产品隐私政策"));
        assertTrue(CoreApplication.getPrefs().getString("Authorization", "").contains("用户许可授权协议"));
        // The server list starts empty here, so its first user is the one created by
        // GetTokenByDeviceID for the new device id.
        assertEquals(server.users.get(0).token, CoreApplication.getUserData().getToken());
        assertTrue(CoreApplication.getPrefs().getString("UserData", "").contains(server.users.get(0).token));

        dialog.okButton.performClick();
        assertTrue(CoreApplication.getPrefs().getBoolean("FirstPrivacy", false));
        assertStartsMain(activity);
        waitFor(() -> UMConfigure.isInit);
        // Idling runs any tasks still posted to the main looper, so a toast queued by the flow
        // would have shown before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void serverMessageShowsAndExitCloses() {
        // Presetting the id makes the app send device-1, which matches the prepared user.
        // ApiServer.answerUser then answers with disabledMark as a message instead of the member
        // data.
        CoreApplication.getPrefs().edit().putString("DeviceID", "device-1").apply();
        ApiServer.User user = new ApiServer.User();
        user.deviceIds.add("device-1");
        user.disabledMark = "账号已停用";
        server.users.add(user);
        StartActivity activity = start();
        TipDialog dialog = awaitDialog(TipDialog.class);
        assertEquals("账号已停用", dialog.messageView.getText().toString());
        assertEquals("退出", dialog.closeButton.getText().toString());
        dialog.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerFailsAndRetryRunsTheChainAgain() throws Exception {
        // With the server down, the first call of the chain fails and the failure TipDialog
        // appears.
        server.stop();
        start();
        TipDialog dialog = awaitDialog(TipDialog.class);
        assertEquals("数据加载失败", dialog.messageView.getText().toString());
        assertEquals("重试", dialog.okButton.getText().toString());
        dialog.okButton.performClick();
        assertFalse(dialog.isShowing());
        // The server is still down, so the retry runs the chain again and fails again with a new
        // dialog instance.
        TipDialog again = awaitDialog(TipDialog.class);
        assertTrue(again != dialog);
        // A server is started again on the host-list port so the host-list case below gets real
        // answers.
        server = ApiServer.start(AppState.hostListUrl);

        // An empty host list makes a call fail, as an unreachable one does.
        AppState.apiHost = null;
        // Clearing both cached values makes ApiClient fetch the host list again, and the restarted
        // server now returns an empty list.
        AppState.apiHosts = null;
        server.hosts.clear();
        assertEquals(ResultCode.RESULT_FAILED, ApiClient.getAppConfig(AppState.appVersionCode, AppState.channel).getStatus());
    }

    @Test
    public void updateDownloadsTheFileAndOpensTheInstaller() throws Exception {
        // Raising VersionCode in the served config makes the splash offer an update before the
        // privacy step.
        server.config().addProperty("VersionCode", 12);
        server.config().addProperty("VersionName", "2.1.2");
        // The explanation is split on "|" into lines, so "修复|优化" with version 2.1.2 is displayed
        // as "版本:2.1.2\n修复\n优化".
        server.config().addProperty("VersionExplain", "修复|优化");
        StartActivity activity = start();
        UpdateDialog dialog = awaitDialog(UpdateDialog.class);
        assertEquals("版本:2.1.2\n修复\n优化", dialog.markView.getText().toString());
        dialog.okButton.performClick();
        // The button text switches to 重新下载 once the download has finished, and the installer
        // intent is started then.
        waitFor(() -> "重新下载".equals(dialog.okButton.getText().toString()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.telnelix.watoo.fileprovider", install.getData().getAuthority());
        // The file name is derived from the config's VersionUrl via ApiResult.toFileName, with
        // .apk appended.
        File apk = new File(DownloadManager.getExternalDir(), app.core.ApiResult.toFileName(CoreApplication.getAppConfig().getVersionUrl()) + ".apk");
        // The bytes come from the update file in stubs/server/files, served by ApiServer.file.
        assertTrue(new String(Files.readAllBytes(apk.toPath())).startsWith("Watoo update package"));

        dialog.cancelButton.performClick();
        PrivacyDialog privacy = awaitDialog(PrivacyDialog.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled first, so a second PrivacyDialog posted by the flow would be
        // counted here.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(PrivacyDialog.class::isInstance).count());
        assertEquals(3, CoreApplication.newLogs.size());
        privacy.okButton.performClick();
        assertStartsMain(activity);
        // assertStartsMain already consumed the MainActivity intent, so a null after three more
        // seconds shows nothing else was started.
        long later = SystemClock.uptimeMillis() + 3000;
        waitFor(() -> SystemClock.uptimeMillis() >= later);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A body that ends before its length is no download; a temp file that another download
        // grew and left is removed once it stops growing.
        server.http.createContext("/files/short.apk", ex -> {
            // The handler announces 100 bytes but writes only 10 before closing.
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write(new byte[10]);
            ex.close();
        });
        assertNull(DownloadManager.downloadToExternalNamed(server.baseUrl + "/files/short.apk", "short.apk", false, null));
        assertFalse(new File(DownloadManager.getExternalDir(), "short.apk").exists());
        // A 10-byte temp file is planted before the download starts. It is then grown to 20 bytes
        // after 300 ms, while the download is waiting on it.
        File temp = new File(DownloadManager.getExternalDir(), "grown.apk" + DownloadManager.TEMP_SUFFIX);
        Files.write(temp.toPath(), new byte[10]);
        CompletableFuture<String> download = CompletableFuture.supplyAsync(() -> DownloadManager.downloadToExternalNamed(
                server.baseUrl + "/files/watoo-update.apk", "grown.apk", false, null));
        Thread.sleep(300);
        Files.write(temp.toPath(), new byte[20]);
        // The result has the full update length, so the stale temp file was replaced by a complete
        // download within the 10-second limit.
        assertEquals(apk.length(), new File(download.get(10, TimeUnit.SECONDS)).length());
    }

    @Test
    public void mandatoryUpdateCancelledClosesTheApp() {
        server.config().addProperty("VersionCode", 12);
        server.config().addProperty("VersionMust", 1);
        StartActivity activity = start();
        UpdateDialog dialog = awaitDialog(UpdateDialog.class);
        // With VersionMust set to 1 the cancel button is hidden, so only cancelling the dialog
        // itself leads to the close.
        assertEquals(android.view.View.GONE, dialog.cancelButton.getVisibility());
        dialog.cancel();
        waitFor(activity::isFinishing);
    }

    @Test
    public void privacyLinksShowTheStoredPagesAndCloseGoesOnWithoutConsent() {
        StartActivity activity = start();
        PrivacyDialog dialog = awaitDialog(PrivacyDialog.class);
        dialog.privacyButton.performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        // The privacy button passes value 1 and the authorization button passes value 0 to the
        // page activity.
        assertEquals(1, privacy.getIntExtra("value", -1));
        dialog.authorizationButton.performClick();
        Intent authorization = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, authorization.getIntExtra("value", -1));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, authorization).setup().get();
        assertEquals("用户许可授权协议", ((android.widget.TextView) page.findViewById(R.id.Layout_Title_Txt)).getText().toString());
        // The page text is loaded as data, not from a URL, so it must come from the Authorization
        // text saved in prefs during startup.
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("免费使用"));
        page.findViewById(R.id.Layout_Title_Back).performClick();
        assertTrue(page.isFinishing());

        // The clicks above add log entries, held in newLogs and persisted under NewLogData.
        assertEquals(3, CoreApplication.newLogs.size());
        assertTrue(CoreApplication.getPrefs().getString("NewLogData", "").contains("双击完成事件"));
        // Closing without consent leaves FirstPrivacy unset, yet the flow still goes on to
        // MainActivity.
        dialog.closeButton.performClick();
        assertFalse(CoreApplication.getPrefs().contains("FirstPrivacy"));
        assertStartsMain(activity);
    }
}
