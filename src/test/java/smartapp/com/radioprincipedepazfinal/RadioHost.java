package smartapp.com.radioprincipedepazfinal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the host's part under Robolectric: its MediaPlayer accepts the stream (an hour long, ready
 * at once) and, like the device's, reports a call in the wrong state to the error listener;
 * bindService hands MainActivity the binder of a created MusicService. Background tasks run at
 * once, so that MainActivity's connection check has ended when it is launched.
 */
public final class RadioHost {

    /** The player that the app created last. */
    public static MediaPlayer player;

    private RadioHost() {
    }

    public static void acceptStream() {
        // Every source is one hour long (3,600,000 ms) with a preparation delay of 0, so
        // prepareAsync completes as soon as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Set before any service is created, so the player made in the service's onCreate is
        // captured.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            // EMULATE sends calls made in the wrong state to the error listener instead of
            // throwing.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            player = created;
        });
    }

    public static MusicService createMusicService() {
        acceptStream();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        // Any bindService for MusicService gets this service's binder, so the service has to exist
        // before the activity binds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    public static ActivityController<MainActivity> launch() {
        createMusicService();
        // AsyncTask work runs on the calling thread, so the connection check finishes during
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Delivers results that setup and the tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
