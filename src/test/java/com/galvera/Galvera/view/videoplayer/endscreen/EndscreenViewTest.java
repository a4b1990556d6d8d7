/*
 * Tests the endscreen through a real VideoPlayerView in a Robolectric activity, talking to a local
 * VideoApiServer. JUnit builds a new instance for every test, so each test gets its own server,
 * which stopApi stops afterwards. Playback is simulated by calling the VideoView's completion
 * listener. Anything that arrives on ApiClient or ImageLoader threads is awaited with until rather
 * than asserted at once.
 */
package com.galvera.Galvera.view.videoplayer.endscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Await.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.api.ApiClient;
import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.view.videoplayer.VideoPlayerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import stubs.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class EndscreenViewTest {

    private final VideoApiServer api = new VideoApiServer();
    private Activity activity;
    private VideoPlayerView player;
    private VideoView videoView;
    private EndscreenView endscreen;
    private LinearLayout suggestions;

    /**
     * The field initializer may throw a checked exception, and Java then requires every
     * constructor to declare it.
     */
    public EndscreenViewTest() throws Exception {
    }

    @Before
    public void showPlayer() {
        // Set before the player exists, since binding a video sends the suggestions request
        // against this base.
        ApiClient.setBaseUrl(api.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new VideoPlayerView(activity);
        activity.setContentView(player);
        videoView = (VideoView) player.getChildAt(0);
        // Looked up by the name the endscreen registers under; getComponent returns null for an
        // unknown name.
        endscreen = (EndscreenView) player.getComponent("endscreen");
        suggestions = (LinearLayout) endscreen.getView().findViewById(R.id.endscreenVideoContainer);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private void playToEnd(JSONObject video) {
        player.setVideo(new Video(video));
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
    }

    /**
     * Counts the server's logged request lines that contain part. Example: the fragment id=2&
     * matches the request for video 2 but not one for video 20, whose line contains id=20&.
     */
    private int requests(String part) {
        int count = 0;
        for (String request : api.requests()) {
            count += request.contains(part) ? 1 : 0;
        }
        return count;
    }

    /**
     * Also true for an empty list, so callers pair it with a row count.
     */
    private boolean thumbnailsLoaded() {
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            if (((ImageView) suggestions.getChildAt(i).findViewById(R.id.endscreenThumb)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void endOfVideoShowsItsSuggestionsWithThumbnails() throws Exception {
        player.setVideo(new Video(api.video(1)));
        // Right after setVideo the player is PLAYING, so the endscreen is GONE.
        assertEquals(View.GONE, endscreen.getView().getVisibility());

        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, endscreen.getView().getVisibility());
        until("three suggestions with thumbnails", () -> suggestions.getChildCount() == 3 && thumbnailsLoaded());
        // Exactly one suggestions request goes out per bound video, with the query the endscreen
        // builds from the video id.
        assertEquals(1, requests("GET /search?type=video&custom=suggested_videos&id=1&flatten=true&limit=8"));
    }

    @Test
    public void tappingASuggestionPlaysItAndListsItsSuggestions() throws Exception {
        playToEnd(api.video(1));
        until("the suggestions", () -> suggestions.getChildCount() == 3);

        suggestions.getChildAt(0).performClick();

        // The first suggestion the server lists for video 1 is video 2.
        assertTrue(shadowOf(videoView).getVideoPath().endsWith("/videos/2.mp4"));
        assertEquals(View.GONE, endscreen.getView().getVisibility());
        until("video 2's suggestions", () -> requests("id=2&") == 1 && suggestions.getChildCount() == 3);
    }

    @Test
    public void replayPlaysTheSameVideoAgain() throws Exception {
        playToEnd(api.video(3));
        // Pausing first makes the START state below show that replay restarted playback rather
        // than left it running.
        videoView.pause();

        endscreen.getView().findViewById(R.id.galveraControlReplayButton).performClick();

        assertTrue(shadowOf(videoView).getVideoPath().endsWith("/videos/3.mp4"));
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.GONE, endscreen.getView().getVisibility());
    }

    @Test
    public void installButtonOpensTheStorePageOrStartsTheInstalledGame() throws Exception {
        View button = endscreen.getView().findViewById(R.id.endscreenInstallButton);
        TextView text = (TextView) button.findViewById(R.id.endscreenInstallButtonText);
        playToEnd(api.video(1));
        // The game's package is not installed yet, so the button offers the install.
        assertEquals("Install game", text.getText().toString());

        button.performClick();
        // Idles the main looper so the store intent has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The store link is built from the game's package name in the video's JSON.
        assertEquals("market://details?id=com.example.racer", store.getDataString());
        until("the store click event", () -> api.events().size() == 1);

        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.racer";
        // Installing the package alone gives no launch intent; the activity with a MAIN and
        // LAUNCHER filter added below lets getLaunchIntentForPackage find one.
        packages.installPackage(game);
        ComponentName main = new ComponentName("com.example.racer", "com.example.racer.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, launcher);
        // Binds the video again so the endscreen checks the installed package anew.
        playToEnd(api.video(1));
        assertEquals("Play game", text.getText().toString());

        button.performClick();
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(main, launch.getComponent());
        until("the launch click event", () -> api.events().size() == 2);
        // Events arrive in click order, each naming its button and the bound video.
        assertEquals("appstoreButton", api.events().get(0).getString("element"));
        assertEquals("playgameButton", api.events().get(1).getString("element"));
        assertEquals(1, api.events().get(1).getLong("video"));
    }

    @Test
    public void failedSuggestionsRequestLeavesTheListEmptyAndTheNextBindAsksAgain() throws Exception {
        // put returns the same object, so this is video 1's JSON with an id whose suggestions
        // request the server fails.
        JSONObject unknown = api.video(1).put("id", 99);
        playToEnd(unknown);
        // Waits for both the request and the failure listener's reset of suggestionsRequested, so
        // the second bind sees the flag cleared.
        until("the failed request", () -> requests("id=99&") == 1 && !endscreen.suggestionsRequested);
        assertEquals(0, suggestions.getChildCount());

        // Because the flag was reset, the next bind sends the request again.
        playToEnd(unknown);
        until("a second request", () -> requests("id=99&") == 2);
    }
}
