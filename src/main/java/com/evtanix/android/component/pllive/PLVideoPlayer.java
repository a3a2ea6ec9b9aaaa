package com.evtanix.android.component.pllive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

import unnamed.WebControlListener;
import unnamed.MediaPlaybackManager;
import unnamed.PlaybackState;
import unnamed.StartActivityAction;
import unnamed.ThreadUtils;
import unnamed.AppLog;

public class PLVideoPlayer extends FrameLayout implements WebControlListener, View.OnClickListener {
    public static final String[] DEFAULT_DOMAIN_ARRAY = {
            "pili-live-hdl.video.example"
    };
    public static final String TAG = "PLVideoPlayer";

    //事件参数
    /**
     * 事件
     */
    public static final String ACTION = "action";
    /**
     * Keys read from the JSON command objects by handleJsAction; ACTION selects the command and
     * the others carry its arguments.
     */
    public static final String LIVE_URL = "url";
    public static final String TITLE = "title";
    public static final String ASPECT = "aspect";
    /**
     * 底部信息
     */
    public static final String BOTTOM_INFO = "bottom_info";
    public static final String BUTTON_ID = "button";
    public static final String BUTTON_VISIBILITY = "visible";
    public static final String VIDEO_TYPE = "videoType";
    /**
     * 时间进度，长整型
     */
    public static final String PROGRESS = "progress";
    /**
     * 视频类型
     */
    public static final String TYPE = "type";
    //视频类型
    public static final int VIDEO_TYPE_LIVE = 1;
    public static final int VIDEO_TYPE_RECORD = 2;
    //状态
    public static final int STATE_NONE = 0;
    /**
     * Values of playMode: STATE_VIDEO after init or resetVideoPlayer, STATE_AUDIO after
     * startAudio; the current value is reported back with ACTION_CURRENT_STATE.
     */
    public static final int STATE_VIDEO = 1;
    public static final int STATE_AUDIO = 2;
    //回调状态广播action定义
    public static final int ACTION_FULL_VIDEO = 1;
    /**
     * Values of the ACTION key handled by handleJsAction; ACTION_FULL_VIDEO (1) through
     * ACTION_RECORD_VIDEO_SEEK_PROGRESS (11) each map to one case there.
     */
    public static final int ACTION_STOP_MEDIA = 2;
    public static final int ACTION_START_AUDIO = 3;
    public static final int ACTION_START_VIDEO = 4;
    public static final int ACTION_RESUME_VIDEO = 5;
    public static final int ACTION_PAUSE_VIDEO = 6;
    public static final int ACTION_ASPECT_RATIO = 7;
    public static final int ACTION_BUTTON_VISIBLE_CONTROL = 8;
    //回调播放状态
    public static final int ACTION_CURRENT_STATE = 9;
    //回调底部信息
    public static final int ACTION_VIDEO_INFO_TEXT = 10;
    //记录播放进度(返亚进度位置)
    public static final int ACTION_RECORD_VIDEO_SEEK_PROGRESS = 11;
    //按钮定义
    public static final int BUTTON_PAUSE = 1;
    /**
     * Button ids passed to the controller's setButtonVisible and setButtonEnabled and used as keys
     * of buttonStates; BUTTON_VISIBLE and BUTTON_PAUSE share the value 1.
     */
    public static final int BUTTON_VISIBLE = 1;
    public static final int BUTTON_AUDIO = 2;
    public static final int BUTTON_FULL = 3;
    public static final int BUTTON_STOP = 4;
    public static final int BUTTON_REFRESH = 5;

    /**
     * Command ids understood by handleControl; they are numbered differently from the BUTTON_ ids,
     * so 2 means BUTTON_AUDIO but CTRL_STOP, and the two sets must not be mixed.
     */
    public static final int CTRL_PAUSE = BUTTON_PAUSE;
    public static final int CTRL_AUDIO = 3;
    public static final int CTRL_FULL = 5;
    public static final int CTRL_STOP = 2;
    public static final int CTRL_REFRESH = 4;
    public static final int CTRL_BACK = 6;
    /**
     * Static, so it is shared by every player in the process; it keeps the visibility each JSON
     * command set per button id, so syncButtonStateJsControlled can apply it again to a newly
     * created controller.
     */
    protected static Map<Integer, Boolean> buttonStates = new HashMap<>();
    private VideoPreparedListener preparedCallback;
    private GestureDetector gestureDetector;
    private int playMode = STATE_NONE;
    private InfoListener infoListener;
    protected PLVideoView videoView = null;
    private View loadingView = null;
    private View errorView = null;
    private TextView errorText = null;
    private ImageButton refreshButton = null;
    private ImageButton backButton = null;
    private RelativeLayout backContainer;

    private AbsMediaController mediaController = null;
    protected Context context = null;
    protected String url = null;
    protected String title = null;
    /**
     * Starts true and is flipped by startPlayback, pausePlayback, the CTRL_PAUSE toggle,
     * completion and releaseVideoView; handleControl reads it to decide whether a tap starts or
     * pauses.
     */
    protected boolean paused = true; // 暂停状态
    protected boolean initialized = false; // 未初始化
    private boolean inError = false;
    /**
     * Stays true until createVideoView sets a video path; onForeground and onBackground do nothing
     * while it is true.
     */
    protected boolean released = true;
    private boolean inBackground = false;
    /**
     * Set when the player finishes preparing while in the background; onForeground then clears it
     * and starts playback.
     */
    private boolean startOnForeground = false;

