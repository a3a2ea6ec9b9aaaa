/*
 * Locks the screen to landscape, reads url, title and video type from the launching intent, and
 * starts the full-screen player at the position held in MediaPlaybackManager's status. The player
 * follows the activity lifecycle: resume maps to onForeground, pause maps to onBackground, and
 * destroy releases it.
 */
package com.evtanix.android.component.pllive;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.evtanix.android.futures.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MediaPlaybackManager;

/**
 * Full-screen video page (StartActivityAction index 5). Its "param" extra is the JSON that
 * PLVideoPlayer hands over (url, title, videoType); the position comes from the shared playback
 * status.
 */
public class PLFullVideoActivity extends Activity {

    private PLFullVideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_pl_full_video);
        videoPlayer = (PLFullVideoPlayer) findViewById(R.id.video_view);
        String url = null;
        String title = null;
        String param = getIntent().getStringExtra("param");
        // Without a param extra, both url and title stay null.
        if (param != null) {
            try {
                JSONObject json = new JSONObject(param);
                url = json.optString("url");
                title = json.optString("title");
                // A missing videoType falls back to the recorded-video type.
                videoPlayer.setVideoType(json.optInt("videoType", PLVideoPlayer.VIDEO_TYPE_RECORD));
            } catch (JSONException e) {
                url = null;
            }
        }
        videoPlayer.init(url, title, MediaPlaybackManager.getInstance().getStatus().getPositionMs());
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }
}
