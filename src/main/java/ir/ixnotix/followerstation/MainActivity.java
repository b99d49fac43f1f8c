/*
 * Hosts the app's five-page pager and keeps static handles (the activity, the pager, a shared wait
 * dialog, the message count) that the fragments and other activities use. The page count depends
 * on whether a stored account exists. On start with an account, and without the "Login" extra, it
 * jumps to Home and calls get_profile. That call posts to the backend, stores the returned coins,
 * hash and message count, and then refreshes whichever fragment labels have been created.
 */
package ir.ixnotix.followerstation;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import dialogs.Dialog;

import form.FormParams;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.followerstation.Main.Frag_Main_Account;
import ir.ixnotix.followerstation.Main.Frag_Main_Home;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag2;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag3;
import ir.ixnotix.followerstation.Main.Frag_Main_Seke;
import ir.ixnotix.followerstation.Main.Frag_Main_Shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start. Its pager: page 0 the account page, then Home, orders, coins and shop; with no stored
 * account the account page is the only page.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used everywhere for toasts, dialogs and starting activities; it refers
     * to the latest MainActivity instance.
     */
    public static Activity activity;
    public static ViewPager pager;
    /**
     * Filled by get_profile from the backend's message_count.
     */
    public static int Message_Count = 0;
    /**
     * Shared progress dialog that cannot be cancelled; get_profile shows it only when asked to.
     */
    public static Dialog wait;
    /**
     * The market SKU of the VIP package that Frag_Main_Shop.purchVIP buys.
     */
    public static String VIPSHOP_Key = "vip_shop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before the fragments are created, because they read MainActivity.activity.
        activity = this;
        wait = new Dialog.DialogBuilder(this)
                .content(Application.isEnglish() ? "Please Wait ..." : "لطفا صبر کنید ...")
                .progress(true, 0)
                .cancelable(false)
                .build();
        pager = findViewById(R.id.main_pager);
        // With five pages and a limit of 4, every page stays created from any position, so their
        // static views stay bound.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(new AdapterPageMain(getSupportFragmentManager()));
        // The "Login" extra true keeps the pager on the account page; otherwise Home is shown and
        // the profile is loaded without the wait dialog.
        if (FuncDatabases.GetLastUser() != null && !getIntent().getBooleanExtra("Login", false)) {
            pager.setCurrentItem(1);
            get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
        }
    }

    /**
     * Starts MainActivity afresh (a new task, so no dialog stays up) and finishes the given
     * activity: on the account page when login is true, else on Home with every page built for
     * the stored account, whose profile it loads.
     */
    public static void startAfresh(Activity from, boolean login) {
        Intent intent = new Intent(from, MainActivity.class);
        // Clearing the task drops the old activity stack, so no earlier screen or dialog is left
        // behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Login", login);
        from.startActivity(intent);
        from.finish();
    }

    public static class AdapterPageMain extends FragmentPagerAdapter {
        public AdapterPageMain(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0, and any position not listed, gives the account page.
            switch (position) {
                case 1:
                    return new Frag_Main_Home();
                case 2:
                    return new Frag_Main_Sefaresh();
                case 3:
                    return new Frag_Main_Seke();
                case 4:
                    return new Frag_Main_Shop();
                default:
                    return new Frag_Main_Account();
            }
        }

        @Override
        public int getCount() {
            // Reads the database on each call, so the page count follows login state whenever the
            // adapter is asked.
            return FuncDatabases.GetLastUser() == null ? 1 : 5;
        }
    }

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
    }

    public static void Copy(String text) {
        // Depends on the static activity being set.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast(activity, Application.isEnglish() ? "Copied" : "کپی شد");
    }

    /**
     * Loads the account's coins, hash and message count from the backend into the database,
     * Application.userHash and Message_Count, then refreshes the coin labels that exist and Home's
     * messages badge.
     */
    public static void get_profile(String userId, final boolean showWait) {
        // The dialog is shown only on request, and the callback dismisses it only under the same
        // flag.
        if (showWait) {
            wait.show();
        }
        // POST with a 20-second timeout. A stored account is required, since its username is read
        // here.
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "get_profile.php");
        request.setTimeout(20000);
        FormParams params = new FormParams();
        params.put("id", userId);
        params.put("username", FuncDatabases.GetLastUser().getUSERNAME());
        request.setBody(params);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse response, final String result) {
                // The HTTP callback runs off the UI thread, and the views below must be touched on
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showWait) {
                            wait.dismiss();
                        }
                        // On a network error nothing is stored and the labels keep their old
                        // values.
                        if (e != null) {
                            e.printStackTrace();
                            Toast(activity, Application.isEnglish() ? "Error To Connect" : "خطا در ارتباط با سرور !");
                            return;
                        }
                        try {
                            // If a key is missing, the updates done before it stay stored and no
                            // labels are refreshed.
                            JSONObject json = new JSONObject(result);
                            FuncDatabases.Update("COIN_FOLLOW", json.getString("coin_follow"));
                            FuncDatabases.Update("COIN_OTHER", json.getString("coin_other"));
                            Application.userHash = json.getString("hash");
                            Message_Count = json.getInt("message_count");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            return;
                        }
                        String follow = FuncDatabases.GetLastUser().getCOIN_FOLLOW();
                        String other = FuncDatabases.GetLastUser().getCOIN_OTHER();
                        // Each fragment's labels are null until its view is built, so only the
                        // pages that exist are refreshed.
                        if (Frag_Main_Home.home_coins_follow != null) {
                            Frag_Main_Home.home_coins_follow.setText(follow);
                            Frag_Main_Home.home_coins_other.setText(other);
                            Frag_Main_Home.CheckCountMessage();
                        }
                        if (Frag_Main_Shop.home_coins_follow != null) {
                            Frag_Main_Shop.home_coins_follow.setText((Application.isEnglish() ? "Follow Coins: " : "سکه فالوئر: ") + follow);
                            Frag_Main_Shop.home_coins_other.setText((Application.isEnglish() ? "Other Coins: " : "سکه مشترک: ") + other);
                        }
                        // The Frag3 label is used as the sign that the order pages' views exist
                        // before all three UpdateCoin calls.
                        if (Frag_Main_Sefaresh_Frag3.alert_set_sefaresh_number_your_other != null) {
                            Frag_Main_Sefaresh_Frag.UpdateCoin();
                            Frag_Main_Sefaresh_Frag2.UpdateCoin();
                            Frag_Main_Sefaresh_Frag3.UpdateCoin();
                        }
                    }
                });
            }
        });
    }
}
