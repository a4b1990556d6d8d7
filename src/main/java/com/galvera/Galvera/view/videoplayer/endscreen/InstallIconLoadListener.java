/*
 * Adds nothing to ThumbnailLoadListener, so the icon's bitmap goes into the given image view just
 * as a thumbnail does.
 */
package com.galvera.Galvera.view.videoplayer.endscreen;

import com.galvera.Galvera.view.GalveraImageView;

/**
 * Puts the game's loaded icon into the install button.
 */
final class InstallIconLoadListener extends ThumbnailLoadListener {

    InstallIconLoadListener(EndscreenView endscreen, GalveraImageView imageView) {
        super(endscreen, imageView);
    }
}
