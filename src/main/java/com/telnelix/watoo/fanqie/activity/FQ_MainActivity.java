/*
 * Runs the pomodoro screen on top of the static PomodoroTimer, which holds the phase, the state
 * and the remaining time. The start button cycles between running, paused and idle, and each start
 * or resume builds a fresh CountdownTimer from PomodoroTimer's remaining millis. onTick only
 * redraws the time, while onFinish reports the end of the phase to PomodoroTimer. startCountdown
 * and stopCountdown keep the ticking sound and the wake lock paired with the countdown; Skip,
 * Stop, Reset and a pause all end it. Four SeekBars store the phase lengths in PomodoroTimer's
 * preferences.
 */
package com.telnelix.watoo.fanqie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import app.timer.PomodoroTimer;
import app.timer2.CountdownTimer;
import app.timer2.SeekBarController;
import app.timer2.TickPlayer;
import app.timer2.TimeFormatter;
import app.timer2.WakeLockHolder;

import com.telnelix.watoo.R;
import com.telnelix.watoo.base.BaseActivity;

/**
 * The pomodoro screen: PomodoroTimer keeps the phase and the time, a CountdownTimer of the time
 * left updates the display each second, the ticking plays through work phases and the wake lock
 * is held while the timer runs.
 */
public class FQ_MainActivity extends BaseActivity implements View.OnClickListener, CountdownTimer.TickListener {

