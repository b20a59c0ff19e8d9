/*
 * Adds to the timeout model the ad view, the hosting activity and a listener for splash events.
 * Its loadAd clears the container and starts the timeout timer, and subclasses call it before they
 * request an ad.
 */
package app.ad.model;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>描述：带有广告View的Model</p>
 */
public class AdViewModel extends TimeoutModel {

    public String logTag = getClass().getSimpleName();

    public View adView;
    public Activity activity;

    public SplashListener listener;

    public interface SplashListener {
        void onClicked(boolean clickedCountdown);
        void onProgress(long millisLeft);
        void onDismissed();
        void onShown();
        void onNoAd();
    }

    public AdViewModel(int timeoutMillis, ViewGroup container, View adView, Handler handler, Activity activity, SplashListener listener) {
        super(timeoutMillis, container, handler);
        this.adView = adView;
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    public void loadAd() {
        container.removeAllViews();
        // startTimer returns at once if this model has already timed out, so a timed-out model
        // gets no second timer.
        startTimer();
    }
}
