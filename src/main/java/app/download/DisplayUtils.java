/*
 * Converts dp to pixels by the display density, rounded to the nearest pixel (10 dp at density
 * 2.75 gives 28), and reports the screen height in pixels.
 */
package app.download;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
