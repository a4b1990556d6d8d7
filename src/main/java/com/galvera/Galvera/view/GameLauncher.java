/*
 * Asks the package manager for the package's launch intent and starts it with
 * FLAG_ACTIVITY_NEW_TASK from the application context. When the package is missing or has no
 * launcher activity, the intent is null and nothing happens.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.content.Intent;

import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

/**
 * Starts an installed game.
 */
public final class GameLauncher {

    public static void launch(String packageName) {
        Context context = GalveraGenericVideoPlayerView.applicationContext;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
