/*
 * Streams a fixed HTTP radio source through one MediaPlayer and keeps itself in the foreground
 * with a custom notification that holds a play/pause button. onCreate builds the player, the
 * notification views and the icons, starts async preparation and then posts the notification;
 * onPrepared starts playback. The notification's button sends a start command back to this
 * service, and onStartCommand uses it to toggle playback and swap the button icon. A completed or
 * failed stream leads back to a reset and a fresh prepare. Clients in the same process bind
 * through LocalBinder to get the instance directly.
 */
package smartapp.com.radioprincipedepazfinal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.radioprincipedepaz.R;

import java.util.Timer;

public class MusicService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /**
     * The one player for the service, created in onCreate and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private final LocalBinder binder = new LocalBinder();
    private Timer mTimer = new Timer();
    private Handler handler = new Handler();
    /**
     * These three fields are static and so shared across service instances. onStartCommand posts
     * the notification built here again after changing its RemoteViews.
     */
    private static NotificationManager notificationManager;
    private static Notification notification;
    private static RemoteViews notificationViews;
    private Bitmap pauseIcon;
    private Bitmap playIcon;
    private Bitmap stopIcon;
    private Bitmap logoIcon;

    /**
     * Builds the foreground notification from notificationViews, which onCreate must create first.
     * Tapping the body opens MainActivity with an "off" extra of 1, and the button fires a
     * PendingIntent back to this service with "playPause" set to 1. On Android O and later, a
     * low-importance channel is created with the same "channel_id" passed to the builder. The
     * method ends with startForeground under id 1005, the id that onStartCommand and onDestroy
     * also use.
     */
    private void showNotification() {

        NotificationCompat.Builder  mBuilder =  new NotificationCompat.Builder(this, "channel_id");
        mBuilder.setContentTitle("Creando servicio de musica");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentText("informacion adicional");
        notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        // Intent that opens the activity when the notification is tapped.
        Bundle bundleStop = new Bundle();
        bundleStop.putInt("off", 1);
        Intent intentOffMusic = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentOffMusic.putExtras(bundleStop);
        PendingIntent pIntentStopMusic = PendingIntent.getActivity(this, 1020, intentOffMusic, 0);
        mBuilder.setContentIntent(pIntentStopMusic);

        // Intent Play/Pause Toggle Button Onclick button from notification
        // for playback to start or pause.
        Bundle bundlePlay = new Bundle();
        bundlePlay.putInt("playPause", 1);
        Intent intentPlayPause = new Intent(getApplicationContext(), MusicService.class);
        intentPlayPause.putExtras(bundlePlay);
        // FLAG_UPDATE_CURRENT keeps the extras of an existing matching PendingIntent up to date.
        PendingIntent pIntentPlayPause = PendingIntent.getService(this, 1, intentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.iv_play_pause, pIntentPlayPause);
        notificationViews.setImageViewBitmap(R.id.iv_logo_notif, logoIcon);
        notificationViews.setImageViewBitmap(R.id.iv_play_pause, pauseIcon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
            int color = getResources().getColor(R.color.colorRoj);
            mBuilder.setColor(color);
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        }
        mBuilder.setContent(notificationViews);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "channel name";
            String CHANNEL_ID = "channel_id";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(CHANNEL_ID);
        }
        notification = mBuilder.build();
        startForeground(1005, notification);
    }

    private void stopPlayback() {
        // After stop the player needs a new prepare before it can play again, so resuming goes
        // through startStream rather than play.
        mediaPlayer.stop();
    }

    /**
     * Valid only once the player is prepared.
     */
    public void play() {
        mediaPlayer.start();
    }

    public void setupMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public void startStream() {
        prepareStream();
    }

    /**
     * reset returns the player to the idle state from any state, and setDataSource requires that
     * state. prepareAsync returns at once, and onPrepared starts playback later. Failures are
     * logged and leave the player unprepared.
     */
    public void prepareStream() {
        try {
            //reset player
            mediaPlayer.reset();
        } catch (Exception e) {
            Log.i("Error", e.toString());
        }

        //prepare stream
        try {
            mediaPlayer.setDataSource("http://203.0.113.25/proxy/station?mp=/stream");
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * When the stream ends, the player is reset and the stream prepared again, so playback
     * reconnects.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
        startStream();
    }

    @Override
    public void onCreate() {
        setupMediaPlayer();
        notificationViews = new RemoteViews(this.getPackageName(), R.layout.my_notification_layout);
        // The icons are decoded once here; onStartCommand swaps them into the play/pause button.
        pauseIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.pause)).getBitmap();
        logoIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_stat_onesignal_default)).getBitmap();
        playIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.play)).getBitmap();
        stopIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.stop)).getBitmap();
        // Preparation starts before the notification is posted; playback begins later in
        // onPrepared.
        startStream();
        showNotification();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        mTimer.cancel();
        notificationManager.cancel(1005);
        stopPlayback();
        mediaPlayer.release();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mediaPlayer.reset();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        //start playback
        player.isPlaying();
        player.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        Bundle extras = intent != null ? intent.getExtras() : null;
        int action = 0;
        if (extras != null) {
            action = extras.getInt("playPause");
            if (action != 1) {
                action = extras.getInt("stop");
            }
            if (action == 1) {
                if (mediaPlayer.isPlaying()) {
                    stopPlayback();
                    notificationViews.setImageViewBitmap(R.id.iv_play_pause, playIcon);
                } else {
                    startStream();
                    notificationViews.setImageViewBitmap(R.id.iv_play_pause, pauseIcon);
                }
                startForeground(1005, notification);
            } else if (action == 2) {
                stopPlayback();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart comes with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * Lets a bound client in the same process reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
