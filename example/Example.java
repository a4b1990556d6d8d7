/*
 * Drives the whole program in one Robolectric test. It sets up the event and video API servers,
 * delivers an install referrer and makes tracking calls while no network is active. It then turns
 * on a connection so the started service flushes to the event server. Next it plays a video to its
 * end in VideoPlayerView, taps a suggestion and the install button, and finally runs one logged
 * download. Results come back on worker threads that post to the main looper, so waitFor both
 * sleeps and idles that looper, and each check polls what the servers recorded.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.api.ApiClient;
import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.view.videoplayer.VideoPlayerView;
import com.unity3d.plugin.downloader.b.Downloader;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import sdk.wappier.com.Wappier;
import sdk.wappier.com.services.WappierService;
import stubs.EventServer;
import stubs.VideoApiServer;

/**
 * Does the host's part, with Robolectric as Android and this class as the game, against the
 * stand-ins in stubs/. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Polls condition up to 500 times, sleeping 20 ms and idling the main looper between polls, so
     * it waits at least about 10 seconds in all. It returns without failing when the condition
     * never holds, and the later prints or waits then show the gap.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            // Runs what worker threads posted to the main looper, such as ApiClient results and
            // loaded bitmaps; without it, conditions that depend on those callbacks would never
            // change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        EventServer eventServer = new EventServer(3600000);
        VideoApiServer videoApi = new VideoApiServer();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The host app's settings: its event server, its video API. The device starts offline.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("wappier_events_url", eventServer.url());
        // Must come before any ApiClient request, since each request resolves its path against
        // this base when its thread runs.
        ApiClient.setBaseUrl(videoApi.url());
        // With no active network AppInfo.isConnected returns false, so the connectivity receiver
        // starts nothing until the network is set further down.
        shadowOf(network).setActiveNetworkInfo(null);

        // Android delivers the install referrer; the receiver starts the session.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_campaign=example&utm_content=1700000000000"));
        // Robolectric queues the broadcast on the main looper; idling delivers it to its receiver.
        shadowOf(Looper.getMainLooper()).idle();

        // The game's calls.
        Wappier wappier = Wappier.getInstance();
        wappier.trackFirstRun();
        wappier.trackOpen();
        wappier.setCampaign("winter");
        wappier.trackAction("level_up");
        wappier.trackPurchase(0.99, "EUR", "GPA.1234-5678");
        wappier.onResume();
        // Advances Robolectric's clock between onResume and onPause, so anything reading the
        // system clock sees the two calls 20 seconds apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        wappier.onPause();

        // The device connects: the receiver starts the service, which flushes.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivering this broadcast runs ConnectivityReceiver, which now sees a connected network
        // and calls startService.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the recorded intent is used to build,
        // create and start the service by hand, with flags 0 and start id 1.
        Robolectric.buildService(WappierService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Flushing happens off this thread, so the test polls the event server until at least five
        // events have arrived.
        waitFor(() -> eventServer.events().size() >= 5);
        for (JSONObject event : eventServer.events()) {
            System.out.println("Event server received: " + event.getString("t") + " campaign=" + event.getString("campaign")
                    + " referrer=" + event.getString("referrer"));
        }

        // A video plays to its end in the player.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerView player = new VideoPlayerView(activity);
        activity.setContentView(player);
        // Child 0 is the VideoView because VideoPlayerView adds it before the endscreen component.
        VideoView videoView = (VideoView) player.getChildAt(0);
        LinearLayout suggestions = (LinearLayout) player.findViewById(R.id.endscreenVideoContainer);
        player.setVideo(new Video(videoApi.video(1)));
        // Robolectric's VideoView does not play, so the completion listener is called directly.
        // VideoPlayerView's listener ignores its MediaPlayer argument, so null is enough; the call
        // moves the player to COMPLETED, which shows the endscreen.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        // The suggestions and their thumbnails arrive on separate threads, so both the row count
        // and the third row's image are awaited.
        waitFor(() -> suggestions.getChildCount() == 3
                && ((ImageView) suggestions.getChildAt(2).findViewById(R.id.endscreenThumb)).getDrawable() != null);
        System.out.println("Endscreen lists " + suggestions.getChildCount() + " suggestions; its button reads \""
                + ((TextView) player.findViewById(R.id.endscreenInstallButtonText)).getText() + "\"");

        // The viewer taps a suggestion, watches it to the end, and taps the install button.
        suggestions.getChildAt(0).performClick();
        System.out.println("Now playing " + shadowOf(videoView).getVideoPath());
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        waitFor(() -> suggestions.getChildCount() == 3);
        System.out.println("Endscreen lists " + suggestions.getChildCount() + " suggestions");
        // Opens the store page or launches the game, depending on whether its package is
        // installed, and posts a click event to the video API.
        player.findViewById(R.id.endscreenInstallButton).performClick();
        // Lets any work the click posted to the main looper run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + shadowOf(app).getNextStartedActivity());
        // The click event goes out on ApiClient's own thread, so its arrival is polled.
        waitFor(() -> videoApi.events().size() == 1);
        System.out.println("Video API received: " + videoApi.events());

        // A download with logging on.
        ShadowLog.stream = System.out;
        Downloader downloader = new Downloader();
        // Called before execute, so the request below is sent with logging already on.
        downloader.enableLogging("Downloader", Log.INFO);
        System.out.println("Download status: " + downloader.execute(new HttpGet(videoApi.url() + "thumbs/2.png")).getStatusLine());
        ShadowLog.stream = null;

        // Stops both servers once the last request has been checked.
        eventServer.stop();
        videoApi.stop();
    }
}
