package com.telnelix.watoo.widget.MyAF;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ad.model.AdViewModel;
import app.ad.model.BaseModelLayout;
import app.ad.model.SplashAdModel;
import app.core.Logger;

import com.telnelix.watoo.R;

import java.util.Locale;

/**
 * The splash ad: loads the models that the config's OpenType names, one after another, until one
 * shows; a timeout or no ad goes to the next, and none left goes on to the main screen.
 */
public class MyOpenLayout extends BaseModelLayout<AdViewModel> implements AdViewModel.SplashListener {

    public interface OpenLayoutListener {
        void jumpToMain();

        void onAdFinished();
    }

    public static final int AD_TIMEOUT_MILLIS = 3000;

    // Set in initLayout, which runs before this class's field initializers: none of these has one.
    public ViewGroup adContainer;
    public TextView skipView;
    public Handler timeoutHandler;

    public Activity activity;
    public OpenLayoutListener listener;
    public int modelIndex;
    public boolean clicked;

    public MyOpenLayout(Context context) {
        super(context);
    }

    public MyOpenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_open_ad, this, true);
        adContainer = findViewById(R.id.Layout_Open_Ad_Container);
        skipView = findViewById(R.id.Layout_Open_Ad_Skip);
        timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TIMEOUT_MSG_ID) {
                    loadNextModel();
                }
            }
        };
    }

    @Override
    public AdViewModel createModel(String modelType) {
        if ("1".equals(modelType)) {
            return new SplashAdModel(AD_TIMEOUT_MILLIS, adContainer, skipView, timeoutHandler, activity, this);
        }
        return null;
    }

    public void loadAd(int openType, Activity activity, OpenLayoutListener listener) {
        this.activity = activity;
        this.listener = listener;
        if (!fillModels(openType)) {
            listener.jumpToMain();
            return;
        }
        modelIndex = -1;
        loadNextModel();
    }

    public void loadNextModel() {
        do {
            modelIndex++;
        } while (modelIndex < models.size() && models.get(modelIndex) == null);
        if (modelIndex >= models.size()) {
            listener.jumpToMain();
            return;
        }
        currentModel = models.get(modelIndex);
        Logger.logInfo(className + "-load " + currentModel.modelTag);
        currentModel.loadAd();
    }

    /**
     * Called when the screen comes back: after a click on the ad, goes on to the main screen.
     */
    public void resumeAd() {
        if (clicked) {
            clicked = false;
            listener.jumpToMain();
        }
    }

    @Override
    public void onClicked(boolean clickedCountdown) {
        clicked = true;
    }

    @Override
    public void onProgress(long millisLeft) {
        skipView.setText(String.format(Locale.getDefault(), "跳过 %d", (millisLeft + 999) / 1000));
    }

    @Override
    public void onDismissed() {
        listener.onAdFinished();
        listener.jumpToMain();
    }

    @Override
    public void onShown() {
        Logger.logInfo(className + "-shown");
    }

    @Override
    public void onNoAd() {
        loadNextModel();
    }
}