    /**
     * getCurrentPhase() indexes this array directly, so the order must follow PomodoroTimer's
     * phase numbers.
     */
    public String[] phaseNames = new String[]{"工作", "短休息", "长休息"};
    public TextView phaseText;
    public TextView timeText;
    public Button startButton;
    public CountdownTimer countdown;
    public TickPlayer tickPlayer;
    public WakeLockHolder wakeLock = new WakeLockHolder("watoo:pomodoro");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fq_main);
        setTopBarDark(true);
        showTitle("番茄钟");
        setBackClickListener(v -> finish());
        phaseText = findViewById(R.id.Activity_FQ_Txt_Phase);
        timeText = findViewById(R.id.Activity_FQ_Txt_Time);
        startButton = findViewById(R.id.Activity_FQ_Btn_Start);
        startButton.setOnClickListener(this);
        findViewById(R.id.Activity_FQ_Btn_Skip).setOnClickListener(this);
        findViewById(R.id.Activity_FQ_Btn_Stop).setOnClickListener(this);
        findViewById(R.id.Activity_FQ_Btn_Reset).setOnClickListener(this);
        bindLength(R.id.pref_key_work_length, R.id.Activity_FQ_Txt_Work, R.string.fq_work_length, 60, PomodoroTimer.DEFAULT_WORK_MINUTES);
        bindLength(R.id.pref_key_short_break, R.id.Activity_FQ_Txt_Short, R.string.fq_short_break, 30, PomodoroTimer.DEFAULT_SHORT_BREAK_MINUTES);
        bindLength(R.id.pref_key_long_break, R.id.Activity_FQ_Txt_Long, R.string.fq_long_break, 60, PomodoroTimer.DEFAULT_LONG_BREAK_MINUTES);
        bindLength(R.id.pref_key_long_break_frequency, R.id.Activity_FQ_Txt_Frequency, R.string.fq_long_break_frequency, 10, PomodoroTimer.DEFAULT_LONG_BREAK_FREQUENCY);
        tickPlayer = new TickPlayer(this);
        // Only an idle timer rereads the stored lengths; a running or paused timer is left as it
        // is.
        if (PomodoroTimer.getState() == PomodoroTimer.STATE_IDLE) {
            PomodoroTimer.refreshDuration();
        }
        updateDisplay();
    }

    /**
     * A SeekBar whose id names the preference key of the length it sets.
     */
    private void bindLength(int seekBarId, int labelId, int messageResId, int max, int defaultValue) {
        SeekBar seekBar = findViewById(seekBarId);
        SeekBarController controller = new SeekBarController(this).setSeekBar(seekBar)
                .setTextView(findViewById(labelId)).setMessageResId(messageResId).setMaxValue(max);
        // The stored length is read under the controller's prefKey. If the key has no value yet,
        // the PomodoroTimer default is used.
        controller.setValue(PomodoroTimer.getPreferences().getInt(controller.prefKey, defaultValue)).init();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Activity_FQ_Btn_Start) {
            // Running pauses, paused resumes and any other state starts a new run, so one button
            // covers all three.
            if (PomodoroTimer.getState() == PomodoroTimer.STATE_RUNNING) {
                PomodoroTimer.pause();
                stopCountdown();
            } else if (PomodoroTimer.getState() == PomodoroTimer.STATE_PAUSED) {
                PomodoroTimer.resume();
                startCountdown();
            } else {
                // A length changed on its SeekBar applies to the idle or skipped phase.
                PomodoroTimer.refreshDuration();
                PomodoroTimer.start();
                startCountdown();
            }
        } else if (id == R.id.Activity_FQ_Btn_Skip) {
            stopCountdown();
            PomodoroTimer.skipPhase();
        } else if (id == R.id.Activity_FQ_Btn_Stop) {
            stopCountdown();
            PomodoroTimer.stop();
        } else if (id == R.id.Activity_FQ_Btn_Reset) {
            stopCountdown();
            PomodoroTimer.reset();
        }
        updateDisplay();
    }

    private void startCountdown() {
        // A new CountdownTimer is built on every start and resume, sized from the millis
        // PomodoroTimer reports as remaining at that moment.
        countdown = new CountdownTimer(PomodoroTimer.getRemainingMillis());
        countdown.setListener(this);
        countdown.start();
        // The ticking plays only in the work phase, so breaks run silently.
        if (PomodoroTimer.getCurrentPhase() == PomodoroTimer.PHASE_WORK) {
            tickPlayer.play();
        }
        wakeLock.acquire(this);
    }

    private void stopCountdown() {
        // countdown is null until the first start, and Skip, Stop, Reset and onDestroy can all
        // reach this method before any start.
        if (countdown != null) {
            countdown.stop();
        }
        // pause keeps the player for the next start; only onDestroy calls tickPlayer.stop.
        tickPlayer.pause();
        wakeLock.release();
    }

    public void updateDisplay() {
        phaseText.setText(phaseNames[PomodoroTimer.getCurrentPhase()]);
        timeText.setText(TimeFormatter.format(PomodoroTimer.getRemainingMillis()));
        int state = PomodoroTimer.getState();
        // Labels: 暂停 (pause) while running, 继续 (resume) while paused, 开始 (start) otherwise.
        startButton.setText(state == PomodoroTimer.STATE_RUNNING ? "暂停" : state == PomodoroTimer.STATE_PAUSED ? "继续" : "开始");
    }

    @Override
    public void onTick(long millisLeft) {
        // Each tick changes only the time text; the phase and the button label change in
        // updateDisplay, after a click or onFinish.
        timeText.setText(TimeFormatter.format(millisLeft));
    }

    @Override
    public void onFinish() {
        // The countdown, sound and wake lock are released first. No new countdown is built here,
        // so the next phase does not tick on screen until Start is pressed.
        stopCountdown();
        PomodoroTimer.completePhase();
        updateDisplay();
    }

    @Override
    public void onDestroy() {
        // Leaving the screen stops the countdown, the sound and the wake lock; the phase keeps
        // its full length.
        stopCountdown();
        tickPlayer.stop();
        // stop is skipped for an idle timer, so leaving a screen that was never started changes
        // nothing in PomodoroTimer.
        if (PomodoroTimer.getState() != PomodoroTimer.STATE_IDLE) {
            PomodoroTimer.stop();
        }
        super.onDestroy();
    }
}
