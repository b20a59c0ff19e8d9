/*
 * Drives the splash sequence as a chain in which each step starts the next only on success.
 * fetchConfig stores the app config and policy pages, fetchUserData gets a token for the device
 * id, and checkUpdate may show an update dialog. showPrivacyOrLogGuide asks for consent on first
 * run, and proceedStartup loads the opening ad, whose layout calls jumpToMain. Network work runs
 * on worker threads, and each handoff returns through handler.post. Any failure posts
 * MSG_LOAD_FAILED, whose dialog restarts from fetchConfig or exits, while canJump stops navigation
 * while the screen is paused.
 */
package com.telnelix.watoo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.ad.model.TimeoutModel;
import app.core.ApiResult;
import app.core.AppState;
import app.core.Logger;
import app.core.model.AppVersion;
import app.core.model.MembershipInfo;
import app.core.model.RecordItem;
import app.dialog.PrivacyDialog;
import app.dialog.TipDialog;
import app.dialog.UpdateDialog;
import app.download.DownloadManager;
import app.network.ApiClient;
import app.network.ApiResponse;
import app.network.ResultCode;
import app.network.WebClient;

import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;
import com.telnelix.watoo.base.BaseActivity;
import com.telnelix.watoo.widget.MyAF.MyOpenLayout;
import com.umeng.commonsdk.UMConfigure;

