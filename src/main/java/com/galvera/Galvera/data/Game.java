/*
 * Parses a game's package name and its icon's url from API JSON, leaving either null when absent.
 */
package com.galvera.Galvera.data;

import org.json.JSONObject;

/**
 * The game that a video shows.
 */
public final class Game {
    public final String packageName;
    public final Icon icon;

    public Game(JSONObject json) {
        packageName = json.optString("packageName", null);
        // icon is never null, even without an icon object; its url is then null.
        icon = new Icon(json.optJSONObject("icon"));
    }

    public static final class Icon {
        public final String url;

        Icon(JSONObject json) {
            url = json == null ? null : json.optString("url", null);
        }
    }
}
