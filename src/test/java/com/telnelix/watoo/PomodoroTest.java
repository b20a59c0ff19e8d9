/*
 * Robolectric tests of the pomodoro screen in FQ_MainActivity, driven by button clicks and by
 * advancing the main looper's clock, checking the phase label, the mm:ss time, the start button
 * text, the wake lock and the tick sound. Before each test the static PomodoroTimer is reset and
 * the work, short break and long break lengths are set to 1, 2 and 3 minutes, so a fresh work
 * phase reads 01:00. One test also drives CountdownTimer on its own.
 */
package com.telnelix.watoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import app.timer.PomodoroTimer;
import app.timer2.CountdownTimer;

import com.telnelix.watoo.fanqie.activity.FQ_MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

public class PomodoroTest extends AppTestBase {
    /**
     * Kept so a test can walk the activity through pause, stop and destroy.
     */
    public ActivityController<FQ_MainActivity> controller;
    public FQ_MainActivity activity;

    @Before
    public void open() {
        // PomodoroTimer's state is static, so it is reset before each test to keep one test's
        // phase and count out of the next.
        PomodoroTimer.reset();
        // Lengths are in minutes and are written before the activity is built, so its first
        // display already uses them.
        PomodoroTimer.getPreferences().edit().putInt("pref_key_work_length", 1).putInt("pref_key_short_break", 2)
                .putInt("pref_key_long_break", 3).apply();
        controller = Robolectric.buildActivity(FQ_MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * idleFor moves Robolectric's simulated clock and runs delayed posts that fall due, so no real
     * time passes.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String phase() {
        return activity.phaseText.getText().toString();
    }

    private String time() {
        return activity.timeText.getText().toString();
    }

    @Test
    public void workPhaseCountsDownThenTheShortBreakShows() {
        assertEquals("工作", phase());
        assertEquals("01:00", time());
        click(R.id.Activity_FQ_Btn_Start);
        assertEquals("暂停", activity.startButton.getText().toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(activity.tickPlayer.firstPlayer.isPlaying());
        // 60 s minus 20 s leaves 00:40.
        idle(20);
        assertEquals("00:40", time());
        // 20 + 41 = 61 s passes the 60 s work length: the break is loaded at its full 02:00 but
        // not started, so the button reads start again, the wake lock is released and the tick
        // sound stops.
        idle(41);
        assertEquals("短休息", phase());
        assertEquals("02:00", time());
        assertEquals("开始", activity.startButton.getText().toString());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(activity.tickPlayer.firstPlayer.isPlaying());
    }

    @Test
    public void withFrequencyFourTheFourthBreakIsLong() {
        // Skips alternate work and break, so skips 1, 3 and 5 land on breaks; the fifth ends on
        // the third break, still short.
        for (int i = 0; i < 5; i++) {
            click(R.id.Activity_FQ_Btn_Skip);
        }
        assertEquals("短休息", phase());
        // Two more skips land on the fourth break, which is the long one at 3 minutes.
        click(R.id.Activity_FQ_Btn_Skip);
        click(R.id.Activity_FQ_Btn_Skip);
        assertEquals("长休息", phase());
        assertEquals("03:00", time());
    }

    @Test
    public void pauseHoldsTheTimeLeftAndResumeGoesOn() {
        click(R.id.Activity_FQ_Btn_Start);
        idle(10);
        // A second click on the same button pauses.
        click(R.id.Activity_FQ_Btn_Start);
        assertEquals("继续", activity.startButton.getText().toString());
        assertEquals("00:50", time());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Time does not move while paused.
        idle(30);
        assertEquals("00:50", time());
        click(R.id.Activity_FQ_Btn_Start);
        // Resuming continues from 00:50, so 10 more seconds give 00:40.
        idle(10);
        assertEquals("00:40", time());

        // The countdown's own pause and resume within one tick keep one chain of ticks.
        int[] ticksAndFinishes = new int[2];
        CountdownTimer timer = new CountdownTimer(5000);
        timer.setListener(new CountdownTimer.TickListener() {
            @Override
            public void onFinish() {
                ticksAndFinishes[1]++;
            }

            @Override
            public void onTick(long millisLeft) {
                ticksAndFinishes[0]++;
            }
        });
        timer.start();
        // Pause and resume come 500 ms after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        timer.pause();
        timer.resume();
        idle(10);
        assertEquals(6, ticksAndFinishes[0]);
        // A single onFinish shows only one countdown ran to its end.
        assertEquals(1, ticksAndFinishes[1]);
    }

    @Test
    public void skipStopAndReset() {
        click(R.id.Activity_FQ_Btn_Start);
        idle(15);
        // Stop puts the work phase back to its full length and halts the countdown, so 5 more
        // seconds still show 01:00.
        click(R.id.Activity_FQ_Btn_Stop);
        assertEquals("工作", phase());
        assertEquals("01:00", time());
        idle(5);
        assertEquals("01:00", time());
        click(R.id.Activity_FQ_Btn_Skip);
        assertEquals("短休息", phase());
        // Reset returns to the work phase and zeroes pomodoroCount.
        click(R.id.Activity_FQ_Btn_Reset);
        assertEquals("工作", phase());
        assertEquals(0, PomodoroTimer.pomodoroCount);
    }

    @Test
    public void lengthChangedOnItsSeekBarIsSavedAndUsed() {
        SeekBar work = activity.findViewById(R.id.pref_key_work_length);
        // Progress 9 is saved as 10, so the bar's progress is one less than the minutes it stands
        // for; the label and the next start both use 10.
        shadowOf(work).getOnSeekBarChangeListener().onProgressChanged(work, 9, true);
        assertEquals(10, PomodoroTimer.getPreferences().getInt("pref_key_work_length", 0));
        assertEquals("工作时长：10 分钟", ((android.widget.TextView) activity.findViewById(R.id.Activity_FQ_Txt_Work)).getText().toString());
        click(R.id.Activity_FQ_Btn_Start);
        assertEquals("10:00", time());

        click(R.id.Activity_FQ_Btn_Skip);
        SeekBar shortBreak = activity.findViewById(R.id.pref_key_short_break);
        // Progress 3 means 4 minutes, shown as 04:00 once the break starts.
        shadowOf(shortBreak).getOnSeekBarChangeListener().onProgressChanged(shortBreak, 3, true);
        click(R.id.Activity_FQ_Btn_Start);
        assertEquals("短休息", phase());
        assertEquals("04:00", time());
    }

    @Test
    public void leavingStopsTheCountdownSoundAndWakeLock() {
        click(R.id.Activity_FQ_Btn_Start);
        // Tearing down while running releases the wake lock and leaves the timer idle with the
        // full 60 s work length again.
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(PomodoroTimer.STATE_IDLE, PomodoroTimer.getState());
        assertEquals(60_000, PomodoroTimer.getRemainingMillis());
    }
}
