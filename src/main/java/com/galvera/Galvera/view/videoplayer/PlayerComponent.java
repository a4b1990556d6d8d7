/*
 * Holds what the player and its parts share: the context used for inflating, the back-reference
 * that addComponent sets, and the package-private state the player compares in setState.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a player's parts. A part shows while the player is in its state.
 */
public abstract class PlayerComponent {
    protected final Context context;
    protected final List<View> suggestionViews = new ArrayList<View>();
    protected GalveraGenericVideoPlayerView playerView;
    PlayerState state;

    protected PlayerComponent(Context context) {
        this.context = context;
    }

    public abstract View getView();

    protected final void setState(PlayerState state) {
        this.state = state;
    }

    protected final View inflate(int layout) {
        // With a null root, the layout's root attributes for its parent are not applied until the
        // view is added to one.
        return LayoutInflater.from(context).inflate(layout, null);
    }
}
