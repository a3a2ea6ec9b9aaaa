/*
 * Pauses the given video player when a call starts ringing and resumes it when the line returns to
 * idle, but only if this listener did the pausing and the player is not in the background. The
 * pausedByCall flag links the two states, and every other call state leaves it untouched.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evtanix.android.component.pllive.PLVideoPlayer;

/**
 * Phone State Listener
 * 来电时暂停播放，通话结束后恢复（仅恢复因来电而暂停的播放）
 */
public class CallPauseListener extends PhoneStateListener {

    private PLVideoPlayer player;
    private boolean pausedByCall = false;

    public CallPauseListener(PLVideoPlayer player){
        this.player = player;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if(player == null) return;
        switch(state){
            case TelephonyManager.CALL_STATE_RINGING:
                if(player.isPlaying()){
                    pausedByCall = true;
                    player.pausePlayback();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // If the player is in the background when the call ends, the flag stays true, so a
                // later idle event with the player in the foreground still resumes playback.
                if(pausedByCall && !player.isPlayerBackground()){
                    pausedByCall = false;
                    player.startPlayback();
                }
                break;
            default:
                break;
        }
    }
}
