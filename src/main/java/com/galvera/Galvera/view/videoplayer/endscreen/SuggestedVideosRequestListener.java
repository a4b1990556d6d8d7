/*
 * ApiClient calls it on the main thread, so rows can be added to the view directly. onSuccess
 * expects the API to answer a JSON array and adds one row per element, in order. onFailure's
 * return value, from resetSuggestionsRequested, decides whether ApiClient logs the failure.
 */
package com.galvera.Galvera.view.videoplayer.endscreen;

import com.galvera.Galvera.communication.api.ApiClient;
import com.galvera.Galvera.data.Video;

import org.json.JSONArray;

/**
 * Lists each suggested video that the API answers. A failure lets the next bind ask again.
 */
final class SuggestedVideosRequestListener implements ApiClient.Listener {
    private final EndscreenView endscreen;

    SuggestedVideosRequestListener(EndscreenView endscreen) {
        this.endscreen = endscreen;
    }

    @Override
    public void onSuccess(Object result) {
        JSONArray videos = (JSONArray) result;
        for (int i = 0; i < videos.length(); i++) {
            EndscreenView.addSuggestedVideo(endscreen, new Video(videos.optJSONObject(i)));
        }
    }

    @Override
    public boolean onFailure(int statusCode) {
        return EndscreenView.resetSuggestionsRequested(endscreen);
    }
}
