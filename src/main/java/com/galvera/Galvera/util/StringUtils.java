/*
 * Reports whether a package is installed by asking the package manager for its info, and a
 * NameNotFoundException means false. A player view must have been constructed first, since the
 * player's static applicationContext is used.
 */
package com.galvera.Galvera.util;

import android.content.pm.PackageManager;

import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

public final class StringUtils {

    public static boolean isPackageInstalled(String packageName) {
        try {
            GalveraGenericVideoPlayerView.applicationContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
