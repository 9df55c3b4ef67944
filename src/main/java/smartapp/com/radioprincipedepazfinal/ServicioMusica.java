/*
 * Plays the same fixed HTTP stream as a simple started service. On creation it posts an ordinary
 * notification, points a MediaPlayer at the stream and starts playback once async preparation
 * finishes. Destroying the service cancels that notification and releases the player. It cannot be
 * bound, and start commands only request a sticky restart.
 */
package smartapp.com.radioprincipedepazfinal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.radioprincipedepaz.R;

import java.io.IOException;

public class ServicioMusica extends Service {

    private NotificationManager notificationManager;
    /**
     * A string resource id serves as the notification id, so notify and cancel refer to the same
     * notification.
     */
    private int notificationId = R.string.local_service_started;
    private MediaPlayer mediaPlayer;

    /**
     * Creates the player and sets the stream as its source. Source errors are only printed, which
     * leaves the player without a source. Buffering progress is logged as a percentage.
     */
    private void initMediaPlayer(){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            //transmision streaming de la(http) radio ya
            mediaPlayer.setDataSource(this, Uri.parse("http://203.0.113.25/proxy/station?mp=/stream"));


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.i("Buffering", "" + percent);
            }
        });
    }

    /**
     * Posts a plain notification; tapping it opens MainActivity with a "starservices" extra and
     * dismisses the notification.
     */
    private void showNotification(String title, String message) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setColor(getResources().getColor(R.color.colorRoj));

        Intent notificationIntent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("starservices", true);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(intent);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Starts async preparation; the listener then starts playback once the player is prepared.
     */
    private void preparePlayback(){
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
    }

    /**
     * Stops and then releases the player, which cannot be used again afterwards.
     */
    private void releasePlayer(){
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onCreate() {
        // The manager is fetched first because showNotification uses it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        showNotification(getResources().getString(R.string.app_name), getResources().getString(R.string.type_radio));

        initMediaPlayer();
        preparePlayback();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored; START_STICKY only asks the system to recreate the service after
        // it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        notificationManager.cancel(notificationId);
        releasePlayer();
    }
}
