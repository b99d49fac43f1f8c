// Stand-in for the outside rewarded-video ad library (no served package). It has no video unless
// a test's own call setVideoAvailable(true) gives it one (ONLY for tests); that video is used up by
// the next load, which "plays" it and rewards.
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideo {
    public interface Listener {
        void onRewarded();

        void onNoVideo();
    }

    private static boolean videoAvailable;

    /** Only for tests: gives the stand-in one video to show. */
    public static void setVideoAvailable(boolean available) {
        videoAvailable = available;
    }

    /** Answers on the main looper: onRewarded() if a video was available, else onNoVideo(). */
    public static void load(Activity activity, final Listener listener) {
        final boolean available = videoAvailable;
        videoAvailable = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (available) {
                    listener.onRewarded();
                } else {
                    listener.onNoVideo();
                }
            }
        });
    }
}
