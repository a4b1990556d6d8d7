/*
 * Unlike the replay listener, keeps the video given at construction, so each suggestion row plays
 * its own video even after the endscreen has been bound to another.
 */
package com.galvera.Galvera.view.videoplayer.endscreen;

import android.view.View;

import com.galvera.Galvera.data.Video;

/**
 * Plays the suggested video that was tapped.
 */
final class SuggestedVideoClickListener implements View.OnClickListener {
    private final EndscreenView endscreen;
    private final Video video;

    SuggestedVideoClickListener(EndscreenView endscreen, Video video) {
        this.endscreen = endscreen;
        this.video = video;
    }

    @Override
    public void onClick(View view) {
        EndscreenView.playVideo(endscreen, video);
    }
}
