/*
 * Ties a SeekBar and an optional label to one integer setting in the timer's shared preferences.
 * The setting is stored under the resource entry name of the seek bar's id. The bar's progress
 * starts at 0, so the stored value is progress plus minValue. setSeekBar sets the preference key,
 * so it and the min and max setters come before setValue and init.
 */
package app.timer2;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import app.timer.PomodoroTimer;

public class SeekBarController implements SeekBar.OnSeekBarChangeListener {

    public Context context;
    public SeekBar seekBar;
    public TextView textView;
    public SharedPreferences prefs;
    public static final int DEFAULT_MAX = 100;
    public static final int DEFAULT_MIN = 1;
    public int currentValue;
    public int maxValue = DEFAULT_MAX;
    public int minValue = DEFAULT_MIN;
    public String prefKey;
    public int messageResId;

    public SeekBarController(Context context) {
        this.context = context;
        this.prefs = PomodoroTimer.getPreferences();
    }

    /**
     * If apply throws AbstractMethodError, the catch writes with commit instead, so the value is
     * still stored.
     */
    private void saveValue(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefKey, value);
        try {
            editor.apply();
        } catch (AbstractMethodError noAbstractAsUnitTest) {
            noAbstractAsUnitTest.printStackTrace();
            editor.commit();
        }

    }

    private void showLabel(int minutes) {
        if (textView != null) {
            // messageResId must name a format string that takes one integer, and the current value
            // fills it.
            String message = context.getResources().getString(messageResId, minutes);
            textView.setText(message);
        }

    }

    /**
     * Clamps the value into minValue..maxValue before storing it. With min 1 and max 100, 0
     * becomes 1, and 25 sets progress 24.
     */
    private void applyValue(int value) {
        if (value > maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }

        currentValue = value;

        if (this.seekBar != null) {
            // Moving the bar here makes it report the change with fromUser false, which refreshes
            // the label without saving again.
            this.seekBar.setProgress(value - minValue);
        }

        saveValue(value);
    }

    public void init() {
        if (this.seekBar != null) {
            // The range is shifted to start at 0, so min 1 and max 100 give a bar maximum of 99.
            this.seekBar.setMax(this.maxValue - this.minValue);
            this.seekBar.setOnSeekBarChangeListener(this);
            this.seekBar.setEnabled(true);

            showLabel(currentValue);
        }
    }

    public SeekBarController setMinValue(int minValue) {
        if (minValue != this.minValue) {
            this.minValue = minValue;
        }

        return this;
    }

    public SeekBarController setValue(int value) {
        applyValue(value);
        return this;
    }

    public SeekBarController setMessageResId(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int value = progress + minValue;

        // Only user drags are saved here, because programmatic changes were already saved in
        // applyValue.
        if (fromUser) {
            applyValue(value);
        }

        showLabel(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public SeekBarController setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        this.prefKey = context.getResources().getResourceEntryName(seekBar.getId());
        return this;
    }

    public SeekBarController setTextView(TextView textView) {
        this.textView = textView;
        return this;
    }

    public SeekBarController setMaxValue(int maxValue) {
        if (maxValue != this.maxValue) {
            this.maxValue = maxValue;
        }

        return this;
    }
}
