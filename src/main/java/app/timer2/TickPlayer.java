/*
 * Plays a looping tick sound with two MediaPlayer instances chained by setNextMediaPlayer, so a
 * new clip starts as the last one ends. When a clip completes, its player is released, the waiting
 * player becomes firstPlayer and a fresh one is chained behind it. play and startPlayback start
 * sound only when the tick-sound preference is on, and it defaults to true.
 */
package app.timer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.telnelix.watoo.R;

public class TickPlayer {

    public MediaPlayer firstPlayer;
    public MediaPlayer nextPlayer;
    public Context context;

    public TickPlayer(Context context) {
        this.context = context;
        initPlayers();
    }

    private void initPlayers() {
        firstPlayer = MediaPlayer.create(context, R.raw.ticking);
        prepareNext();
    }

    private boolean isSoundEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_tick_sound", true);
    }

    private void prepareNext() {
        nextPlayer = MediaPlayer.create(context, R.raw.ticking);
        firstPlayer.setNextMediaPlayer(nextPlayer);
        firstPlayer.setOnCompletionListener(completionListener);
    }

    public void stop() {
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.release();
            firstPlayer = null;
            nextPlayer.stop();
            nextPlayer.release();
            nextPlayer = null;
        }
    }

    public void play() {
        if (!isSoundEnabled()) {
            return;
        }

        if (!firstPlayer.isPlaying()) {
            firstPlayer.start();
        }
    }

    public void reset() {
        // Rebuilds the players only while sound is playing, so a later start begins from the start
        // of the clip.
        if (firstPlayer.isPlaying()) {
            stop();
            initPlayers();
        }
    }

    public void startPlayback() {
        if (!isSoundEnabled()) {
            return;
        }

        if (!firstPlayer.isPlaying()) {
            firstPlayer.start();
        }
    }

    public void pause() {
        if (firstPlayer.isPlaying()) {
            firstPlayer.pause();
        }
    }

    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mp) {
            // mp is the player that just finished, which at this point is firstPlayer.
            mp.stop();
            mp.release();
            firstPlayer = nextPlayer;
            prepareNext();
        }
    };
}
