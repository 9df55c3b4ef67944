package smartapp.com.radioprincipedepazfinal;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Plays a short "like" bounce on the tapped view: it grows and shrinks back once.
 */
public class LikeHelper {

    public static LikeHelper create(Activity activity) {
        return new LikeHelper();
    }

    public void animate(View view) {
        // Scales both axes from 1 to 1.3 about the view's centre, so the view grows in place
        // rather than toward a corner.
        ScaleAnimation bounce = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bounce.setDuration(150);
        // One repeat in REVERSE plays the growth backwards, so the bounce lasts 300 ms in all and
        // ends at normal size.
        bounce.setRepeatCount(1);
        bounce.setRepeatMode(Animation.REVERSE);
        view.startAnimation(bounce);
    }
}
