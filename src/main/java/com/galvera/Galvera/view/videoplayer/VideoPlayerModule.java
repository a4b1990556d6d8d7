/*
 * The player casts every component to this interface when adding and binding it, so each
 * PlayerComponent must implement it too.
 */
package com.galvera.Galvera.view.videoplayer;

import android.view.View;

import com.galvera.Galvera.data.Video;

/**
 * A part of the player, which the player lays out, binds to each video and finds by name.
 */
public interface VideoPlayerModule {
    View getView();

    void layoutControls(GalveraGenericVideoPlayerView player);

    void bindVideo(Video video);

    String getName();
}
