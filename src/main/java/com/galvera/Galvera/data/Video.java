/*
 * Copies a video's fields out of API JSON once, in the constructor; a missing id gives 0 and a
 * missing game object gives a null game.
 */
package com.galvera.Galvera.data;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * A video as the video API gives it. Thumbnail paths are relative to baseUrl.
 */
public final class Video {
    public final long id;
    public final String baseUrl;
    public final String url;
    public final Map<ThumbnailSize, String> thumbnails = new EnumMap<ThumbnailSize, String>(ThumbnailSize.class);
    public final Game game;

    public Video(JSONObject json) {
        id = json.optLong("id");
        baseUrl = json.optString("baseUrl");
        url = json.optString("url");
        JSONObject thumbs = json.optJSONObject("thumbnails");
        // Only sizes that the JSON names are stored, so the map can be empty; a missing thumbnails
        // object gives no entries rather than an error.
        for (ThumbnailSize size : ThumbnailSize.values()) {
            String path = thumbs == null ? null : thumbs.optString(size.name().toLowerCase(), null);
            if (path != null) {
                thumbnails.put(size, path);
            }
        }
        JSONObject gameJson = json.optJSONObject("game");
        game = gameJson == null ? null : new Game(gameJson);
    }
}
