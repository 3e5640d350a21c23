/*
 * Opens rich-payoff layouts in PayoffActivity and checks what RichPayoffFragment shows. The cases
 * are the title, the content image and the action coins with their icons; a video with its play,
 * loading and fullscreen states; an autoplay video; a YouTube video; and the error posted when a
 * layout has no content. Each test builds layout JSON and Base64-encodes it into a richPayoff
 * envelope. It then translates the envelope with PayoffTranslator and presents it through
 * PayoffActivityTest.open. Before each test the server is started, the graph is rebuilt and the
 * SDK is initialised, and the SDK is terminated afterwards.
 */
package com.hp.linkreadersdk.fragment;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.linkreadersdk.Await;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.LinkReaderSDK;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.models.translators.PayoffTranslator;
import com.hp.linkreadersdk.payoff.PayoffActivity;
import com.hp.linkreadersdk.scan.ScanInfoFacade;
import com.hp.linkreadersdk.stubs.StandInServer;
import com.hp.linkreadersdk.widget.CoinView;
import com.hp.linkreadersdk.widget.CoinsLayout;
import com.hp.linkreadersdk.widget.CustomYoutubePlayer;
import com.hp.linkreadersdk.widget.RichPayoffVideoView;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static com.hp.linkreadersdk.payoff.PayoffActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RichPayoffFragmentTest {

    /**
     * The coin icons use this URL as is, while the content image appends ?content, so the two
     * fetches use different URLs.
     */
    private static final String LOGO = "https://pages.example/images/logo.png";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initialize() {
        StandInServer.start();
        Injector.recreateGraph(app);
        LinkReaderSDK.initialize(app);
    }

    @After
    public void terminate() {
        LinkReaderSDK.terminate(app);
    }

    private static PayoffActivity openLayout(String type, String contentData, String actions) {
        // Wraps content of the given type, labelled "Spring catalogue", with the actions text
        // placed inside a JSON array. The actions argument is a comma-joined list of objects, and
        // an empty string gives an empty array.
        return openLayout("{\"type\":\"richPayoff\",\"version\":1,\"data\":{\"content\":{\"type\":\"" + type + "\",\"label\":\"Spring catalogue\","
                + "\"version\":1,\"data\":" + contentData + "},\"actions\":[" + actions + "]}}");
    }

    private static PayoffActivity openLayout(String data) {
        // NO_WRAP keeps the Base64 text on one line; the default flags insert line breaks, which
        // would break the JSON string literal it is embedded in. The envelope carries version "1"
        // and an empty public object.
        return open(PayoffTranslator.getPayoff("{\"richPayoff\":{\"version\":\"1\",\"private\":{\"data\":\""
                + Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"},\"public\":{}}}"));
    }

    /** Picasso hands results on after a delay on its own looper, which runs on the device clock. */
    public static void await(Supplier<Boolean> done) {
        Await.until(() -> {
            // Each check first moves the device clock 10 ms, so deliveries delayed on the clock
            // become due while waiting.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            return done.get();
        });
    }

    private static int widthOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Returns 0 while no drawable is set, so the check can be polled before the image arrives
        // without a null dereference.
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Test
    public void layoutShowsItsTitleImageAndCoinsWithTheirIcons() {
        PayoffActivity activity = openLayout("image", "{\"URL\":\"" + LOGO + "?content\"}",
                "{\"icon\":\"" + LOGO + "\",\"label\":\"Call us\",\"type\":\"call\",\"data\":{\"number\":\"5550100\"}},"
                        + "{\"icon\":\"" + LOGO + "\",\"label\":\"Write\",\"type\":\"email\",\"data\":{\"to\":\"ann@example.com\"}}");
        CoinsLayout coins = activity.findViewById(R.id.coins_container);
        ImageView image = activity.findViewById(R.id.payoff_image);
        // Waits until both coins are laid out and the content image holds a drawable of intrinsic
        // width 16.
        await(() -> coins.getChildCount() == 2 && widthOf(image) == 16);

        assertEquals("Spring catalogue", ((TextView) activity.findViewById(R.id.payoff_title)).getText().toString());
        // The activity runs without a support action bar.
        assertNull("no bar covers the title", activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_container).getVisibility());
        // The last scan info records the content bitmap's byte count, 79 for this image.
        assertEquals(79, ScanInfoFacade.getLastScanInfo().getContentBitmapBytes());
        String[] labels = {"Call us", "Write"};
        for (int i = 0; i < 2; i++) {
            CoinView coin = (CoinView) coins.getChildAt(i);
            // Inside each CoinView, child 1 is the label and child 0 the icon, and the coins keep
            // the order of the actions array.
            assertEquals(labels[i], ((TextView) coin.getChildAt(1)).getText().toString());
            assertEquals(16, widthOf((ImageView) coin.getChildAt(0)));
        }
    }

    @Test
    public void videoPlaysInTheVideoViewAndItsControllerTurnsFullscreenOn() throws Exception {
        PayoffActivity activity = openLayout("video", "{\"URL\":\"https://pages.example/clip.mp4\",\"imageURL\":\"" + LOGO + "\"}", "");
        View play = activity.findViewById(R.id.play_button);
        // The play button is awaited with the clock-advancing wait, because it appears only after
        // the layout finishes loading.
        await(() -> play.getVisibility() == View.VISIBLE);

        // Tapping play hands the URL to RichPayoffVideoView and shows the loading progress view.
        play.performClick();
        RichPayoffVideoView video = activity.findViewById(R.id.richpayoff_video);
        assertEquals("https://pages.example/clip.mp4", shadowOf(video).getVideoPath());
        View loading = activity.findViewById(R.id.loadingVideoProgressView);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // A separate MediaPlayer is prepared so it can be passed to the view's prepared listener.
        // ShadowMediaPlayer needs the media info (60,000 ms duration, no preparation delay)
        // registered before setDataSource, or prepare fails.
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://pages.example/clip.mp4"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        player.setDataSource("https://pages.example/clip.mp4");
        player.prepare();
        // The fragment hides the loading view only after the prepared callback and then the
        // rendering-start info event.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.GONE, loading.getVisibility());

        // Entering fullscreen hides the title and sets FLAG_FULLSCREEN on the window.
        activity.findViewById(R.id.enable_fullscreen_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.payoff_title).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back while in fullscreen only leaves fullscreen: the title returns and the activity
        // keeps running.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.payoff_title).getVisibility());
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void anAutoplayVideoWithoutAPreviewImageStartsWithNoPlayButtonOverIt() {
        // With autoplay and no imageURL, the path is set as soon as the activity is up, with no
        // wait, and the play button stays hidden.
        PayoffActivity activity = openLayout("video", "{\"URL\":\"https://pages.example/clip.mp4\",\"autoplay\":true}", "");
        assertEquals("https://pages.example/clip.mp4", shadowOf((RichPayoffVideoView) activity.findViewById(R.id.richpayoff_video)).getVideoPath());
        assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());
    }

    @Test
    public void aLayoutWithoutContentPostsTheUnexpectedError() {
        List<CoinError.CoinUnexpectedErrorEvent> errors = new ArrayList<>();
        // The fragment is injected only to reach the bus the graph gives it. The expected single
        // event depends on that bus being the one the activity's own fragment posts to.
        RichPayoffFragment graphMembers = Injector.getObjectGraph().inject(new RichPayoffFragment());
        graphMembers.bus.register(new Object() {
            @Subscribe
            public void onCoinUnexpectedError(CoinError.CoinUnexpectedErrorEvent event) {
                errors.add(event);
            }
        });
        // The data has an actions array but no content object.
        openLayout("{\"type\":\"richPayoff\",\"version\":1,\"data\":{\"actions\":[]}}");
        assertEquals(1, errors.size());
    }

    @Test
    public void youtubeVideoPlaysInTheYouTubePlayer() {
        PayoffActivity activity = openLayout("video", "{\"URL\":\"https://www.youtube.com/watch?v=abc123\",\"imageURL\":\"" + LOGO + "\"}", "");
        View play = activity.findViewById(R.id.play_button);
        await(() -> play.getVisibility() == View.VISIBLE);

        play.performClick();
        // Idling lets the play tap reach the YouTube player before it is inspected.
        ShadowLooper.idleMainLooper();
        // The player lives in the framework fragment manager, not the support one.
        CustomYoutubePlayer youtube = (CustomYoutubePlayer) activity.getFragmentManager().findFragmentById(R.id.fragment_youtube_player);
        assertTrue(youtube.isVideoPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_youtube_player).getVisibility());
        // Once the YouTube player is showing, the play button is hidden.
        assertEquals(View.GONE, play.getVisibility());
    }
}
