/*
 * Runs the app under Robolectric from a plain main method and prints what a user would see. main
 * runs this class's single test through JUnitCore, prints each failure's stack trace to standard
 * error and exits with 0 on success or 1 otherwise, so a script can check the status. The test
 * launches MainActivity through RadioHost and prints the toolbar title, each drawer item, each
 * home button, the foreground notification's title and whether the player is playing.
 */
package smartapp.com.radioprincipedepazfinal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.radioprincipedepaz.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app under Robolectric, its Android host here, and prints what the screen
 * and the notification show. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioLauncher {

    public static void main(String[] args) {
        // JUnitCore honours the RunWith annotation, so the Robolectric runner sets up the Android
        // environment before launch runs.
        Result result = new JUnitCore().run(RadioLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        MainActivity activity = RadioHost.launch().get();
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer item: " + drawer.getItem(i).getTitle());
        }
        // Each child of the home fragment's root view is cast to Button, so a child of any other
        // type would throw here.
        ViewGroup home = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        for (int i = 0; i < home.getChildCount(); i++) {
            System.out.println("Home button: " + ((Button) home.getChildAt(i)).getText());
        }
        // The notification is read from the shadow of the service instance the activity holds
        // through its binding.
        Notification notification = shadowOf(activity.musicService).getLastForegroundNotification();
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("Playing: " + RadioHost.player.isPlaying());
    }
}
