/*
 * Holds one process-wide instance that keeps externally set callbacks and a video control, and
 * passes audio requests and playback position events on to them. Each notify method drops its
 * event while no PlayTimeListener is set, and onAudioStopped does the same without an
 * AudioServiceListener. A single PlaybackState is created on first request and then shared by
 * every caller.
 */
package unnamed;

import com.evtanix.android.component.webjs.PLVideoControlJSInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

/**
 * 视频播放管理器（单例）
 */
public class MediaPlaybackManager {

    // ---- 单例 ----
    private static MediaPlaybackManager instance;
    public static MediaPlaybackManager getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new MediaPlaybackManager();
        }
        return instance;
    }

    // ---- 回调接口 ----
    /**
     * 播放进度回调接口
     */
    public interface PlayTimeListener {
        public void onPositionInt(int position);
        public void onPositionLong(long position);
        public void onPositionWithDuration(int position, long duration);
    }

    /**
     * 音频服务回调接口
     */
    public interface AudioServiceListener {
        public void onAudioStop();
        public void onAudioPlay(String audioUrl);
    }

    // ---- 回调实例引用（由外部注入） ----
    private PlayTimeListener playTimeListener;
    private AudioServiceListener audioListener;
    private PLVideoControlJSInterface videoControl;

    // ---- 状态 ----
    public static boolean isEnabled;

    // 播放状态缓存
    private PlaybackState playbackState;

    // ---- 构造 ----
    private MediaPlaybackManager() {
    }

    public void setPlayTimeListener(PlayTimeListener listener) {
        this.playTimeListener = listener;
    }

    public void clearPlayTimeListener() {
        this.playTimeListener = null;
    }

    public void setAudioListener(AudioServiceListener listener) {
        this.audioListener = listener;
    }

    public void clearAudioListener() {
        this.audioListener = null;
    }

    public void setVideoControl(PLVideoControlJSInterface control) {
        this.videoControl = control;
    }

    public void clearVideoControl() {
        this.videoControl = null;
    }

    public PLVideoControlJSInterface getVideoControl() {
        return videoControl;
    }

    // ---- 音频服务管理 ----
    /**
     * 音频播放入口。
     * 音频服务已绑定且存在回调时转发给回调，否则由 Hexin 绑定音频服务。
     */
    public void playAudioUrl(String dataUrl) {
        Hexin hexin = MiddlewareProxy.getHexin();
        // Both conditions are needed to hand the URL to the listener. If the service is not bound,
        // or it is bound but no listener is registered, the URL goes to bindAudioService instead.
        if (hexin.isAudioServiceBind && audioListener != null) {
            audioListener.onAudioPlay(dataUrl);
        } else {
            hexin.bindAudioService(dataUrl);
        }
    }

    public void onAudioStopped() {
        // With no audio listener set, the stop event is dropped.
        if (audioListener != null) {
            audioListener.onAudioStop();
        }
    }

    // ---- 时间事件通知 ----
    public void notifyPositionInt(int position) {
        // Position events are delivered only while a listener is set; otherwise they are dropped.
        if (playTimeListener != null) {
            playTimeListener.onPositionInt(position);
        }
    }

    public void notifyPositionLong(long position) {
        if (playTimeListener != null) {
            playTimeListener.onPositionLong(position);
        }
    }

    public void notifyPositionWithDuration(int position, long duration) {
        if (playTimeListener != null) {
            playTimeListener.onPositionWithDuration(position, duration);
        }
    }

    // ---- 播放状态缓存 ----
    public PlaybackState getStatus() {
        // The state object is created on the first call and never replaced, so values written
        // through it persist across callers until reset() clears them.
        if (playbackState == null) {
            playbackState = new PlaybackState();
        }
        return playbackState;
    }
}
