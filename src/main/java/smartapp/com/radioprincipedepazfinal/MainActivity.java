/*
 * Hosts the app's main screen: a navigation drawer whose items launch outside actions (rating
 * dialog, email feedback, chat, SMS, phone call, sharing), a home fragment and a connection to
 * MusicService. onCreate sets up push notifications, the drawer and the fragment, then starts and
 * binds the service and runs a background connectivity check; onRestart repeats that check. Bound
 * state is shared through the public musicService and serviceBound fields, which the
 * ServiceConnection callbacks set. A phone call may be split across a permission request and
 * onRequestPermissionsResult.
 */
package smartapp.com.radioprincipedepazfinal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;
import com.radioprincipedepaz.R;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.OnFragmentInteractionListener {

    //variables musica
    public Intent serviceIntent;
    /**
     * Created at the end of onCreate; like and likeSmallBang dereference it, so they must only run
     * after the activity has been created.
     */
    private LikeHelper likeHelper;
    /**
     * The fragment placed into content_main; onCreate sets it to a HomeFragment.
     */
    private Fragment fragment;
    private boolean shouldReplaceFragment = false;

    //servicios

    public MusicService musicService;
    /**
     * True between onServiceConnected and onServiceDisconnected; callers should check it before
     * using musicService.
     */
    public boolean serviceBound;

    //metodo para enviar el email
    private void sendEmail(String[] recipients, String subjectEmail) {
        Intent mEmailIntent = new Intent(Intent.ACTION_SEND);
        mEmailIntent.setData(Uri.parse("mailto:"));
        mEmailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectEmail);
        mEmailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(mEmailIntent, "Email "));
    }

    /**
     * Asks the package manager for the package's info; a NameNotFoundException means the package
     * is not installed, so the method returns false instead of throwing.
     */
    public static boolean isAppInstalled(Context ctx, String packageString) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            packageManager.getPackageInfo(packageString, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Before Android Q this asks the legacy NetworkInfo whether the active network is connected.
     * From Q on it reads the active network's capabilities and accepts only cellular, Wi-Fi or
     * Ethernet transports. With no active network the capabilities are null and the result is
     * false.
     */
    private boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (nc != null)
                return (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));

            return false;
        }
        return false;
    }

    /**
     * The positive button opens the system Wi-Fi settings and the negative button only cancels;
     * ConnectionCheckTask supplies the message.
     */
    public void showConnectionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.red_title));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.red_conectar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.red_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Each drawer item triggers its own outside action. After any item the drawer closes and true
     * is returned, so the selection counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        shouldReplaceFragment = false;
        if (id == R.id.nav_calificar_app) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getResources().getString(R.string.title_calificanos));
            builder.setMessage(getResources().getString(R.string.message_calificar));
            // The star button opens the store URL from resources in whichever app handles
            // ACTION_VIEW.
            builder.setPositiveButton(getResources().getString(R.string.btn_estrellas), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse(getResources().getString(R.string.calificar_app));
                    Intent intentWebBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentWebBrowser);
                }
            });
            // The feedback button emails the configured feedback address with the configured
            // subject.
            builder.setNegativeButton(getResources().getString(R.string.btn_feetback), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] recipients = new String[]{getResources().getString(R.string.emall_fedback)};
                    sendEmail(recipients, getResources().getString(R.string.asunto));
                    dialog.cancel();
                }
            });
            builder.setNeutralButton(getResources().getString(R.string.btb_negativo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        } else if (id == R.id.nav_whathapp) {
            openWhatsApp(getResources().getString(R.string.numero_phone));

        } else if (id == R.id.nav_share) {
            shareApp();

        } else if (id == R.id.nav_messenger_facebook) {
            Intent messengerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pagina_facebook)));
            // If no installed app handles the page URI, the catch opens a fixed web address
            // instead.
            try {
                this.startActivity(messengerIntent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/examplestation/?fref=ts")));
            }
        } else if (id == R.id.nav_sms) {
            // The SMS intent is matched by MIME type, and the target number is passed in the
            // "address" extra.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", getResources().getString(R.string.numero_phone_loc));
            startActivity(smsIntent);

        } else if (id == R.id.nav_phone) {
            int call;
            // Before Android M the CALL_PHONE permission is granted at install time, so the call
            // starts directly. The intent targets the telecom package and is retried against the
            // phone package when the first target is missing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent intent_number = new Intent(Intent.ACTION_CALL);
                intent_number.setPackage("com.android.server.telecom");
                intent_number.setData(Uri.parse("tel:".concat(getResources().getString(R.string.numero_phone_loc))));
                try {
                    startActivity(intent_number);
                } catch (ActivityNotFoundException e) {
                    intent_number.setPackage("com.android.phone");
                    startActivity(intent_number);
                }
            } else {
                // From M on, the permission is checked at run time. When it is missing, a request
                // with code 0 is made and onRequestPermissionsResult places the call later.
                call = checkSelfPermission(Manifest.permission.CALL_PHONE);
                if (call != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
                } else if (call == PackageManager.PERMISSION_GRANTED) {
                    Intent intent_number = new Intent(Intent.ACTION_CALL);
                    intent_number.setPackage("com.android.server.telecom");
                    intent_number.setData(Uri.parse("tel:".concat(getResources().getString(R.string.numero_phone_loc))));
                    startActivity(intent_number);
                }
            }
        }

        if (shouldReplaceFragment) {
            // Insert the fragment into the content container
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_main, fragment);
            fragmentTransaction.commit();

            item.setCheckable(true);
        }
        // Close the navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * If WhatsApp is installed, opens a chat with the contact through an smsto: URI restricted to
     * that package. Otherwise it shows a dialog whose positive button opens the install URL from
     * resources.
     */
    public void openWhatsApp(String contact) {
        Intent whatsappIntent;
        if (isAppInstalled(getApplicationContext(), "com.whatsapp")) {
            Uri smsUri = Uri.parse("smsto:" + contact);
            whatsappIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            whatsappIntent.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(whatsappIntent, ""));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getResources().getString(R.string.title_install_whatsapp));
            builder.setMessage(getResources().getString(R.string.messager_whatsapp));
            builder.setPositiveButton(R.string.btn_intalar_whatsapp, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Uri uri = Uri.parse(getString(R.string.url_whatsapp));
                    Intent intentWebBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentWebBrowser);
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(R.string.btn_cancelar_install, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Plays the like animation on the tapped view, then sends the store URL as plain text to the
     * messaging package named in the intent. A toast asks the user to install that app when no
     * activity handles the intent.
     */
    public void inviteFriends(View view) {
        likeSmallBang(view);
        String urlAppStore = this.getResources().getString(R.string.calificar_app);
        Intent facebookIntent = new Intent();
        facebookIntent.setAction(Intent.ACTION_SEND);
        facebookIntent.putExtra(Intent.EXTRA_TEXT, urlAppStore);
        facebookIntent.setType("text/plain");
        facebookIntent.setPackage("com.facebook.orca");
        try {
            startActivity(facebookIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both like handlers delegate to likeHelper, which stays null until onCreate finishes.
     */
    public void like(View view) {
        likeHelper.animate(view);
    }

    public void likeSmallBang(View view) {
        likeHelper.animate(view);
    }

    /**
     * Runs a single-packet ping to a fixed host and blocks until the process exits; exit code 0
     * means the host was reached. Any exception, such as a missing command or an interrupted wait,
     * yields false. Because the call blocks, it is only called from ConnectionCheckTask's
     * background thread.
     */
    public Boolean checkInternetPing() {
        String command = "ping -c 1 www.google.es";
        boolean result = false;
        try {
            result = Runtime.getRuntime().exec(command).waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Runs the ping and network checks off the main thread and encodes the outcome as 1, 2 or 3
     * for onPostExecute.
     */
    private class ConnectionCheckTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            // The ping is checked first, so a failed ping gives 2 whatever the network state. A
            // successful ping with no cellular, Wi-Fi or Ethernet transport gives 1, and both
            // checks passing gives 3.
            if (checkInternetPing()) {
                if (hasNetworkConnection()) {
                    return 3; // Dispositivo conectado a Internet
                } else {
                    return 1; // No hay conexion de datos
                }
            } else {
                return 2; // No hay acceso a Internet
            }
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Result 3 falls through both branches, so a connected device sees no dialog.
            if (result == 1) {
                showConnectionDialog(getResources().getString(R.string.datos_insuficientes));
            } else if (result == 2) {
                showConnectionDialog(getResources().getString(R.string.no_conection));
            }
        }
    }

    /**
     * Back closes an open drawer first; the default back behaviour runs only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Cast to LocalBinder, which MusicService.onBind returns.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            MusicService.LocalBinder binder = (MusicService.LocalBinder) iBinder;
            musicService = binder.getService();
            // Set only after musicService is assigned, so a true flag means the field holds the
            // bound instance.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service's process dies unexpectedly, not on
            // unbindService; musicService still holds the last instance.
            serviceBound = false;
            Log.i("onServiceDisconnected", "Desconectado");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OneSignal is initialised before the layout is set. Notifications that arrive while the
        // app is in front are shown as system notifications, and the device unsubscribes when the
        // user disables notifications.
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.drawerlayout.widget.DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar to the drawer, and syncState matches the toolbar icon to
        // the drawer's current open or closed state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        fragment =  new HomeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.commit();
        // The service is started before it is bound so it keeps running after onDestroy calls
        // unbindService. From Android O it must be started as a foreground service, and
        // MusicService meets that by calling startForeground in its own onCreate.
        serviceIntent = new Intent(this,  MusicService.class);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            startForegroundService(serviceIntent);
        }else {
            startService(serviceIntent);
        }
        // BIND_AUTO_CREATE creates the service if needed; serviceConnection then fills in
        // musicService.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        likeHelper = LikeHelper.create(this);
        // The check runs asynchronously so the ping does not block the UI thread.
        new ConnectionCheckTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Each onCreate binds once and each onDestroy unbinds once; the started service keeps
        // running afterwards.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item works as an exit: it stops the music service and finishes the
        // activity. Because the activity is still bound, the service ends only once onDestroy also
        // unbinds.
        if (id == R.id.action_settings) {
            stopService(new Intent(this, MusicService.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent_number = new Intent(Intent.ACTION_CALL);
                intent_number.setPackage("com.android.server.telecom");
                intent_number.setData(Uri.parse("tel:".concat(getResources().getString(R.string.numero_phone_loc))));
                startActivity(intent_number);
            } else {
                Toast.makeText(this, getResources().getString(R.string.permisos), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onRestart() {
        // Runs the connectivity check again each time the activity returns from being stopped.
        new ConnectionCheckTask().execute();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Offers the store URL as plain text through a chooser with request code 111. If launching
     * throws, it falls back to opening a web sharer URL with the store URL appended, again through
     * a chooser.
     */
    public void shareApp() {
        String urlAppStore = this.getResources().getString(R.string.calificar_app);
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, urlAppStore);
            startActivityForResult(Intent.createChooser(i, this.getResources().getString(R.string.compartir)), 111);
        } catch (Exception e) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlAppStore;
            startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl)), this.getResources().getString(R.string.compartir)), 111);
        }
    }
}