public class StartActivity extends BaseActivity implements MyOpenLayout.OpenLayoutListener {
    public static final int MSG_LOAD_FAILED = 614;
    /**
     * Set at construction; jumpToMain measures the one-second minimum splash time from this
     * moment.
     */
    public long startTime = System.currentTimeMillis();
    public SharedPreferences prefs;
    public MyOpenLayout adLayout;
    public String wxUnionId = null;//微信联合登录ID
    public String deviceId = null;//由OAID/UUID生成的设备标识
    /**
     * Cleared in onPause and set again in onResume so jumpToMain does not open MainActivity while
     * this screen is in the background.
     */
    public boolean canJump = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        prefs = CoreApplication.getPrefs();
        lastPauseTime = System.currentTimeMillis();
        wxUnionId = prefs.getString("WX_UnionID", "");
        deviceId = prefs.getString("DeviceID", "");
        // Clears the persisted config and user data so this launch relies on the values fetched
        // below.
        prefs.edit().remove("AppConfig").remove("UserData").apply();
        adLayout = findViewById(R.id.Activity_Start_Layout_Ad);
        fetchConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        canJump = true;
        adLayout.resumeAd();
    }

    /**
     * 获取软件配置信息
     */
    public void fetchConfig() {
        new Thread(() -> {
            try {
                // The device id is generated once and kept under "DeviceID"; generateUuid may
                // block up to 1.5 s waiting for the OAID, so it runs on this worker thread.
                if (TextUtils.isEmpty(deviceId)) {
                    //以OAID/UUID为设备唯一标识
                    deviceId = CoreApplication.generateUuid();
                    prefs.edit().putString("DeviceID", deviceId).apply();
                }
                //获取配置信息
                ApiResponse apiResponse = ApiClient.getAppConfig(AppState.appVersionCode, AppState.channel);
                // RESULT_MESSAGE shows the server's text in the retry dialog; RESULT_FAILED goes
                // to the catch, which shows the default text.
                if (apiResponse.getStatus() == ResultCode.RESULT_MESSAGE) {
                    handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, apiResponse.getMessage()));
                    return;
                } else if (apiResponse.getStatus() == ResultCode.RESULT_FAILED) {
                    throw new Exception(apiResponse.getMessage());
                }
                AppVersion config = ApiResult.getGson().fromJson(apiResponse.getData(), AppVersion.class);
                if (apiResponse.getStatus() == 0) {
                    config = ApiResult.getGson().fromJson(apiResponse.getData(), AppVersion.class);
                    // An ad id is taken only when present and not the literal text NULL in any
                    // letter case.
                    if (!TextUtils.isEmpty(config.getQaId()) && !config.getQaId().toUpperCase().equals("NULL")) {
                        TimeoutModel.appId = config.getQaId();
                    }
                    if (!TextUtils.isEmpty(config.getQoId()) && !config.getQoId().toUpperCase().equals("NULL")) {
                        TimeoutModel.posId = config.getQoId();
                    }
                }
                // Gson yields null for empty data, and that case is reported as a load failure.
                if (config == null) {
                    throw new Exception("获取数据失败");
                }
                CoreApplication.setAppConfig(config);//此数据不为空
                // Policy pages are optional: a failed download is only logged and startup
                // continues.
                try {
                    //保存隐私政策和授权协议内容
                    savePolicyPages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hands the next step to the UI thread's handler, which then starts its own worker
                // thread.
                handler.post(this::fetchUserData);
            } catch (Exception e) {
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
                Logger.logException(e);
            }
        }).start();
    }

    public void fetchUserData() {
        new Thread(() -> {
            // 此方法用于从服务器端获取用户数据
            try {
                if (TextUtils.isEmpty(deviceId)) {
                    //以OAID/UUID为设备唯一标识
                    deviceId = CoreApplication.generateUuid();
                    prefs.edit().putString("DeviceID", deviceId).apply();
                }
                // Status 0 with a parsable body stores the user data, clears downloads through
                // deleteOlderThan(0) and moves on to checkUpdate; any other status or a null body
                // posts MSG_LOAD_FAILED.
                ApiResponse userResult = ApiClient.getTokenByDeviceId(deviceId);
                if (userResult.getStatus() == 0) {
                    MembershipInfo mInfo = ApiResult.getGson().fromJson(userResult.getData(), MembershipInfo.class);
                    if (mInfo == null) {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        return;
                    }
                    CoreApplication.setUserData(mInfo);//保存账号数据
                    DownloadManager.deleteOlderThan(0);
                    handler.post(this::checkUpdate);
                } else {
                    if (userResult.getStatus() == ResultCode.RESULT_MESSAGE) {
                        handler.hideLoading();
                        handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, userResult.getMessage()));
                        return;
                    }
                    handler.hideLoading();
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            } catch (Exception e) {
                Logger.logDebug("用户数据查找失败");
                Logger.logException(e);
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        }).start();
    }

    /*
     * 检查版本更新
     * */
    private void checkUpdate() {
        // The dialog appears only when the server's version code is higher; cancelling it exits if
        // getVersionMust is true, otherwise startup goes on to the privacy step.
        if (AppState.appVersionCode < CoreApplication.getAppConfig().getVersionCode()) {
            Dialog updateDialog = new UpdateDialog(this, CoreApplication.getAppConfig(), this).setCancelListener((d, w) -> {
                d.cancel();
            });
            updateDialog.setOnCancelListener(dialog -> {
                if (CoreApplication.getAppConfig().getVersionMust()) {
                    finish();
                } else {
                    showPrivacyOrLogGuide();
                }
            });
            updateDialog.show();
        } else {
            showPrivacyOrLogGuide();
        }
    }

    /*
     * 读取隐私政策和授权协议
     * */
    private void savePolicyPages() {
        // Each page is saved only on status 0, so an earlier stored copy stays when a fetch fails.
        ApiResponse htmlResult = WebClient.fetch(CoreApplication.getAppConfig().getPrivacyUrl());
        if (htmlResult.getStatus() == 0) {
            prefs.edit().putString("Privacy", htmlResult.getData()).apply();
        }
        htmlResult = WebClient.fetch(CoreApplication.getAppConfig().getAuthorizationUrl());
        if (htmlResult.getStatus() == 0) {
            prefs.edit().putString("Authorization", htmlResult.getData()).apply();
        }
    }

    /*
     * 展示隐私协议
     * */
    private void showPrivacyOrLogGuide() {
        // Consent is recorded by the presence of "FirstPrivacy"; closing the dialog continues
        // without writing it, so the dialog returns on the next launch and analytics stays
        // uninitialized.
        if (!CoreApplication.getPrefs().contains("FirstPrivacy")) {
            //显示隐私政策 选择后才能进入下一个页面
            new PrivacyDialog(this).setPrivacyListener((d, w) -> {
                Intent intent = new Intent(StartActivity.this, WebActivity.class);
                intent.putExtra("value", 1);
                startActivity(intent);
            }).setAuthorizationListener((d, w) -> {
                Intent intent = new Intent(StartActivity.this, WebActivity.class);
                intent.putExtra("value", 0);
                startActivity(intent);
            }).setOkListener((d, w) -> {
                d.cancel();
                CoreApplication.getPrefs().edit().putBoolean("FirstPrivacy", true).apply();
                //再次加载
                proceedStartup();
            }).setCloseListener((d, w) -> {
                d.cancel();
                proceedStartup();
            }).show();
            // Seeds three sample logs with statuses 0, 1 and 2 and ids from the current time plus
            // 1 to 3, so the ids differ even within one millisecond. The whole list is then saved
            // as "NewLogData" each time the dialog is shown.
            RecordItem log = new RecordItem();
            log.setItemId(System.currentTimeMillis() + 1);
            log.setStatus(0);
            log.setData("单击编辑事件");
            CoreApplication.newLogs.add(log);
            log = new RecordItem();
            log.setItemId(System.currentTimeMillis() + 2);
            log.setStatus(1);
            log.setData("双击完成事件");
            CoreApplication.newLogs.add(log);
            log = new RecordItem();
            log.setItemId(System.currentTimeMillis() + 3);
            log.setStatus(2);
            log.setData("左右滑动试下");
            CoreApplication.newLogs.add(log);
            CoreApplication.getPrefs().edit().putString("NewLogData", ApiResult.getGson().toJson(CoreApplication.newLogs)).apply();
        } else {
            //加载程序
            proceedStartup();
        }
    }

    /*
     * 加载程序
     * */
    private void proceedStartup() {
        canJump = true;
        new Thread(() -> {
            //判断是否同意隐私政策
            if (CoreApplication.getPrefs().contains("FirstPrivacy")) {
                UMConfigure.init(StartActivity.this, AppState.umengAppKey, AppState.channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            }
        }).start();
        // AppState.appConfig was set by setAppConfig in fetchConfig before this chain could start.
        adLayout.loadAd(AppState.appConfig.getOpenType(), this, this);
    }

    @Override
    public void jumpToMain() {
        // Example: a call 400 ms after creation gives diff 600, so a thread sleeps 600 ms and
        // calls again on the UI thread, where diff is now at most 0.
        long diff = 1000L - (System.currentTimeMillis() - startTime);//启动页至少停留1秒
        if (diff > 0) {
            new Thread(() -> {
                Logger.logInfo("时间没到.等待");
                try {
                    Thread.sleep(diff);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(this::jumpToMain);
            }).start();
        } else {
            // If the screen is paused at this moment, the jump is skipped.
            if (canJump) {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onAdFinished() {
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj carries a server message when present; retry restarts the whole chain from
        // fetchConfig, and exit closes the activity.
        if (msg.what == MSG_LOAD_FAILED) {
            String message = "数据加载失败";
            if (msg.obj != null) {
                message = (String) msg.obj;
            }
            TipDialog dialog = new TipDialog(this, message);
            dialog.setOkButton((d, w) -> {
                        d.cancel();
                        fetchConfig();
                    }, "重试")
                    .setCloseButton((d, w) -> {
                        d.cancel();
                        finish();
                    }, "退出")
                    .show();
        }
    }
}
