/*
 * Hosts an embedded PLVideoPlayer inside a browser page and bridges it to the page's script side.
 * init runs once: it finds the player child, hooks a call-state listener, starts the player DNS
 * cache and registers two listeners. The first turns playback-manager position callbacks into JSON
 * messages sent to the page as "plVideoControl". The second restores the title bar, status bar and
 * browser focus when the video stops, resets or handles back. The host forwards lifecycle calls
 * (onBackground, onForeground, onRemove), and onRemove undoes what init set up.
 */
package com.evtanix.android.component.pllive;

import android.content.Context;
import android.graphics.Color;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.TitleBar;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.util.HexinUtils;
import com.pili.pldroid.player.PLNetworkManager;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.CallPauseListener;
import unnamed.MediaPlaybackManager;
import unnamed.PageHeaderConfig;
import unnamed.UiManager;

/**
 * 视频播放器
 */
public class PlayVideoFrameLayout extends FrameLayout {

    /**
     * Null until init and again after onRemove; every media method checks it, so calls outside
     * that window do nothing.
     */
    PLVideoPlayer videoPlayer;
    /**
     * Set only at the end of the first full init; later init calls just make the layout visible
     * again.
     */
    private boolean initialized = false;
    private Browser browser;
    private CommonBrowserLayout browserLayout;
    /**
     * Applied by changeStatusBarColor, which onVideoReset calls.
     */
    private int statusBarColor = Color.parseColor("#141414");
    /**
     * Both listeners are built once and reused, so re-registration always passes the same
     * instance.
     */
    private MediaPlaybackManager.PlayTimeListener playerListener = null;
    private PLVideoPlayer.VideoStateListener videoStateListener = null;
    private TelephonyManager telephonyManager;
    private CallPauseListener phoneStateListener;

    public PlayVideoFrameLayout(Context context) {
        super(context);
    }

    public PlayVideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayVideoFrameLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requires the layout's children to be inflated already, because the player is looked up by
     * R.id.video_view here.
     */
    public void init(final Browser browser, CommonBrowserLayout browserLayout) {
        if (initialized) {
            setVisibility(VISIBLE);
            return;
        }
        this.browser = browser;
        this.browserLayout = browserLayout;
        initPlayerListener();
        initVideoStateListener();
        // The player must be found before initPhoneStateListener, which hands this reference to
        // CallPauseListener.
        videoPlayer = (PLVideoPlayer) findViewById(R.id.video_view);
        initPhoneStateListener();
        // An UnknownHostException is only logged, so init still completes; onRemove stops this
        // service.
        try {
            PLNetworkManager.getInstance().startDnsCacheService(getContext(),
                    PLVideoPlayer.DEFAULT_DOMAIN_ARRAY);
        } catch (UnknownHostException e) {
            AppLog.logThrowable(e);
        }
        browser.setVideoWebControlListener(videoPlayer);
        MediaPlaybackManager.getInstance().setPlayTimeListener(playerListener);
        videoPlayer.setOnVideoStateListener(videoStateListener);
        initialized = true;
    }

    private void initPlayerListener() {
        if (playerListener != null) {
            return;
        }
        // Mapping: a long position becomes a progress message, an int a media_state message, and
        // the pair becomes a status message carrying currentPosition as status and duration as
        // progress.
        playerListener = new MediaPlaybackManager.PlayTimeListener() {
            @Override
            public void onPositionLong(long position) {
                notifyProgress(position);
            }

            @Override
            public void onPositionInt(int position) {
                notifyMediaState(position);

            }

            @Override
            public void onPositionWithDuration(int currentPosition,
                    long duration) {
                notifyPlayStatus(currentPosition, duration);
            }
        };
    }

    private void initVideoStateListener() {
        if (videoStateListener != null) {
            return;
        }
        // onStopped restores the normal title only if the title bar is GONE and switches to the
        // VIP status-bar look. onVideoReset hides the title only if the bar is VISIBLE and applies
        // the dark status colour. All three callbacks end by handing focus back to the browser.
        videoStateListener = new PLVideoPlayer.VideoStateListener() {

            @Override
            public void onStopped() {
                UiManager uiManager = MiddlewareProxy.getUiManager();
                if (uiManager != null) {
                    TitleBar titleBar = uiManager.getTitleBar();
                    if (titleBar != null
                            && titleBar.getVisibility() == View.GONE) {
                        titleBar.setTitleBarStruct(
                                browserLayout.createNormalTitleStruct(),
                                browserLayout.getTitle());
                    }
                }
                updateStatusBarForVip();
                if (browser != null) {
                    browser.setFocusable(true);
                    browser.setFocusableInTouchMode(true);
                    browser.requestFocus();
                }

            }

            @Override
            public void onVideoReset() {
                UiManager uiManager = MiddlewareProxy.getUiManager();
                if (uiManager != null && uiManager.getTitleBar() != null
                        && uiManager.getTitleBar().getVisibility() == View.VISIBLE) {
                    PageHeaderConfig config = new PageHeaderConfig();
                    config.setShowTitle(false);
                    uiManager.getTitleBar().setTitleBarStruct(config,
                            browserLayout.getTitle());
                }
                changeStatusBarColor();
                if (browser != null) {
                    browser.setFocusable(true);
                    browser.setFocusableInTouchMode(true);
                    browser.requestFocus();
                }
            }

            @Override
            public void onBackPressed() {
                // Playback is stopped and the back event recorded before the browser handles the
                // back action.
                stopMediaPlay();
                BehaviorTracker.recordBackNavigation(1);
                if (browser != null) {
                    browser.setFocusable(true);
                    browser.setFocusableInTouchMode(true);
                    browser.requestFocus();
                    browser.onBackAction();
                }
            }
        };
    }

