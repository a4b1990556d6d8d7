/*
 * Keeps the player's components by name in the order added and shows only those whose state
 * matches the player's. addComponent links a component back to the player, adds its view, lets it
 * lay out its controls and reapplies the current state. bindVideo and setState then loop over all
 * components. Every constructor overwrites the static applicationContext with this player's
 * application context.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galvera.Galvera.data.Video;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A player view that holds its parts by name and shows those whose state is its own.
 */
public abstract class GalveraGenericVideoPlayerView extends RelativeLayout {
    /**
     * The application's context, for the helpers that take none.
     */
    public static Context applicationContext;

    /**
     * A second component with a name already present replaces the first one in the map.
     */
    private final Map<String, PlayerComponent> components = new LinkedHashMap<String, PlayerComponent>();
    private PlayerState state;

    protected GalveraGenericVideoPlayerView(Context context) {
        super(context);
        applicationContext = context.getApplicationContext();
    }

    public abstract void pause();

    public PlayerComponent getComponent(String name) {
        return components.get(name);
    }

    protected void addComponent(PlayerComponent component) {
        // Every component must also implement VideoPlayerModule, or this cast throws.
        VideoPlayerModule module = (VideoPlayerModule) component;
        component.playerView = this;
        components.put(module.getName(), component);
        addView(module.getView());
        module.layoutControls(this);
        // Reapplies the current state so the new component's visibility matches. Before any state
        // is set the state is null, so components without a state of their own show.
        setState(state);
    }

    protected void bindVideo(Video video) {
        for (PlayerComponent component : components.values()) {
            ((VideoPlayerModule) component).bindVideo(video);
        }
    }

    protected void setState(PlayerState state) {
        this.state = state;
        for (PlayerComponent component : components.values()) {
            // Example: after completion the player is COMPLETED, so a component whose state is
            // COMPLETED becomes VISIBLE and one whose state is PLAYING becomes GONE.
            component.getView().setVisibility(component.state == state ? VISIBLE : GONE);
        }
    }
}
