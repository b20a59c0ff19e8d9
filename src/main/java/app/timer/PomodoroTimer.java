/*
 * Drives a single static pomodoro timer: work and break phases alternate according to
 * pomodoroCount, and their lengths come from SharedPreferences. While running, time left is a
 * deadline on SystemClock.elapsedRealtime; while paused or idle it is a stored remainder. init
 * must run before anything that reads preferences, and refreshDuration reloads the phase length
 * whenever the state is idle or skipped.
 */
package app.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class PomodoroTimer {

    public static final int DEFAULT_WORK_MINUTES = 25;
    public static final int DEFAULT_SHORT_BREAK_MINUTES = 5;
    public static final int DEFAULT_LONG_BREAK_MINUTES = 20;

    public static final int DEFAULT_LONG_BREAK_FREQUENCY = 4;

    public static final int PHASE_WORK = 0;
    public static final int PHASE_SHORT_BREAK = 1;
    public static final int PHASE_LONG_BREAK = 2;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_SKIPPED = 3;

    /**
     * A deadline on the elapsedRealtime clock, meaningful only while the state is running.
     */
    public static long endTimeMillis;
    public static long phaseDurationMillis;
    public static long remainingMillis;
    /**
     * Counts every completed or skipped phase, breaks included, and getCurrentPhase derives the
     * phase from it.
     */
    public static int pomodoroCount;
    public static int state;
    public static Context appContext;

    public static void init(Context context) {
        appContext = context;
        state = STATE_IDLE;
    }

    public static void start() {
        setState(STATE_RUNNING);
        // phaseDurationMillis is 0 after init until stop, reset or completePhase calls
        // refreshDuration.
        endTimeMillis = SystemClock.elapsedRealtime() + phaseDurationMillis;
    }

    public static void pause() {
        setState(STATE_PAUSED);
        // elapsedRealtime keeps counting through device sleep, so this difference is the real time
        // left.
        remainingMillis = endTimeMillis - SystemClock.elapsedRealtime();
    }

    public static void resume() {
        setState(STATE_RUNNING);
        // The deadline is rebuilt from the saved remainder, so time spent paused does not count.
        endTimeMillis = SystemClock.elapsedRealtime() + remainingMillis;
    }

    public static void skipPhase() {
        // Setting skipped before refreshDuration makes its switch take the reload branch, and
        // incrementing first loads the next phase's length.
        setState(STATE_SKIPPED);
        incrementPomodoroCount();
        refreshDuration();

    }

    public static void completePhase() {
        setState(STATE_IDLE);
        incrementPomodoroCount();
        refreshDuration();
    }

    public static void stop() {
        setState(STATE_IDLE);
        refreshDuration();
    }

    public static void reset() {
        setState(STATE_IDLE);
        // Zeroing the count makes the next phase a work phase.
        pomodoroCount = 0;
        refreshDuration();
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }

    public static long getPhaseDurationMillis() {
        return phaseDurationMillis;
    }

    public static long getRemainingMillis() {
        if (state == STATE_RUNNING) {
            // Once the deadline has passed this goes negative until refreshDuration advances the
            // phase.
            return endTimeMillis - SystemClock.elapsedRealtime();
        }
        return remainingMillis;
    }

    public static void setRemainingMillis(long value) {
        remainingMillis = value;
    }

    public static int getPhaseDurationMinutes() {
        switch (getCurrentPhase()) {
            case PHASE_WORK:
                return getPreferences().getInt("pref_key_work_length", DEFAULT_WORK_MINUTES);
            case PHASE_SHORT_BREAK:
                return getPreferences().getInt("pref_key_short_break", DEFAULT_SHORT_BREAK_MINUTES);
            case PHASE_LONG_BREAK:
                return getPreferences().getInt("pref_key_long_break", DEFAULT_LONG_BREAK_MINUTES);
        }
        // getCurrentPhase only returns these three phases, so this fallback is not reached.
        return 0;
    }

    public static void incrementPomodoroCount() {
        pomodoroCount++;
    }

    public static void refreshDuration() {
        switch (state) {
            case STATE_IDLE:
            case STATE_SKIPPED:
                // For example, 25 minutes becomes 1,500,000 ms.
                phaseDurationMillis = TimeUnit.MINUTES.toMillis(getPhaseDurationMinutes());
                remainingMillis = phaseDurationMillis;
                break;
            case STATE_RUNNING:
                if (SystemClock.elapsedRealtime() > endTimeMillis) {
                    // skipPhase switches the state to skipped, so its own refreshDuration call
                    // reloads the duration instead of coming back here.
                    skipPhase();
                }
        }
    }

    // Even counts are work phases, odd counts are breaks; every N-th break is a long one.
    public static int getCurrentPhase() {
        // For example, the default frequency 4 gives a cycle of 8 counts.
        int cycleLength = (getPreferences().getInt("pref_key_long_break_frequency", DEFAULT_LONG_BREAK_FREQUENCY) * 2);
        if(pomodoroCount % 2 == 1) {
            // With a cycle of 8, counts 1, 3 and 5 give short breaks and 7 gives a long one, since
            // 8 % 8 is 0.
            if (((pomodoroCount + 1) % cycleLength == 0)) {
                return PHASE_LONG_BREAK;
            } else {
                return PHASE_SHORT_BREAK;
            }
        }
        return PHASE_WORK;
    }

    public static SharedPreferences getPreferences() {
        // Every preference read goes through here, so appContext must be set by init first.
        return appContext.getSharedPreferences("_preferences", Context.MODE_PRIVATE);
    }

}
