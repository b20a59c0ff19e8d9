package app.ad.model;

import android.os.Handler;
import android.view.ViewGroup;

import app.core.Logger;

/**
 * <p>描述：超时Model</p>
 */
public abstract class TimeoutModel {

    public static String defaultTokenA="";
    public static String defaultTokenB="";
    public static String defaultTokenC="";

    /**
     * 广点通的应用ID和广告位ID
     */
    public static String appId = "";
    public static String posId = "";

    public String modelTag = "BaseMyModel";

    public String modelName = getClass().getSimpleName();

    public Handler handler;

    public boolean timedOut = false;
    public int timeoutMillis = 1000;
    public boolean finished = false;

    public ViewGroup container;

    public TimeoutModel() {}

    public abstract void loadAd();

    public void startTimer() {
        // A model that has already timed out never starts another timer.
        if(timedOut) {
            return;
        }
        new Thread(() -> {
            long time = System.currentTimeMillis();
            // The thread polls every 10 ms until finished is set. onTimeout sets finished too, so
            // the loop stops after one timeout.
            while(!finished) {
                if(System.currentTimeMillis() - time > timeoutMillis) {
                    onTimeout();
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * This runs on the timer thread. handler must be non-null, and it delivers TIMEOUT_MSG_ID on
     * its own looper. It holds the model's lock, as the ad callbacks do when they finish the
     * model, so a timeout after such a callback is dropped.
     */
    private synchronized void onTimeout() {
        if(finished) {
            return;
        }
        Logger.logInfo(modelName + "_TimeOut");
        timedOut = true;
        finished = true;
        // 通过Handler发送超时消息
        handler.sendEmptyMessage(BaseModelLayout.TIMEOUT_MSG_ID);
    }

    public TimeoutModel(int timeoutMillis, ViewGroup container, Handler handler) {
        // Zero or negative timeouts fall back to 1000 ms. The container must be non-null and is
        // emptied right away.
        this.timeoutMillis = timeoutMillis <= 0 ? 1000 : timeoutMillis;
        this.container = container;
        this.handler = handler;
        container.removeAllViews();
    }
}
