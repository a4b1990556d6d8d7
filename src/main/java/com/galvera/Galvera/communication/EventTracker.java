/*
 * Builds a small JSON body from the element name, the player's current video id and the optional
 * extra. It then posts that body through ApiClient without a listener, so nothing comes back to
 * the caller.
 */
package com.galvera.Galvera.communication;

import android.util.Log;

import com.galvera.Galvera.communication.api.ApiClient;
import com.galvera.Galvera.communication.api.HttpMethod;
import com.galvera.Galvera.view.videoplayer.VideoPlayerView;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the player's tracking events to the video API.
 */
public final class EventTracker {

    /**
     * Sends the element and the player's current video, with extra when it is not null, to path.
     */
    public static void track(VideoPlayerView player, String element, String extra, String path) {
        try {
            JSONObject event = new JSONObject();
            event.put("element", element);
            // The player must hold a video: a null from getVideo() throws here, outside the
            // JSONException handler.
            event.put("video", player.getVideo().id);
            // putOpt leaves the key out when extra is null.
            event.putOpt("extra", extra);
            StringEntity entity = new StringEntity(event.toString(), "UTF-8");
            entity.setContentType("application/json");
            // With a null listener, ApiClient only logs failures on its own thread.
            ApiClient.request(HttpMethod.POST, path, entity, null);
        } catch (JSONException e) {
            Log.w("Galvera", "Event " + element + " not sent", e);
        }
    }
}
