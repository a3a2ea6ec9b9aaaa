/*
 * Stand-in for the PLDroid player SDK (com.pili.pldroid.player, not served; its native decoder is not
 * available on this host): the player plays nothing and reports that to its error listener.
 */
package com.pili.pldroid.player;

import com.pili.pldroid.player.widget.PLVideoView;

/** A controller the video view attaches itself to. */
public interface IMediaController {
    void setMediaPlayer(PLVideoView player);
}
