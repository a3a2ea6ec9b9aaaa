/*
 * Keeps at most one MediaPlayer in a static field. startPlay releases the current player, prepares
 * a new one asynchronously from the URL, and starts it once it is prepared. On completion the
 * field is cleared, the player released and the caller's listener told. Both methods lock the
 * class, so start and stop calls from different threads do not interleave.
 */
package com.evtanix.imsdk.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one voice message at a time from its URL; starting another stops the one playing.
 */
public class AudioPlayer {

    private static MediaPlayer player;

    public static synchronized void startPlay(Context context, String url, final MediaPlayer.OnCompletionListener listener) {
        stopPlay();
        // An empty URL only stops what is playing.
        if (url == null || url.length() == 0) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        // Stored before preparing, so stopPlay can cancel a player that is still preparing.
        player = mp;
        try {
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    p.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    synchronized (AudioPlayer.class) {
                        // Cleared only if this player is still current, since a later startPlay
                        // may already have replaced it.
                        if (player == p) {
                            player = null;
                        }
                    }
                    p.release();
                    if (listener != null) {
                        // The listener receives the player after it has been released.
                        listener.onCompletion(p);
                    }
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup releases the new player and clears the field.
            stopPlay();
        }
    }

    public static synchronized void stopPlay() {
        if (player != null) {
            try {
                // stop throws IllegalStateException in some states, such as still preparing; it is
                // ignored so release still runs.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }
}
