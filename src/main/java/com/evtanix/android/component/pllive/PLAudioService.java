/*
 * Plays one audio stream at a time through a single MediaPlayer, driven by the binder's
 * onAudioPlay and onAudioStop. Every play releases the previous player first. Unbinding or
 * destroying the service releases it too, so no stream outlives the binding.
 */
package com.evtanix.android.component.pllive;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import unnamed.MediaPlaybackManager;

/**
 * The live page's audio-only playback: the main activity binds it (Hexin.bindAudioService) and
 * hands its binder to MediaPlaybackManager, which plays and stops the live stream's audio URL
 * through it.
 */
public class PLAudioService extends Service {

    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return new AudioBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stop();
        // Returning false means onRebind is not called on a later bind.
        return false;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    private void play(String audioUrl) {
        stop();
        // A null or empty URL leaves playback stopped.
        if (audioUrl == null || audioUrl.length() == 0) {
            return;
        }
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build());
            mp.setDataSource(audioUrl);
            // prepareAsync returns at once; playback starts only when the prepared callback calls
            // start on that player.
            mp.setOnPreparedListener(MediaPlayer::start);
            mp.prepareAsync();
            player = mp;
        } catch (Exception e) {
            // The half-built player has to be released here because it was never stored in player,
            // which is assigned only after every step before it succeeded.
            if (mp != null) {
                mp.release();
            }
            Log.w("PLAudioService", "audio playback failed", e);
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    class AudioBinder extends Binder implements MediaPlaybackManager.AudioServiceListener {

        @Override
        public void onAudioStop() {
            stop();
        }

        @Override
        public void onAudioPlay(String audioUrl) {
            play(audioUrl);
        }
    }
}