    // 播放进度
    private long lastPosition = 0;
    /**
     * Read by createVideoView and getDefaultAVOptions, so a change only takes effect on the next
     * createVideoView.
     */
    private int videoType = VIDEO_TYPE_LIVE;
    private boolean buffering = false;
    /**
     * Set by the buffering timeout task when buffering lasts 10 seconds; cleared only by
     * InfoListener.reset.
     */
    private boolean bufferingTimedOut = false;
    /**
     * When true, the next seek completion pauses instead of starting; onForeground sets it when
     * the saved state was not playing.
     */
    private boolean resumeAfterSeek = false;
    /**
     * Marks a position in lastPosition that must be sought once rendering starts; set by
     * ACTION_START_VIDEO with a positive progress and by onPlaybackError.
     */
    private boolean seekOnPrepare = false;
    /**
     * JS 消息队列
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without a JSONObject payload are dropped, so only objects posted by
            // onWebControlListener reach handleJsAction.
            if (null == msg.obj || !(msg.obj instanceof JSONObject)) {
                return;
            }
            JSONObject json = (JSONObject) msg.obj;
            handleJsAction(json);
        }
    };
    private VideoStateListener videoStateListener;
    /**
     * Holds whether playback was running when the previous focus change arrived, so regaining
     * focus restarts only what a focus loss had paused.
     */
    private boolean wasPlayingBeforeFocusLoss = false;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The playing state is read before acting and stored afterwards. Trace: loss
                    // while playing stores true and pauses; the following gain sees not playing
                    // and true, starts playback, then stores false. A gain while already paused by
                    // the user stores false and starts nothing.
                    boolean isPlaying = isPlaying();
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {// 获得音频焦点
                        if (!isPlaying()) {
                            if (wasPlayingBeforeFocusLoss) {
                                startPlayback();
                            }
                        }
                    } else {
                        if (isPlaying()) {
                            pausePlayback();
                        }
                    }
                    wasPlayingBeforeFocusLoss = isPlaying;
                }
            });
        }
    };

    /**
     * Every player error goes to onPlaybackError; returning true marks the error as handled by
     * this listener.
     */
    private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            onPlaybackError();
            return true;
        }
    };

    /**
     * Lets the controller query overlay and buffering state and send its commands back, so seeks
     * and button presses go through seekTo and handleControl.
     */
    private AbsMediaController.ControlAdapter controllerAdapter = new AbsMediaController.ControlAdapter() {

        @Override
        public boolean isErrorViewVisible() {
            errorView.getVisibility();
            return errorView.getVisibility() == View.VISIBLE;
        }

        @Override
        public boolean isBuffering() {
            return buffering;
        }

        @Override
        public void onControl(int controlId) {
            handleControl(controlId);
        }

        @Override
        public void onSeek(long progress) {
            PLVideoPlayer.this.seekTo(progress);
        }

        @Override
        public void onControllerShown() {
            // The back button changes its background while the controller is shown and changes
            // back when it hides.
            backButton.setBackgroundResource(R.drawable.pl_video_back_button2);
        }

        @Override
        public void onControllerHidden() {
            backButton.setBackgroundResource(R.drawable.pl_video_back_button);
            // Outside full screen the back container keeps its position; isFullScreen returns
            // false in this class.
            if (!isFullScreen()) {
                return;
            }
            // 获取视频画面的Y坐标,显示后退按钮
            final View surfaceView = videoView.getSurfaceView();
            int[] positions = new int[2];
            surfaceView.getLocationOnScreen(positions);
            int videoTopY = positions[1];
            LayoutParams params = (LayoutParams) backContainer.getLayoutParams();
            // The container is moved to the top of the video surface on screen only when its
            // margin differs, which avoids a relayout on every hide.
            if (params.topMargin != videoTopY) {
                params.topMargin = videoTopY;
                backContainer.setLayoutParams(params);
                backContainer.requestLayout();
                backContainer.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Live streams ignore seek completion; for recorded video it decides whether playback goes on
     * after the jump.
     */
    private PLMediaPlayer.OnSeekCompleteListener seekCompleteListener = new PLMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(PLMediaPlayer mp) {
            if (videoType == VIDEO_TYPE_LIVE) {
                return;
            }
            // A seek completed in the background, or one that onForeground flagged with
            // resumeAfterSeek, leaves the video paused and clears the flag.
            if (!resumeAfterSeek && !inBackground) {
                startPlayback();
            } else {
                resumeAfterSeek = false;
                pausePlayback();
            }
        }
    };
    private PLMediaPlayer.OnPreparedListener preparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {
            // Removes the black foreground that resetVideoPlayer and onPlaybackError put over the
            // surface, so the first frame becomes visible.
            setVideoBlackForegroundVisible(false);
            if (mediaController != null) {
                mediaController.setButtonEnabled(BUTTON_PAUSE, true);
            }
            // Playback that becomes ready in the background is held paused and marked with
            // startOnForeground, so it starts only in onForeground.
            if (inBackground) {
                startOnForeground = true;
                videoView.pause();
            } else {
                requestAudioFocus2();
                videoView.start();
            }
            if (videoView != null) {
                positionBackButton();
            }
            // The prepared callback runs after start or pause and after the back button has been
            // placed.
            if (preparedCallback != null) {
                preparedCallback.onVideoPrepared();
            }
        }
    };
    private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            // After the stream ends, paused is true so the next CTRL_PAUSE tap calls
            // startPlayback.
            paused = true;
        }
    };

    public PLVideoPlayer(Context context) {
        this(context, null);
    }

    public PLVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoPlayer(Context cxt, AttributeSet attrs, int defStyle) {
        super(cxt, attrs, defStyle);
        this.context = cxt;
        // InfoListener is built here, so its Handler is bound to the looper of the thread that
        // constructs the view.
        initGestureAndInfo();
    }

    private void initGestureAndInfo() {
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        infoListener = new InfoListener();
    }

    /**
     * Does nothing for an empty url or when already initialized; a second video must go through
     * resetVideoPlayer.
     */
    public void init(String url, String title) {
        if (TextUtils.isEmpty(url) || initialized) {
            return;
        }
        this.url = url;
        this.title = title;
        // Order matters: bindViews must find loadingView before createVideoView hands it to the
        // video view as its buffering indicator, and startFirstPlay needs the videoView that
        // createVideoView sets.
        adjustVideoLayout(); // 设置视频大小
        bindViews(title);
        createVideoView(url, title);
        startFirstPlay();
        playMode = STATE_VIDEO;
        initialized = true;
        //显示等待动画
        setLoadingVisible(true);
    }


    /**
     * Must be called before init or resetVideoPlayer, because the controller type and AV options
     * are chosen when the video view is created.
     */
    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    //播放前创建redid视频组件
    private void createVideoView(String url, String title) {
        // releaseVideoView always sets videoView to null, so the setup block below runs on every
        // call and rebinds the same layout view.
        releaseVideoView();

        // A new controller is created on each call, LiveMediaController for live streams and
        // RecordMediaController otherwise.
        if (videoType == VIDEO_TYPE_LIVE) {
            mediaController = new LiveMediaController(getContext());
        } else {
            mediaController = new RecordMediaController(getContext());
        }
        if (videoView == null) {
            videoView = (PLVideoView) findViewById(R.id.pl_video_view);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            videoView.setLayoutParams(params);
            // videoView相关参数
            videoView.setBufferingIndicator(loadingView);
            // The options are built from videoType now, so live streaming and delay optimization
            // are fixed for this view until the next createVideoView.
            videoView.setAVOptions(getDefaultAVOptions());
            videoView.setOnErrorListener(errorListener);
            videoView.setOnPreparedListener(preparedListener);
            // Display ratio 3 is the same default that applyAspectRatio and ACTION_ASPECT_RATIO
            // fall back to.
            videoView.setDisplayAspectRatio(3);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnSeekCompleteListener(seekCompleteListener);
            videoView.setOnCompletionListener(completionListener);

            // mediaController
            videoView.setMediaController(mediaController);
            // The view and controller are linked both ways, and the controller is anchored to the
            // surface view.
            mediaController.setMediaPlayer(videoView);
            mediaController.setAnchorView(videoView.getSurfaceView(), isFullScreen());
            // Setting the path is what makes the view live again, hence released becomes false
            // here.
            videoView.setVideoPath(url);
            released = false;
            mediaController.setTitleText(title);
            mediaController.setControlAdapter(controllerAdapter);
        }

        //根据按钮显示状态设置控制器按钮显示
        syncButtonStateJsControlled();
    }

    protected AbsMediaController getMediaController() {
        return mediaController;
    }

    /**
     * Looks up the overlay views from the layout and routes clicks on the refresh button, back
     * button and back container to onClick.
     */
    private void bindViews(String title) {
        loadingView = findViewById(R.id.pl_loading_view);
        errorView = findViewById(R.id.pl_error_view);
        errorText = (TextView) findViewById(R.id.pl_video_tips_text);
        refreshButton = (ImageButton) findViewById(R.id.pl_refresh_center_button);
        backButton = (ImageButton) findViewById(R.id.pl_back_button);
        backContainer = (RelativeLayout) findViewById(R.id.pl_back_container);

        backContainer.setOnClickListener(this);
        backContainer.setVisibility(View.GONE);
        refreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        this.setVisibility(VISIBLE);

        // The listener is read into a local once, so a listener replaced between the null check
        // and the call is not used.
        VideoStateListener l = videoStateListener;
        if (l != null) {
            l.onVideoReset();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the back button and its container map to CTRL_BACK, so a tap on either reaches the
        // VideoStateListener.
        switch (v.getId()) {
            case R.id.pl_refresh_center_button:
                handleControl(CTRL_REFRESH);
                break;
            case R.id.pl_back_button:
            case R.id.pl_back_container:
                handleControl(CTRL_BACK);
                break;

            default:
                break;
        }
    }

    /**
     * Only buttons that a JSON command has set are touched; others keep the controller's own
     * default.
     */
    public void syncButtonStateJsControlled() {
        if (buttonStates != null && mediaController != null) {
            if (buttonStates.containsKey(BUTTON_PAUSE)) {
                boolean visible = buttonStates.get(BUTTON_PAUSE);
                mediaController.setButtonVisible(BUTTON_PAUSE, visible);
            }
            // The audio button setting is skipped in full screen, so it cannot be shown there by a
            // stored state.
            if (buttonStates.containsKey(BUTTON_AUDIO)) {
                //音频按钮全屏时不设置
                if (!isFullScreen()) {
                    boolean visible = buttonStates.get(BUTTON_AUDIO);
                    mediaController.setButtonVisible(BUTTON_AUDIO, visible);
                }
            }
            if (buttonStates.containsKey(BUTTON_STOP)) {
                boolean visible = buttonStates.get(BUTTON_STOP);
                mediaController.setButtonVisible(BUTTON_STOP, visible);
            }
            if (buttonStates.containsKey(BUTTON_REFRESH)) {
                boolean visible = buttonStates.get(BUTTON_REFRESH);
                mediaController.setButtonVisible(BUTTON_REFRESH, visible);
            }
        }
    }

    /**
     * In the full-screen activity the layout is not resized here; ACTION_ASPECT_RATIO sets the
     * ratio instead.
     */
    protected void adjustVideoLayout() {
        //横屏模式ratio由ACTION_ASPECT_RATIO事件控制
        if (!(context instanceof PLFullVideoActivity)) {
            applyLayoutAspect();
        }
    }

    /**
     * The video area becomes 16:9 of the window width, truncated; for example a width of 1080
     * gives 1080 * 9 / 16 = 607.5, stored as 607.
     */
    private void applyLayoutAspect() {
        int videoWidth = HexinUtils.getWindowWidth();
        int videoHeight = (int) (videoWidth * 1.0f * 9 / 16);
        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.pl_video_layout);
        LayoutParams param = (LayoutParams) videoLayout.getLayoutParams();
        param.gravity = Gravity.CENTER;
        param.height = videoHeight;
        videoLayout.setLayoutParams(param);
    }

    /**
     * Values 0 to 4 pass through unchanged and any other value becomes 3; for example 7 yields
     * ratio 3. Without a video view the value is dropped.
     */
    private void applyAspectRatio(int aspect) {
        int ratio = 3;
        switch (aspect) {
            case 0:
                ratio = 0;
                break;

            case 1:
                ratio = 1;
                break;

            case 2:
                ratio = 2;
                break;

            case 3:
                ratio = 3;
                break;

            case 4:
                ratio = 4;
                break;

            default:
                break;
        }
        if (null != videoView) {
            videoView.setDisplayAspectRatio(ratio);
        }
    }

    /**
     * The position is saved before releaseVideoView, because saving reads the current position
     * from the video view that release clears.
     */
    public void release() {
        abandonAudioFocus2();
        savePlaybackPosition();
        releaseVideoView();

        if (mediaController != null) {
            mediaController = null;
        }

        MediaPlaybackManager.getInstance().onAudioStopped();
    }

    /**
     * Resets paused, released and startOnForeground together, so a later prepare or foreground
     * does not act on a stale state.
     */
    public void releaseVideoView() {
        if (mediaController != null) {
            mediaController.hide();
        }

        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        released = true;
        paused = true;
        startOnForeground = false;
    }

    /**
     * Clears inError first, because startPlayback refuses to start while it is set; then rebuilds
     * the video view and controller for the new url.
     */
    public void resetVideoPlayer(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        inError = false;
        //先释放组件，再创建
        releaseVideoView();
        MediaPlaybackManager.getInstance().onAudioStopped();
        //播放前创建redid视频组件
        createVideoView(url, title);
        setVideoVisible(true);
        if (mediaController != null) {
            mediaController.setTitleText(title);
        }
        playMode = STATE_VIDEO;

        VideoStateListener l = videoStateListener;
        if (l != null) {
            l.onVideoReset();
        }
        // The black foreground and loading view stay until the prepared listener clears the
        // foreground.
        setVideoBlackForegroundVisible(true);
        setLoadingVisible(true);
    }

    /**
     * Seeks only in video mode; in audio or no mode the progress is ignored.
     */
    public void resetVideoProgress(long progress) {
        //判断当前状态
        if (playMode == STATE_VIDEO) {
            seekTo(progress);
        }
    }

    /**
     * 释放AudioFocus控制权
     */
    private void abandonAudioFocus2() {
        // Abandons focus for the same listener that requestAudioFocus2 registered.
        AudioManager audioManager = (AudioManager) HexinApplication.getHxApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * 申请到AudioFocus使用权
     **/
    private boolean requestAudioFocus2() {
        AudioManager audioManager = (AudioManager) HexinApplication.getHxApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Requests long-term focus on the music stream; the result is returned, but callers in
        // this class go on whether or not it was granted.
        if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // 获得audio focus
            return true;
        }
        return false;
    }

    /**
     * Marks the view as playing, removes the black foreground and starts the view before it has
     * prepared; start-on-prepared in the AV options then starts the stream as soon as it is ready.
     */
    private void startFirstPlay() {
        VideoStateListener l = videoStateListener;
        if (l != null) {
            l.onVideoReset();
        }
        paused = false;
        setVideoBlackForegroundVisible(false);
        sendAction(1003);
        videoView.start();
        hideErrorText();
    }

    /**
     * Outside full screen the back container is simply shown.
     */
    private void positionBackButton() {
        if (!isFullScreen()) {
            backContainer.setVisibility(View.VISIBLE);
            return;
        }
        // 获取视频画面的Y坐标,显示后退按钮
        final View surfaceView = videoView.getSurfaceView();
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The layout listener removes itself first, so it runs only once per call.
                surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // While the controller is visible, the back container is left where it is;
                // onControllerHidden moves it when the controller goes.
                if (mediaController.isShowing()) {
                    return;
                }
                int[] positions = new int[2];
                surfaceView.getLocationOnScreen(positions);
                int videoTopY = positions[1];
                LayoutParams params = (LayoutParams) backContainer.getLayoutParams();
                params.topMargin = videoTopY;
                backContainer.setLayoutParams(params);
                backContainer.requestLayout();
                backContainer.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Tears down the video view and hands the url to MediaPlaybackManager for audio playback; an
     * empty url changes nothing.
     */
    public void startAudio(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        transformsToAudioState();
        MediaPlaybackManager.getInstance().playAudioUrl(url);
        playMode = STATE_AUDIO;
    }

    /**
     * 获取当前播放位置
     */
    public long getLastPosition() {
        // Reads the position from the video view each time rather than the lastPosition field, and
        // returns 0 without a view.
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }


    /**
     * Stops video without finishing anything else: releases the view, gives up focus, tells the
     * state listener and hides the video area.
     */
    public void transformsToAudioState() {
        releaseVideoView();
        abandonAudioFocus2();
        VideoStateListener l = videoStateListener;
        if (l != null) {
            l.onStopped();
        }
        setVideoVisible(false);
    }

    // 设置视频区域可见性
    private void setVideoVisible(boolean visible) {
        // Hides or shows the video layout, loading view and this whole view together, and always
        // clears the error overlay.
        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.pl_video_layout);
        videoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        setLoadingVisible(visible);
        setVisibility(visible ? View.VISIBLE : View.GONE);
        hideErrorText();
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 停止媒体播放（外布完全停止）
     */
    public void stopMediaPlay() {
        // 释放视频资源
        releaseVideoView();
        // After the view is released, focus is given up, the area is hidden and the audio manager
        // is told that playback stopped.
        abandonAudioFocus2();
        setVideoVisible(false);
        MediaPlaybackManager.getInstance().onAudioStopped();
        sendAction(1004);

        VideoStateListener l = videoStateListener;
        if (l != null) {
            l.onStopped();
        }
        // In the full-screen activity, stopping also finishes the activity and sets
        // MediaPlaybackManager.isEnabled.
        if (context instanceof PLFullVideoActivity) {
            ((Activity) context).finish();
            //Activity关闭后设置状态
            MediaPlaybackManager.isEnabled = true;
        }
    }

    /**
     * 恢复媒体播放
     */
    public void resumeMediaPlay() {
        // Ignored before init, so a resume that arrives before any video was set is dropped.
        if (!initialized) {
            return;
        }
        startPlayback();
    }

    /**
     * 暂停媒体播放
     */
    public void pauseMediaPlay() {
        if (!initialized) {
            return;
        }
        pausePlayback();
    }

    /**
     * 通知播放动作
     */
    protected void sendAction(int action) {
        // Passes the action code to MediaPlaybackManager through its integer notification.
        MediaPlaybackManager.getInstance().notifyPositionInt(action);
    }

    /**
     * 保存当前视频位置
     */
    protected void savePlaybackPosition() {
        // Only an initialized recorded video with a live view has a position worth saving; live
        // streams and released views return early.
        if (!initialized) {
            return;
        }

        if (videoType != VIDEO_TYPE_RECORD) {
            return;
        }

        if (videoView == null) {
            return;
        }

        // The current position in milliseconds is handed to MediaPlaybackManager.
        long position = videoView.getCurrentPosition();
        final long duration = videoView.getDuration();
        MediaPlaybackManager.getInstance().notifyPositionLong(position);
    }

    /**
     * inBackground is cleared before the guards, so even an uninitialized or released player
     * counts as foreground again.
     */
    public void onForeground() {
        //重置状态
        inBackground = false;
        if (!initialized || released) {
            return;
        }

        VideoStateListener l = videoStateListener;
        if (l != null) {
            l.onVideoReset();
        }

        // Reads the state saved by onBackground or reportPlaybackState from MediaPlaybackManager.
        PlaybackState status = MediaPlaybackManager.getInstance().getStatus();
        boolean playerPlaying = status.isPlaying();
        long lastPos = status.getPositionMs();
        //播放记录控制参数
        if (lastPos > 0 && (lastPosition != lastPos)) {
            // For recorded video a saved position that is positive and different from lastPosition
            // is sought; for example a saved 42000 ms while not playing seeks there and sets
            // resumeAfterSeek, so the seek completion pauses.
            if (videoType != VIDEO_TYPE_LIVE) {
                lastPosition = lastPos;
                seekTo(lastPosition);
                if (playerPlaying) {
                    resumeAfterSeek = false;
                } else {
                    resumeAfterSeek = true;
                }
            }
        }
        boolean isVideoReady = status.isVideoReady();
        int playState = status.getPlayState();
        // Video ready is the flag that onBackground sets in full screen and reportPlaybackState
        // clears.
        if (isVideoReady) {
            // A muted state resets the saved state and stops playback completely instead of
            // resuming.
            if (status.isMuted()) {
                status.reset();
                stopMediaPlay();
                return;
            }
            //音视频切换状态下，视频不播放的情况下从后台切回
            if (videoType == VIDEO_TYPE_LIVE) {
                // A live stream is reloaded from its url, since a paused live stream cannot
                // continue where it stopped.
                resetVideoPlayer(url, title);
            }
            // Play state 1 starts and 2 pauses; any other value leaves playback as it is.
            if (playState == 1) {
                startPlayback();
            } else if (playState == 2) {
                pausePlayback();
            }
        } else {
            if (playState == 1) {
                startPlayback();
            } else if (playState == 2) {
                pausePlayback();
            }
        }
        // The saved state is reset, so a later foreground does not apply it again.
        status.reset();
        // A video prepared in the background starts now, after the saved state is applied.
        if (startOnForeground) {
            // Runs after the saved state is applied, so a video prepared in the background starts
            // even if that state asked for a pause.
            startOnForeground = false;
            startPlayback();
        }
    }

    /**
     * inBackground is set before the guards, so a video prepared later is still held paused by the
     * prepared listener.
     */
    public void onBackground() {
        inBackground = true;
        if (!initialized || released) {
            return;
        }
        if (mediaController != null) {
            mediaController.hide();
        }
        //保存状态
        PlaybackState status = MediaPlaybackManager.getInstance().getStatus();
        status.setPlaying(isPlaying());
        // isFullScreen returns false in this class, so here the state is always marked as video
        // not ready.
        if (isFullScreen()) {
            status.markVideoReady();
        } else {
            status.markVideoNotReady();
        }
        // Pauses only after the playing state was saved, because pausing changes what isPlaying
        // reports.
        pausePlayback();
    }

    //开始播放
    public boolean startPlayback() {
        // Does nothing while an error is shown; resetVideoPlayer or CTRL_REFRESH must clear
        // inError first.
        if (inError) {
            return false;
        }
        if (videoView != null) {
            paused = false;
            requestAudioFocus2();
            videoView.start();
            if (mediaController != null) {
                mediaController.setPlayButtonState(paused);
            }
        }
        // Always returns false, which handleControl stores into paused after a start.
        return false;
    }

    //暂定播放，对应事件:ACTION_PAUSE_VIDEO
    public boolean pausePlayback() {
        // Only a view that is actually playing is paused, so paused and the button state change
        // only in that case.
        if (videoView != null) {
            if (isPlaying()) {
                paused = true;
                videoView.pause();
                if (mediaController != null) {
                    mediaController.setPlayButtonState(paused);
                }
            }
        }
        // Always returns true, which handleControl stores into paused after a pause.
        return true;
    }

    public boolean isPlaying() {
        // False before init or after the view is released, without asking the player.
        if (!initialized || videoView == null) {
            return false;
        }
        return videoView.isPlaying();
    }

    public boolean isPlayerBackground() {
        return inBackground;
    }

    /**
     * lastPosition is updated as soon as the seek is requested, before it completes; without a
     * view the call is ignored.
     */
    public void seekTo(long timeMs) {
        if (videoView != null) {
            lastPosition = timeMs;
            videoView.seekTo(timeMs);
        }
    }

    public long getCurrentPosition() {
        // Returns -1 when there is no video view, so callers can tell that from position 0.
        long currentPosition = -1;
        if (videoView != null) {
            currentPosition = videoView.getCurrentPosition();
        }
        return currentPosition;
    }

    public boolean isBuffering() {
        return buffering;
    }

    //显示默认错误提示
    public void showDefaultErrorText() {
        // Shows the error overlay with whatever text it holds; both overlay views must have been
        // bound.
        if (errorView != null && errorText != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorText() {
        // Finds the loading view again and gives it back to the video view as buffering indicator,
        // which onPlaybackError had removed.
        loadingView = findViewById(R.id.pl_loading_view);
        if (null != loadingView && null != videoView) {
            videoView.setBufferingIndicator(loadingView);
        }

        if (errorView != null && errorText != null) {
            // The error text is reset to the default resource string when the overlay is hidden,
            // so a later showDefaultErrorText shows that text.
            String text = getResources().getString(R.string.pl_video_error_text);
            //文字内容重置为默认
            errorView.setVisibility(View.GONE);
            errorText.setText(text);
        }
    }

    /**
     * Shows the overlay with a caller-supplied message; nothing happens before bindViews has run.
     */
    public void showErrorText(String text) {
        if (errorView != null && errorText != null) {
            errorView.setVisibility(View.VISIBLE);
            errorText.setText(text);
        }
    }

    public void setLastPosition(long position) {
        this.lastPosition = position;
    }

    /**
     * A black foreground covers the surface while a new video loads or after an error; passing
     * false removes it.
     */
    private void setVideoBlackForegroundVisible(boolean visible) {
        if (videoView != null) {
            videoView.setForeground(visible ? new ColorDrawable(Color.BLACK) : null);
        }
    }

    /**
     * Saves the playback state and asks the app to open the full-screen player for the same url,
     * title and type.
     */
    private void reportPlaybackState() {
        // Positions of 5 ms or less are not taken, so a video barely started keeps the previous
        // lastPosition.
        if (videoView != null && videoType == VIDEO_TYPE_RECORD
                && videoView.getCurrentPosition() > 5) {
            lastPosition = videoView.getCurrentPosition();
        }
        try {
            if (mediaController != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("title", title);
                jsonObject.put("videoType", videoType);
                // The shared state is reset and then filled with not ready, playing and the
                // position, which onForeground reads back later.
                PlaybackState status = MediaPlaybackManager.getInstance().getStatus();
                status.reset();
                status.markVideoNotReady();
                status.setPlaying(isPlaying());
                status.setPositionMs(lastPosition);
                String function = jsonObject.toString();
                // Any exception from building the JSON or running the action is caught and
                // ignored.
                MiddlewareProxy.executorAction(new StartActivityAction(1, 5, false, function));
            }
        } catch (Exception e) {
        }
    }

    /**
     * js回调
     */
    @Override
    public void onWebControlListener(JSONObject json) {
        // May be called from any thread; the JSON is queued to the main-looper handler so
        // handleJsAction always runs on the UI thread.
        Message message = messageHandler.obtainMessage();
        message.obj = json;
        message.sendToTarget();
    }

    /**
     * Unknown or missing action values fall to default and do nothing; most cases act only once
     * the player is initialized.
     */
    private void handleJsAction(JSONObject json) {
        AppLog.logDebug(TAG, json.toString());
        int action = json.optInt(ACTION);
        switch (action) {
            case ACTION_FULL_VIDEO:
                if (initialized) {
                    reportPlaybackState();
                }
                break;

            case ACTION_STOP_MEDIA:
                if (initialized) {
                    stopMediaPlay();
                }
                break;

            case ACTION_START_AUDIO:
                if (initialized) {
                    startAudio(url);
                }
                break;

            case ACTION_RESUME_VIDEO:
                if (initialized) {
                    startPlayback();
                }
                break;

            case ACTION_PAUSE_VIDEO:
                if (initialized) {
                    pausePlayback();
                }
                break;

            case ACTION_CURRENT_STATE:
                // Runs even before init; without a video view the reported position is -1,
                // together with the current playMode.
                long p = getCurrentPosition();
                MediaPlaybackManager.getInstance().notifyPositionWithDuration(playMode, p);
                break;

            case ACTION_VIDEO_INFO_TEXT:
                title = json.optString(BOTTOM_INFO);
                if (mediaController != null) {
                    mediaController.setTitleText(title);
                }
                break;
            case ACTION_BUTTON_VISIBLE_CONTROL:
                // A missing button id is ignored; a missing or non-1 visibility value hides the
                // button, and the choice is stored in buttonStates for later controllers.
                int buttonId = json.optInt(BUTTON_ID, -1);
                if (buttonId != -1 && mediaController != null) {
                    int visible = json.optInt(BUTTON_VISIBILITY, -1);
                    mediaController.setButtonVisible(buttonId, visible == 1);
                    if (buttonStates != null) {
                        buttonStates.put(buttonId, visible == 1);
                    }
                }
                break;

            case ACTION_ASPECT_RATIO:
                // A missing aspect value defaults to 3, the same ratio the view starts with.
                int aspect = json.optInt(ASPECT, 3);
                applyAspectRatio(aspect);
                break;

            case ACTION_RECORD_VIDEO_SEEK_PROGRESS:
                // Progress commands are ignored for live streams.
                if (videoType == VIDEO_TYPE_LIVE) {
                    return;
                }
                long progress = json.optLong(PROGRESS, 0);
                resetVideoProgress(progress);
                break;
            case ACTION_START_VIDEO:
                // A missing or empty url ends the command without changing any state.
                String url = json.optString(LIVE_URL);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                String title = json.optString(TITLE);
                // The type and position are stored before init or resetVideoPlayer, so the new
                // view is created with them; a positive progress arms seekOnPrepare.
                this.videoType = json.optInt(TYPE, VIDEO_TYPE_LIVE);
                // The progress is read as an int and widened to long.
                this.lastPosition = json.optInt(PROGRESS, 0);
                if (this.lastPosition > 0) {

                    this.seekOnPrepare = true;
                }
                this.title = title;
                this.url = url;
                // An initialized player switches to the new video; otherwise this is the first
                // video or a return from audio mode.
                if (initialized) {
                    //切换视频功能
                    resetVideoPlayer(url, title);
                } else {
                    //首次或者从音频切换到视频播放
                    init(url, title);
                }
                break;

            default:
                break;
        }
    }

    // 处理控制条命令
    protected void handleControl(int op) {
        // Commands are ignored while no video view exists, including CTRL_BACK.
        if (videoView == null) {
            return;
        }
        switch (op) {
            case CTRL_PAUSE:
                // Toggles using the return values: when paused, startPlayback returns false so
                // paused becomes false; when playing, pausePlayback returns true so paused becomes
                // true.
                paused = paused ? startPlayback() : pausePlayback();
                break;
            case CTRL_AUDIO:
                startAudio(url);
                break;
            case CTRL_STOP:
                stopMediaPlay();
                break;

            // Refresh clears the error overlay, enables the pause button, resets buffering
            // tracking and reloads the same url and title.
            case CTRL_REFRESH:
                hideErrorText();
                if (mediaController != null) {
                    mediaController.setButtonEnabled(BUTTON_PAUSE, true);
                }
                if (infoListener != null) {
                    infoListener.reset();
                }
                resetVideoPlayer(url, title);
                break;
            // The full-screen button reports the current state and opens the full-screen player.
            case CTRL_FULL:
                reportPlaybackState();
                break;

            case CTRL_BACK:
                VideoStateListener l = videoStateListener;
                if (l != null) {
                    l.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 视频播放相关参数，如start-on-prepared
     *
     * @return DefaultAVOptions
     */
    private AVOptions getDefaultAVOptions() {
        // Sets timeout and get-av-frame-timeout to 10,000 ms and mediacodec to 0.
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 1000 * 10);
        options.setInteger("get-av-frame-timeout", 1000 * 10);
        options.setInteger("mediacodec", 0);
        // Live streams get live-streaming and delay-optimization set to 1, recorded videos set to
        // 0.
        options.setInteger("live-streaming", videoType == VIDEO_TYPE_LIVE ? 1 : 0);
        options.setInteger("delay-optimization", videoType == VIDEO_TYPE_LIVE ? 1 : 0);
        // With start-on-prepared set to 1 the player starts once prepared, which startFirstPlay
        // relies on.
        options.setInteger("start-on-prepared", 1);
        return options;
    }

    public void setOnVideoStateListener(VideoStateListener l) {
        this.videoStateListener = l;
    }

    public boolean isInError() {
        return inError;
    }

    /**
     * Sets inError first so startPlayback refuses to start, then disables the controller and
     * pauses.
     */
    private void onPlaybackError() {
        inError = true;
        if (mediaController != null) {
            mediaController.setButtonEnabled(BUTTON_PAUSE, false);
            mediaController.setClickable(false);
        }
        pausePlayback();
        if (videoView != null) {
            // Removing the buffering indicator keeps the loading view from appearing over the
            // error overlay.
            videoView.setBufferingIndicator(null);
        }
        setVideoBlackForegroundVisible(true);
        // A recorded video past 5 ms keeps its position and arms seekOnPrepare, so a refresh
        // resumes there once rendering starts.
        if (videoView != null && videoType == VIDEO_TYPE_RECORD && videoView.getCurrentPosition() > 5) {
            lastPosition = videoView.getCurrentPosition();
            seekOnPrepare = true;
        }
        showDefaultErrorText();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector for taps and double taps, while normal view
        // handling still decides the return value.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setOnVideoPreparedListener(VideoPreparedListener l) {
        this.preparedCallback = l;
    }

    /**
     * onVideoReset is called by bindViews, startFirstPlay, resetVideoPlayer and onForeground;
     * onStopped by transformsToAudioState and stopMediaPlay; onBackPressed by CTRL_BACK.
     */
    public interface VideoStateListener {
        void onStopped();

        void onBackPressed();

        void onVideoReset();

    }

    /**
     * Returns false here, so the full-screen branches in this class take effect only where it is
     * overridden.
     */
    public boolean isFullScreen(){
        return false;
    }

    /**
     * A double tap toggles play and pause like the pause button; a confirmed single tap shows the
     * controller.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            handleControl(CTRL_PAUSE);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Showing on a single tap also restarts the delay after which the controller hides
            // itself.
            if (mediaController != null) {
                //用于重新计算延迟一定时间才自动消失
                mediaController.showonSingleTap();
            }
            return true;
        }
    }

    /**
     * Called at the end of onPrepared, after playback was started or held in the background.
     */
    public interface VideoPreparedListener {
        void onVideoPrepared();
    }

    /**
     * 视频加载相关事件以及时间轴信息
     */
    public class InfoListener implements PLMediaPlayer.OnInfoListener {

        /**
         * True while a buffering timeout is pending on the handler, so only one timeout is queued
         * at a time.
         */
        public boolean bufferingActive = false;

        /**
         * Posted as a Runnable on the handler; after 10 seconds it marks the timeout and, if the
         * player is still buffering, sets bufferingTimedOut.
         */
        private TimerTask bufferingTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                bufferingActive = false;
                if (outerPlayer().buffering) {
                    bufferingTimedOut = true;
                }
            }
        };
        /**
         * Bound to the looper of the thread that creates the listener, which is the one
         * constructing the player.
         */
        private Handler handler = new Handler();


        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int i1) {
            switch (what) {
                // When the first frame renders, the controller is hidden and shown again so its
                // auto-hide delay restarts from now.
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (mediaController != null) {
                        if (mediaController.isShowing()) {
                            mediaController.hide();
                        }
                        mediaController.showonSingleTap();
                    }
                    //直播不回传直播进度信息
                    if (videoType == VIDEO_TYPE_RECORD) {
                        // A pending position is sought only for recorded video and only once,
                        // since seekOnPrepare is cleared before the seek.
                        if (lastPosition > 0 && seekOnPrepare) {
                            seekOnPrepare = false;
                            seekTo(lastPosition);
                        }
                    }
                    break;
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    // A second buffering start while already buffering is ignored, so the timeout
                    // is not queued twice.
                    if (buffering) {
                        return true;
                    }
                    buffering = true;
                    if (bufferingActive) {
                        break;
                    }
                    bufferingActive = true;
                    // 1000 * 10 is a 10-second limit before bufferingTimedOut is set.
                    handler.postDelayed(bufferingTimeoutTask, 1000 * 10);
                    break;
                }
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    // Buffering end clears the flag and cancels a pending timeout, so a short
                    // stall never sets bufferingTimedOut.
                    buffering = false;
                    if (!bufferingActive) {
                        break;
                    }
                    bufferingActive = false;
                    handler.removeCallbacks(bufferingTimeoutTask);
                    break;
                }
            }

            // Every info event is reported as handled, including the ones not switched on.
            return true;
        }

        /**
         * Gives the timeout task a named reference to the enclosing player for reading its
         * buffering field.
         */
        final PLVideoPlayer outerPlayer() {
            return PLVideoPlayer.this;
        }

        /*
         * 事件复位
         */
        public void reset() {
            // Clears both buffering flags and cancels any pending timeout, so a refreshed video
            // starts with clean tracking.
            buffering = false;
            bufferingTimedOut = false;
            bufferingActive = false;
            handler.removeCallbacks(bufferingTimeoutTask);
        }
    }
}
