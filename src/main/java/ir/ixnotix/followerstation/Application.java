package ir.ixnotix.followerstation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import ads.RewardedVideo;

import com.squareup.picasso.Picasso;

import dialogs.Dialog;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;

import java.io.File;
import java.util.Locale;

/**
 * The application: holds the settings read from the resources (the backend's and the social
 * network's base URLs, the payment channel) and the helpers every screen shares.
 */
public class Application extends android.app.Application {
    public static Context context, appContext;
    public static SharedPreferences userPreferences;
    public static String baseUrl, pendingCount, payUrl, paypalRequestUrl;
    /**
     * Sent with coin transfers; get_profile fills it from the backend.
     */
    public static String userHash = "";
    /**
     * Market keys: none is made here, so they stay empty.
     */
    public static String publicKey = "", secretKey = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = appContext = getApplicationContext();
        userPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // The custom comments list that the comment order page reads and adds to starts empty.
        if (!userPreferences.contains("Comments")) {
            userPreferences.edit().putString("Comments", "[]").apply();
        }
        baseUrl = getString(R.string.backend_url);
        InstagramAPI.baseUrl = getString(R.string.instagram_url);
        pendingCount = getString(R.string.pending_count);
        payUrl = getString(R.string.pay_url);
        paypalRequestUrl = getString(R.string.paypal_request_url);
        // Picasso needs the context; a second application in the same process keeps the first one.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static boolean isEnglish() {
        return !Locale.getDefault().getLanguage().equals("fa");
    }

    public static File getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * On a login_required reply the session is dropped and MainActivity comes back on its account
     * page (a new MainActivity, so no dialog stays up); returns false. Any other reply: true.
     */
    public static boolean handleLoginRequired(final Activity activity, String response) {
        if (response == null || !response.contains("login_required")) {
            return true;
        }
        InstagramAPI.getInstagramAPi().logout();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isEnglish()) {
                    MainActivity.Toast(activity, "Please sign in again");
                } else {
                    MainActivity.Toast(activity, "لطفا دوباره وارد حساب خود شوید");
                }
                MainActivity.startAfresh(activity, true);
            }
        });
        return false;
    }

    /**
     * Shows the wait dialog while a rewarded video is asked for; a rewarded view reloads the
     * profile, so the coins it earned show.
     */
    public static void showRewardedAd(final Activity activity, final Dialog wait) {
        wait.show();
        RewardedVideo.load(activity, new RewardedVideo.Listener() {
            @Override
            public void onRewarded() {
                wait.dismiss();
                MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
            }

            @Override
            public void onNoVideo() {
                wait.dismiss();
                if (isEnglish()) {
                    MainActivity.Toast(activity, "No video to show now, try again later");
                } else {
                    MainActivity.Toast(activity, "فعلا ویدیویی برای نمایش نیست، بعدا تلاش کنید");
                }
            }
        });
    }
}
