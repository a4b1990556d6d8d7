/*
 * Shows the end screen of a video player once playback has completed: a replay button, an
 * install-or-launch button for the video's game, and a horizontal row of suggested video
 * thumbnails. bindVideo is the per-video entry point. It stores the video, empties the previous
 * suggestions, sends one suggestions request and sets up the game button. layoutControls fits the
 * screen between the bottom bar and the timeline. The package-visible fields and the static
 * helpers, which take the endscreen as their first argument, let code in the same package, such as
 * the listeners built here with this instance, read and change its state.
 */
package com.galvera.Galvera.view.videoplayer.endscreen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.communication.api.ApiClient;
import com.galvera.Galvera.communication.api.HttpMethod;
import com.galvera.Galvera.data.Game;
import com.galvera.Galvera.data.ThumbnailSize;
import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.image.ImageLoader;
import com.galvera.Galvera.util.StringUtils;
import com.galvera.Galvera.view.AppStoreRunnable;
import com.galvera.Galvera.view.GalveraImageView;
import com.galvera.Galvera.view.GameLauncher;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.PlayerComponent;
import com.galvera.Galvera.view.videoplayer.PlayerState;
import com.galvera.Galvera.view.videoplayer.VideoPlayerModule;
import com.galvera.Galvera.view.videoplayer.VideoPlayerView;

public final class EndscreenView extends PlayerComponent implements VideoPlayerModule {
    View root;
    LinearLayout videoContainer;
    Video video;
    private View installButton;
    private View replayButton;
    /**
     * Set once a suggestions request has been sent for the bound video; bindVideo resets it and
     * resetSuggestionsRequested clears it.
     */
    boolean suggestionsRequested = false;
    /**
     * Reset to 0 by every bindVideo.
     */
    int suggestionIndex = 0;

    /**
     * The component starts in the COMPLETED state. Play and pause are hidden so that replay is the
     * only playback control on this screen.
     */
    public EndscreenView(Context ctx) {
        super(ctx);
        suggestionViews.clear();
        setState(PlayerState.COMPLETED);
        root = inflate(R.layout.galvera_video_endscreen);
        videoContainer = (LinearLayout) root.findViewById(R.id.endscreenVideoContainer);
        installButton = root.findViewById(R.id.endscreenInstallButton);
        replayButton = root.findViewById(R.id.galveraControlReplayButton);
        View playBtn = root.findViewById(R.id.galveraControlPlayButton);
        View pauseBtn = root.findViewById(R.id.galveraControlPauseButton);
        playBtn.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.GONE);
        replayButton.setOnClickListener(new ReplayButtonClickListener(this));
        installButton.setOnClickListener(new InstallButtonClickListener(this));
    }

    /**
     * Hands the video to the player only when the player is a VideoPlayerView; for any other
     * player type the call does nothing.
     */
    static void playVideo(EndscreenView endscreen, Video video) {
        if (endscreen.playerView instanceof VideoPlayerView) {
            ((VideoPlayerView) endscreen.playerView).setVideo(video);
        }
    }

    /**
     * Each call appends one item to the end of the container, so suggestions appear in call order,
     * and a tap on the item goes to a listener that holds that video. With no medium thumbnail,
     * the loader gets a null URL.
     */
    static void addSuggestedVideo(EndscreenView endscreen, Video video) {
        RelativeLayout item = (RelativeLayout) endscreen.inflate(R.layout.galvera_video_endscreen_video);
        GalveraImageView thumb = (GalveraImageView) item.findViewById(R.id.endscreenThumb);
        ThumbnailSize size = ThumbnailSize.MEDIUM;
        // Thumbnail URL is the video's base URL plus the path for the medium size, if there is one
        ImageLoader.load(video.thumbnails != null && video.thumbnails.containsKey(size)
                ? video.baseUrl + video.thumbnails.get(size) : null, null,
                new ThumbnailLoadListener(endscreen, thumb));
        item.setOnClickListener(new SuggestedVideoClickListener(endscreen, video));
        endscreen.videoContainer.addView(item);
    }

    /**
     * Does nothing until a video is bound. The same button opens the store for a game that is not
     * installed and launches a game that is, and it tracks each case under its own event name.
     */
    static void onInstallButtonClicked(EndscreenView endscreen) {
        if (endscreen.video != null) {
            Game game = endscreen.video.game;
            if (!StringUtils.isPackageInstalled(game.packageName)) {
                endscreen.playerView.pause();
                AppStoreRunnable openStore = new AppStoreRunnable(game);
                // Posting to the root view runs the store opening on the UI thread after the
                // current click has been handled and the player has been paused.
                endscreen.root.post(openStore);
                EventTracker.track((VideoPlayerView) endscreen.playerView,
                        "appstoreButton", null, "event/click");
            } else {
                GameLauncher.launch(game.packageName);
                EventTracker.track((VideoPlayerView) endscreen.playerView,
                        "playgameButton", null, "event/click");
            }
        }
    }

    /**
     * Clears the request flag and always returns false.
     */
    static boolean resetSuggestionsRequested(EndscreenView endscreen) {
        endscreen.suggestionsRequested = false;
        return false;
    }

    @Override
    public final View getView() {
        return root;
    }

    @Override
    public final void layoutControls(GalveraGenericVideoPlayerView player) {
        PlayerComponent timelineComponent = player.getComponent("timeline");
        PlayerComponent bottombarComponent = player.getComponent("bottombar");
        // Each rule is added only when that component exists and has a view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (timelineComponent != null && timelineComponent.getView() != null) {
            params.addRule(RelativeLayout.ABOVE, timelineComponent.getView().getId());
        }
        if (bottombarComponent != null && bottombarComponent.getView() != null) {
            params.addRule(RelativeLayout.BELOW, bottombarComponent.getView().getId());
        }
        root.setLayoutParams(params);
    }



    @Override
    public final void bindVideo(Video video) {
        // Clearing the container and scrolling it back to the start removes the previous video's
        // suggestions before the new ones arrive.
        this.video = video;
        suggestionIndex = 0;
        suggestionsRequested = false;
        videoContainer.removeAllViews();
        videoContainer.scrollTo(0, 0);

        // The flag was cleared just above, so every bind sends one request. For example, video id
        // 42 gives "/search?type=video&custom=suggested_videos&id=42&flatten=true&limit=8", asking
        // for at most 8 flattened results.
        if (!suggestionsRequested) {
            suggestionsRequested = true;
            String path = String.format("/search?type=video&custom=suggested_videos&id=%d&flatten=true&limit=8", video.id);
            ApiClient.request(HttpMethod.GET, path, null, new SuggestedVideosRequestListener(this));
        }

        // The button shows only for a game with a non-empty package name. Its label is chosen from
        // whether that package is installed when the video is bound.
        if (installButton != null && video.game != null && video.game.packageName != null && video.game.packageName.length() > 0) {
            TextView installButtonText = (TextView) installButton.findViewById(R.id.endscreenInstallButtonText);
            GalveraImageView installButtonImage = (GalveraImageView) installButton.findViewById(R.id.endscreenInstallButtonImage);
            installButton.setVisibility(View.VISIBLE);
            if (StringUtils.isPackageInstalled(video.game.packageName)) {
                installButtonText.setText(R.string.galvera_launch_game_text);
            } else {
                installButtonText.setText(R.string.galvera_install_game_text);
            }
            ImageLoader.load(video.game.icon.url, null, new InstallIconLoadListener(this, installButtonImage));
        } else if (installButton != null) {
            installButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final String getName() {
        return "endscreen";
    }
}
