/*
 * Checks MusicService on its own. It plays the stream in the foreground, restarts the stream when
 * the player completes or fails, toggles between play and pause on one start command and stops on
 * another. The service comes from RadioHost, whose shadow MediaPlayer accepts the stream and
 * records the last player created in RadioHost.player. Each test idles the main looper so the
 * asynchronous prepare has finished. The play/pause state is read back by inflating the
 * notification's remote views and sampling the colour of the button's bitmap.
 */
package smartapp.com.radioprincipedepazfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.radioprincipedepaz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private static final int PLAY = Color.rgb(46, 125, 50);
    private static final int PAUSE = Color.rgb(21, 101, 192);
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService service;

    @Before
    public void createService() {
        service = RadioHost.createMusicService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView playPauseButton() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // contentView.apply inflates the notification's RemoteViews into a throwaway parent, which
        // gives a real ImageView whose drawable and click action can be read.
        return notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.iv_play_pause);
    }

    /** The colour of the play/pause button: green for play, blue for pause. */
    private int buttonColour() {
        // A single pixel tells the two icons apart because they differ in colour, as the PLAY and
        // PAUSE constants show.
        return ((BitmapDrawable) playPauseButton().getDrawable()).getBitmap().getPixel(12, 24);
    }

    private void toggle() {
        // The playPause extra of 1 is the same command the notification's button sends, as the
        // first test reads back.
        service.onStartCommand(new Intent(app, MusicService.class).putExtra("playPause", 1), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createPlaysTheStreamInTheForegroundWithAPlayPauseButton() {
        MediaPlayer player = RadioHost.player;
        // The expected source goes through DataSource.toDataSource because that is the form in
        // which the shadow records a URL.
        assertEquals(DataSource.toDataSource("http://203.0.113.25/proxy/station?mp=/stream"),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The foreground id and channel are fixed by the service, and MainActivityTest looks the
        // notification up under the same id.
        assertEquals(1005, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("channel_id", notification.getChannelId());
        assertEquals(R.layout.my_notification_layout, notification.contentView.getLayoutId());

        // Clicking the inflated button fires its pending intent, which starts MusicService again
        // with playPause set to 1.
        playPauseButton().performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("playPause", 0));
    }

    @Test
    public void streamRestartsOnCompletionAndOnError() {
        MediaPlayer player = RadioHost.player;
        // Both listeners are invoked through the shadow, and after idling the player is playing
        // each time, so a completion and a server-died error both restart the stream.
        shadowOf(player).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void playPauseTogglesPlaybackAndTheButtonBitmap() {
        // Right after creation the stream is playing, so the button shows the pause icon.
        assertEquals(PAUSE, buttonColour());

        // The first toggle pauses: the player stops and the button switches to the play icon.
        toggle();
        assertFalse(RadioHost.player.isPlaying());
        assertEquals(PLAY, buttonColour());

        // The second toggle restarts the stream with a new prepare. The player stays in PREPARING
        // until the looper idles, and after that it plays and the button shows pause again.
        service.onStartCommand(new Intent(app, MusicService.class).putExtra("playPause", 1), 0, 2);
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(RadioHost.player).getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RadioHost.player.isPlaying());
        assertEquals(PAUSE, buttonColour());
    }

    @Test
    public void stopStopsPlaybackAndANullIntentDoesNothing() {
        // A null intent is accepted: onStartCommand returns START_STICKY and playback continues.
        assertEquals(MusicService.START_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(RadioHost.player.isPlaying());

        // An intent carrying the stop extra halts playback.
        service.onStartCommand(new Intent(app, MusicService.class).putExtra("stop", 2), 0, 2);
        assertFalse(RadioHost.player.isPlaying());
    }
}
