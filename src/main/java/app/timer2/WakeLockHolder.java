/*
 * Keeps at most one partial wake lock under the given tag, held with no timeout. A second acquire
 * does nothing while one is held. If release throws, the reference is kept.
 */
package app.timer2;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holder for wake lock.
 */
public class WakeLockHolder {

    public PowerManager.WakeLock wakeLock;
    public final String tag;

    public WakeLockHolder(String tag) {
        this.tag = tag;
    }

    public void acquire(final Context context) {
        if (wakeLock == null) {
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakeLock.acquire();
        }
    }

    public void release() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
                wakeLock = null;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }
    }
}
