/*
 * Formats milliseconds as elapsed time and drops partial seconds, so 65999 ms gives 01:05.
 */
package app.timer2;

import android.text.format.DateUtils;

import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    public static String format(long msecs) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(msecs);
        return DateUtils.formatElapsedTime(new StringBuilder(8), seconds);
    }
}
