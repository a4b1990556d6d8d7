/*
 * Reads endscreen.video when tapped rather than when built, so it replays whichever video was
 * bound last.
 */
package com.galvera.Galvera.view.videoplayer.endscreen;

import android.view.View;

/**
 * Plays the bound video again.
 */
final class ReplayButtonClickListener implements View.OnClickListener {
    private final EndscreenView endscreen;

    ReplayButtonClickListener(EndscreenView endscreen) {
        this.endscreen = endscreen;
    }

    @Override
    public void onClick(View view) {
        EndscreenView.playVideo(endscreen, endscreen.video);
    }
}
