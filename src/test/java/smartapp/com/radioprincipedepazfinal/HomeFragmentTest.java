/*
 * Checks the home fragment's two buttons and its rule that it must be attached to an activity that
 * supplies its listener. homeButton finds the fragment in the content_main container and takes a
 * button by child index, so the tests rely on the like button coming first and the invite button
 * second. The invite button is expected to send the app page to a fixed messaging package, and to
 * show a toast when that intent cannot resolve.
 */
package smartapp.com.radioprincipedepazfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.radioprincipedepaz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private Button homeButton(MainActivity activity, int index) {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // The root view is cast to a ViewGroup and its children are read directly, so wrapping the
        // buttons in another layout would break this lookup.
        return (Button) ((ViewGroup) home.getView()).getChildAt(index);
    }

    @Test
    public void likeAnimatesAndInviteSendsTheAppPageToMessenger() {
        MainActivity activity = RadioHost.launch().get();
        Button like = homeButton(activity, 0);
        Button invite = homeButton(activity, 1);
        assertEquals(activity.getString(R.string.like), like.getText().toString());

        like.performClick();
        // getAnimation returns the animation started on the view, here a ScaleAnimation of the
        // kind LikeHelper.animate starts.
        assertTrue(like.getAnimation() instanceof ScaleAnimation);

        invite.performClick();
        assertTrue(invite.getAnimation() instanceof ScaleAnimation);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals(activity.getString(R.string.calificar_app), sent.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on and no resolver registered for the send intent, startActivity
        // fails as on a device, and the fragment is expected to show a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        invite.performClick();
        assertEquals("Please Install Facebook Messenger", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachingToAnActivityWithoutTheListenerThrows() {
        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so the failure thrown while it attaches
        // to a plain FragmentActivity, which lacks the listener, surfaces inside assertThrows.
        assertThrows(RuntimeException.class, () -> other.getSupportFragmentManager().beginTransaction()
                .add(new HomeFragment(), "home").commitNow());
    }
}
