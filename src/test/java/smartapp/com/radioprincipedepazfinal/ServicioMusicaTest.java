/*
 * Checks ServicioMusica through one full lifecycle from create to destroy. acceptStream prepares
 * the shadow MediaPlayer before the service is built, and the looper is idled so the stream's
 * prepare has finished. The notification is looked up under the id R.string.local_service_started,
 * and its tap intent is expected to open MainActivity with the starservices flag. Destroy must
 * cancel the notification and release the player.
 */
package smartapp.com.radioprincipedepazfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.radioprincipedepaz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ServicioMusicaTest {

    @Test
    public void postsItsNotificationPlaysTheStreamAndCleansUpOnDestroy() {
        Application app = RuntimeEnvironment.getApplication();
        // This must run before buildService so that the player the service creates gets the media
        // info and is recorded in RadioHost.player.
        RadioHost.acceptStream();
        ServiceController<ServicioMusica> controller = Robolectric.buildService(ServicioMusica.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        // The service posts its notification under a string resource's id, so the test uses that
        // same constant as the lookup key.
        Notification notification = notifications.getNotification(R.string.local_service_started);
        assertEquals("Radio", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.type_radio), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getResources().getColor(R.color.colorRoj), notification.color);
        // getSavedIntent recovers the intent wrapped inside the PendingIntent, which the
        // notification does not expose directly.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("starservices", false));
        assertTrue(RadioHost.player.isPlaying());

        // destroy runs onDestroy, after which the notification must be cancelled and the player
        // must be in END, the state that follows release.
        controller.destroy();
        assertNull(notifications.getNotification(R.string.local_service_started));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(RadioHost.player).getState());
    }
}
