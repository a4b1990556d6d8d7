/*
 * Forwards a tap to EndscreenView's static install handler with the endscreen given at
 * construction; the tapped view is not used.
 */
package com.galvera.Galvera.view.videoplayer.endscreen;

import android.view.View;

final class InstallButtonClickListener implements View.OnClickListener {
    private final EndscreenView endscreen;

    InstallButtonClickListener(EndscreenView endscreen) {
        this.endscreen = endscreen;
    }

    @Override
    public void onClick(View view) {
        EndscreenView.onInstallButtonClicked(endscreen);
    }
}
