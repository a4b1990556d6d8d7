/*
 * VideoPlayerView sets PLAYING on each new video and COMPLETED when playback ends.
 */
package com.galvera.Galvera.view.videoplayer;

public enum PlayerState {
    PLAYING, COMPLETED
}