    public void onBackground() {
        if (videoPlayer != null) {
            videoPlayer.onBackground();
        }
    }

    /**
     * The stop, resume and pause calls are forwarded only while the player is VISIBLE; a hidden or
     * removed player ignores them.
     */
    public void stopMediaPlay() {
        if (videoPlayer != null && videoPlayer.getVisibility() == VISIBLE) {
            videoPlayer.stopMediaPlay();
        }
    }

    public void resumeMediaPlay() {
        if (videoPlayer != null && videoPlayer.getVisibility() == VISIBLE) {
            videoPlayer.resumeMediaPlay();
        }
    }

    public void pauseMediaPlay() {
        if (videoPlayer != null && videoPlayer.getVisibility() == VISIBLE) {
            videoPlayer.pauseMediaPlay();
        }
    }

    public void setVideoPreparedListener(PLVideoPlayer.VideoPreparedListener videoPreparedListener) {
        if (videoPlayer != null) {
            videoPlayer.setOnVideoPreparedListener(videoPreparedListener);
        }
    }

    /**
     * The static isEnabled flag is cleared after stopping, so a set flag causes only one stop on
     * the next foreground.
     */
    public void onForeground() {
        if (videoPlayer != null) {
            videoPlayer.onForeground();
            if (MediaPlaybackManager.isEnabled) {
                videoPlayer.stopMediaPlay();
                MediaPlaybackManager.isEnabled = false;
            }
        }
    }

    /**
     * The phone listener is released first because it holds the player. The static buttonStates is
     * shared by all PLVideoPlayer instances, so clearing it affects any other player. Nulling the
     * player turns the later media calls into no-ops.
     */
    public void onRemove() {
        releasePhoneStateListener();
        if (videoPlayer != null) {
            videoPlayer.release();
            if (PLVideoPlayer.buttonStates != null) {
                PLVideoPlayer.buttonStates.clear();
            }
            videoPlayer = null;
        }
        // Unregisters both hooks from the playback-manager singleton so it keeps no references
        // into this layout.
        MediaPlaybackManager.getInstance().clearPlayTimeListener();
        MediaPlaybackManager.getInstance().clearVideoControl();

        PLNetworkManager.getInstance().stopDnsCacheService(getContext());

        Hexin hex = MiddlewareProxy.getHexin();
        if (hex != null) {
            hex.unbindAudioService();
        }
        updateStatusBarForVip();
    }

    /**
     * With no TelephonyManager, phoneStateListener stays null and no call-state hook exists; any
     * exception from listen is logged and init continues.
     */
    private void initPhoneStateListener() {
        telephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        phoneStateListener = new CallPauseListener(videoPlayer);
        try {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
    }

    private void releasePhoneStateListener() {
        if (telephonyManager != null) {
            if (phoneStateListener != null) {
                // LISTEN_NONE unregisters the listener; nulling both fields makes a second release
                // a no-op.
                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_NONE);
            }
        }
        telephonyManager = null;
        phoneStateListener = null;
    }

    /**
     * 变更状态栏颜色
     */
    public void changeStatusBarColor() {
        MiddlewareProxy.changeStatusBackgroundColor(
                MiddlewareProxy.getCurrentActivity(), statusBarColor);
    }

    /**
     * 变更状态栏背景图片
     */
    private void updateStatusBarForVip() {
        MiddlewareProxy.changeStatusBackgroud(
                MiddlewareProxy.getCurrentActivity(),
                HexinUtils.isUserVIP());
    }

    /**
     * 通知h5页面播放状态
     */
    private void notifyMediaState(int media_state) {
        // Sends e.g. {"data_type":"media_state","media_state":3} for an int callback of 3.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data_type", "media_state");
            jsonObject.put("media_state", media_state);
            sendControlMessage(jsonObject);
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }
    }

    /**
     * Sends e.g. {"data_type":"status","status":5000,"progress":60000} when called with 5000 and
     * 60000.
     */
    private void notifyPlayStatus(int status, long progress) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data_type", "status");
            jsonObject.put("status", status);
            jsonObject.put("progress", progress);
            sendControlMessage(jsonObject);
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }
    }

    /**
     * Unlike the other two messages this one has no data_type; it carries a fixed url value, the
     * position and media_state 1007.
     */
    private void notifyProgress(long position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", "http:player.example");
            jsonObject.put("progress", position);
            jsonObject.put("media_state", 1007);
            sendControlMessage(jsonObject);
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }
    }

    /**
     * 发送数据给JS
     */
    private void sendControlMessage(JSONObject jsonObject) {
        // Every message to the page goes through this single channel name, addressed to the
        // browser given to init.
        TaskNativeNotifyWeb.INSTANCE.rspWeb(browser, "plVideoControl", jsonObject);
    }

}
