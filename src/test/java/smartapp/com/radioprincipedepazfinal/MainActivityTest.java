/*
 * Checks what MainActivity sets up at launch, how its exit menu item takes down the radio, and how
 * back behaves with the drawer open. Each test launches through RadioHost, which registers the
 * binder of the MusicService it created, so the activity's musicService field refers to that same
 * instance. The exit test follows the teardown in order: the service is stopped, the activity
 * finishes, destroy unbinds, and the service's own onDestroy removes the notification and releases
 * the player.
 */
package smartapp.com.radioprincipedepazfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.radioprincipedepaz.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsDrawerAndHomeAndBindsTheRadio() {
        MainActivity activity = RadioHost.launch().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Radio", toolbar.getTitle().toString());
        assertEquals("Radio", activity.getSupportActionBar().getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Six drawer items are expected, the six that DrawerItemsTest selects.
        assertEquals(6, nav.getMenu().size());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        // A log line under the OneSignal tag shows that the activity ran the push library's init.
        assertFalse(ShadowLog.getLogsForTag("OneSignal").isEmpty());
        assertEquals(MusicService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.serviceBound);
        assertNotNull(activity.musicService);
    }

    @Test
    public void exitStopsTheRadioServiceAndFinishes() {
        ActivityController<MainActivity> controller = RadioHost.launch();
        MainActivity activity = controller.get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1005 is the id under which MusicService posts its foreground notification, as
        // MusicServiceTest asserts, and the notification must exist before exit.
        assertNotNull(shadowOf(manager).getNotification(1005));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(MusicService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Destroying the controller is the step that unbinds, and exactly one connection is
        // expected to be released.
        controller.destroy();
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        // The service's onDestroy is called directly. After it the notification is gone and the
        // player has reached END, the state that follows release.
        activity.musicService.onDestroy();
        assertNull(shadowOf(manager).getNotification(1005));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(RadioHost.player).getState());
    }

    @Test
    public void backClosesAnOpenDrawerElseFinishes() {
        MainActivity activity = RadioHost.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        // Closing slides the drawer, so one second of looper time lets its settle callbacks run
        // before the scroll step is completed by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // Robolectric draws no frames: the slide ends as a frame would end it
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back falls through to its default and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
