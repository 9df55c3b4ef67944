/*
 * Selects each navigation drawer item through the menu, as a tap would, and checks how
 * MainActivity answers: with an intent, a dialog, a permission request or a toast. Every test
 * starts from a launched activity whose dialog record launch() has cleared. select and click idle
 * the main looper so posted work has run, started pops the next started activity from the shadow
 * queue, and chosen unwraps the intent inside a chooser. Some tests change shadow package-manager
 * or permission state partway through, which sends the activity down a different branch for the
 * same item.
 */
package smartapp.com.radioprincipedepazfinal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.radioprincipedepaz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each drawer item selected as the user selects it, through the NavigationView. */
@RunWith(RobolectricTestRunner.class)
public class DrawerItemsTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = RadioHost.launch().get();
        // Clearing the record means getLatestAlertDialog returns only dialogs opened by a test's
        // own selections, not the connection dialog shown at launch.
        ShadowAlertDialog.reset();
    }

    private void select(int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Flags of 0 run the item's action as a tap on the drawer entry would, reaching the
        // activity's item-selected handling.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next intent
        // in the queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent chosen(Intent chooser) {
        // Fails unless the intent is a chooser, then returns the target intent wrapped in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void rateDialogOpensTheAppPageOrAnEmailOrCloses() {
        select(R.id.nav_calificar_app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_calificanos), shadowOf(dialog).getTitle().toString());
        // The positive button is expected to open the rating page named by the calificar_app
        // resource with ACTION_VIEW.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent stars = started();
        assertEquals(Intent.ACTION_VIEW, stars.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.calificar_app)), stars.getData());

        // The item is selected again to open a new dialog for the negative button's branch.
        select(R.id.nav_calificar_app);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative branch wraps an email send in a chooser, and EXTRA_EMAIL is a one-element
        // array holding the feedback address resource.
        Intent email = chosen(started());
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.emall_fedback)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.asunto), email.getStringExtra(Intent.EXTRA_SUBJECT));

        select(R.id.nav_calificar_app);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is expected only to close the dialog.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void whatsAppChatWhenInstalledElseItsInstallPage() {
        select(R.id.nav_whathapp);
        // With no chat package installed, the item shows an install dialog whose positive button
        // opens the install URL resource.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_install_whatsapp), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse(activity.getString(R.string.url_whatsapp)), started().getData());

        // Registering a package with this name in the shadow package manager makes the activity's
        // installed check pass, so the same item now goes straight to the chat.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        select(R.id.nav_whathapp);
        Intent chat = chosen(started());
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        // The chat is an ACTION_SENDTO on an smsto: URI built from the phone-number resource and
        // is pinned to that package.
        assertEquals(Uri.parse("smsto:" + activity.getString(R.string.numero_phone)), chat.getData());
        assertEquals("com.whatsapp", chat.getPackage());
    }

    @Test
    public void shareSendsTheAppPage() {
        select(R.id.nav_share);
        Intent share = chosen(started());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.calificar_app), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookOpensThePageOrTheWebFallback() {
        select(R.id.nav_messenger_facebook);
        assertEquals(Uri.parse(activity.getString(R.string.pagina_facebook)), started().getData());

        // checkActivities(true) makes intents that nothing resolves fail as on a device. Only this
        // web URI is given a resolver, so the page intent fails and the activity is expected to
        // fall back to the web address.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestation/?fref=ts"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        select(R.id.nav_messenger_facebook);
        assertEquals(web.getData(), started().getData());
    }

    @Test
    public void smsOpensTheMessagingAppWithTheNumber() {
        select(R.id.nav_sms);
        // The SMS item picks the messaging app by MIME type and passes the number in the address
        // extra rather than in the URI.
        Intent sms = started();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(activity.getString(R.string.numero_phone_loc), sms.getStringExtra("address"));
    }

    @Test
    public void phoneCallAsksForThePermissionThenCalls() {
        // The expected tel: URI is built from the local number resource, not from the number the
        // chat item uses.
        Uri number = Uri.parse("tel:" + activity.getString(R.string.numero_phone_loc));
        select(R.id.nav_phone);
        // The first selection only requests CALL_PHONE, and the request is read back from the
        // shadow activity.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The result callback is called directly, and a denial is expected to show the permissions
        // toast.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permisos), ShadowToast.getTextOfLatestToast());

        // The grant is recorded in the shadow before the granted result is passed, so the
        // permission state agrees with that result. ACTION_CALL is then expected with the tel:
        // URI.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(number, call.getData());

        // Once the permission is granted, selecting the item again calls at once.
        select(R.id.nav_phone);
        assertEquals(number, started().getData());
    }
}
