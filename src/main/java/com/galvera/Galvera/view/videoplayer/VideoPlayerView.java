/*
 * Adds a VideoView as child 0, then the endscreen component; the completion listener moves the
 * player to COMPLETED, which shows the endscreen. setVideo binds the video to every component,
 * switches to PLAYING and starts playback.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.view.videoplayer.endscreen.EndscreenView;

/**
 * Plays a video, and shows the endscreen when it ends.
 */
public class VideoPlayerView extends GalveraGenericVideoPlayerView {
    private final VideoView videoView;
    private Video video;

    public VideoPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                setState(PlayerState.COMPLETED);
            }
        });
        addComponent(new EndscreenView(context));
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Binds the video to every part and plays it.
     */
    public void setVideo(Video video) {
        this.video = video;
        // Binding comes before setState and playback, so each component holds the new video before
        // visibility changes.
        bindVideo(video);
        setState(PlayerState.PLAYING);
        videoView.setVideoPath(video.url);
        videoView.start();
    }

    @Override
    public void pause() {
        // Only the VideoView pauses; the player's state stays as it was.
        videoView.pause();
    }
}
