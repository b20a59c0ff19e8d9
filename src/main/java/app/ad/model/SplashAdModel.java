/*
 * Loads a splash ad through the GDT SDK into the container and forwards its events to the
 * SplashListener. loadAd first runs the parent step that clears the container and starts the
 * timeout thread. It then initializes the SDK once with the shared appId and requests the ad for
 * posId. The present and no-ad callbacks set finished under the model's lock, the same lock
 * onTimeout takes, so the timer and the SDK settle only once which of them reports the outcome.
 */
package app.ad.model;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import app.core.Logger;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * <p>描述：广点通开屏逻辑Model</p>
 */
public class SplashAdModel extends AdViewModel {

    public SplashAdModel(int timeoutMillis, ViewGroup container, View adView, Handler handler, Activity activity, SplashListener listener) {
        super(timeoutMillis, container, adView, handler, activity, listener);
        modelTag = "OpenQB";
    }

    @Override
    public void loadAd() {
        super.loadAd();
        if(!GDTADManager.getInstance().isInitialized()) {
            GDTADManager.getInstance().initWith(activity.getApplicationContext(), appId);
        }
        adView.setVisibility(View.VISIBLE);
        new SplashAD(activity, adView, posId, new SplashADListener() {
            @Override
            public void onADClicked() {
                Logger.logInfo(logTag + "-onADClicked");
                listener.onClicked(false);
            }
            @Override
            public void onADDismissed() {
                Logger.logInfo(logTag + "-onADDismissed");
                listener.onDismissed();

            }
            @Override
            public void onADExposure() {
            }
            @Override
            public void onADLoaded(long expireTimestamp) {
                // The expiry timestamp goes out through onProgress unchanged, the same channel
                // that onADTick uses for remaining milliseconds.
                listener.onProgress(expireTimestamp);
            }
            @Override
            public void onADPresent() {
                synchronized (SplashAdModel.this) { finished = true; }
                Logger.logInfo(logTag + "-onADPresent");
                // After a timeout, onTimeout has already sent the timeout message, so the listener
                // is not told again.
                if(!timedOut) {
                    listener.onShown();
                }
            }
            @Override
            public void onADTick(long millisUntilFinished) {
                listener.onProgress(millisUntilFinished);
            }
            @Override
            public void onNoAD(AdError adError) {
                synchronized (SplashAdModel.this) { finished = true; }
                Logger.logInfo(logTag + "-onNoAD_" + adError.getErrorMsg());
                if(!timedOut) {
                    listener.onNoAd();
                }
            }
        }, timeoutMillis + 50).fetchAndShowIn(container);
    }
}
