package com.galvera.Galvera.view;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.data.Game;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

/**
 * Opens the game's page in the app store.
 */
public final class AppStoreRunnable implements Runnable {
    private final Game game;

    public AppStoreRunnable(Game game) {
        this.game = game;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.packageName));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GalveraGenericVideoPlayerView.applicationContext.startActivity(intent);
    }
}
