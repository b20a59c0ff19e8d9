/*
 * Counts down a fixed duration on an Android Handler, calling a listener about once a second with
 * the time left and once at the end. start sets an end time on the elapsed-realtime clock and
 * posts the first tick. Each tick schedules the next one until time runs out. pause saves the time
 * left and resume rebuilds the end time from it, so time spent paused is not counted.
 */
package app.timer2;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CountdownTimer {

    public TickListener listener;
    public final long duration;
    public final long interval;
    public Date startDate;
    public boolean paused = false;
    public boolean running = false;
    public long remainingTime;
    public long endTime;
    public static final int TICK_MESSAGE = 1;
    /**
     * Built with the no-argument Handler constructor, so it needs a Looper on the thread that
     * creates the timer, and ticks and listener calls run on that thread. The body locks the
     * timer, as start does.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (paused) {
                    return;
                }

                final long millisLeft = endTime - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    finish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    notifyTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + interval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += interval;

                    // Example: with an interval of 1000 and onTick taking 250 ms, the delay is
                    // 750. If onTick takes 2300 ms, the delay starts at -1300 and the loop raises
                    // it to 700.
                    sendMessageDelayed(obtainMessage(TICK_MESSAGE), delay);
                }
            }
        }
    };

    public CountdownTimer(long duration) {
        this.duration = duration;
        this.interval = 1000;
    }

    private void finish() {
        this.running = false;
        if (listener != null) listener.onFinish();
    }

    private void notifyTick(long leftMillis) {
        if (listener != null) listener.onTick(leftMillis);
    }

    /**
     * Pause the timer.
     */
    public final void pause() {
        handler.removeMessages(TICK_MESSAGE);
        remainingTime = endTime - SystemClock.elapsedRealtime();
        this.running = false;
        this.paused = true;
    }

    /**
     * Resume the timer.
     *
     * @return the remaining time in milliseconds
     */
    public long resume() {
        // Uses the remainingTime saved by pause. Without a prior pause it is 0, so the end time is
        // now and the first tick finishes the timer.
        endTime = SystemClock.elapsedRealtime() + remainingTime;
        handler.sendMessage(handler.obtainMessage(TICK_MESSAGE));
        this.running = true;
        this.paused = false;
        return remainingTime;
    }

    public final synchronized CountdownTimer start() {
        // A zero or negative duration calls onFinish at once and posts no tick.
        if (duration <= 0) {
            finish();
            return this;
        }

        endTime = SystemClock.elapsedRealtime() + duration;
        startDate = new Date();
        handler.sendMessageDelayed(handler.obtainMessage(TICK_MESSAGE), 1);
        this.running = true;
        this.paused = false;
        return this;
    }

    public long getDurationMinutes() {
        return TimeUnit.MILLISECONDS.toMinutes(duration);
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isRunning() {
        return running;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike pause, stop saves no remaining time, so a later resume uses whatever value an earlier
     * pause left.
     */
    public final void stop() {
        handler.removeMessages(TICK_MESSAGE);
        this.running = false;
    }

    public interface TickListener {

        void onFinish();

        void onTick(long millisLeft);
    }
}
