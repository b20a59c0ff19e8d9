package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the ad SDK's splash ad (an ad service, served by no registry). It fetches nothing:
 * it shows a plain placeholder ad in the container and counts it down, a tick each second, then
 * dismisses it; a tap on the skip view dismisses it at once and a tap on the ad reports a click.
 * With no app id or no position id there is no ad.
 */
public class SplashAD {
    public static final long SHOW_MILLIS = 5000;
    public static final int ERROR_NO_ID = 4001;

    public Activity activity;
    public View skipContainer;
    public String posId;
    public SplashADListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());
    public long endTime;
    public boolean dismissed = false;

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (!GDTADManager.getInstance().isInitialized() || TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onNoAD(new AdError(ERROR_NO_ID, "no app id or position id")));
            return;
        }
        handler.post(() -> {
            TextView ad = new TextView(activity);
            ad.setText("广告");
            ad.setTextSize(32);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
            ad.setGravity(Gravity.CENTER);
            ad.setOnClickListener(v -> listener.onADClicked());
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            skipContainer.setOnClickListener(v -> dismiss());
            endTime = SystemClock.elapsedRealtime() + SHOW_MILLIS;
            listener.onADLoaded(endTime);
            listener.onADPresent();
            listener.onADExposure();
            tick();
        });
    }

    public void tick() {
        if (dismissed) {
            return;
        }
        long left = endTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(left);
        handler.postDelayed(this::tick, Math.min(1000, left));
    }

    public void dismiss() {
        if (!dismissed) {
            dismissed = true;
            handler.removeCallbacksAndMessages(null);
            listener.onADDismissed();
        }
    }
}
