/*
 * Checks the dialog MainActivity shows when its connection check fails, as it does here. The test
 * launches through RadioHost so that the check has ended before the first assertion. It answers
 * the first dialog with the positive button and expects the Wi-Fi settings screen. It then drives
 * the activity through a full restart and expects a new dialog, which the negative button
 * dismisses.
 */
package smartapp.com.radioprincipedepazfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.radioprincipedepaz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** No ping here: the check ends in "ping failed". */
@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckTest {

    @Test
    public void failedPingShowsTheDialogOnCreateAndOnRestart() {
        ActivityController<MainActivity> controller = RadioHost.launch();
        MainActivity activity = controller.get();
        // The title and message are compared with string resources, so the test does not depend on
        // their wording.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.red_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.no_conection), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before the next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Going from pause through resume passes through onRestart, and the dialog shown there
        // must be a new instance, not the first one shown again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        // The negative button only dismisses, so once the looper idles the dialog is no longer
        // showing.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
    }
}
