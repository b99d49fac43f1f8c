package ir.ixnotix.followerstation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import dialogs.Dialog;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Starts the stand-in server in-process and points the app's two base URLs at it; helpers to run
 * the app from MainActivity and wait for its network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        Application.baseUrl = server.backendUrl();
        InstagramAPI.baseUrl = server.socialUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, 15 seconds at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for that many milliseconds, so late answers land. */
    protected static void runLooperFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Signs in on the social stand-in and stores the account, as the account page does. */
    protected static void storeSignedIn(String username, String password) {
        final JSONObject[] user = new JSONObject[1];
        InstagramAPI.getInstagramAPi().login(Application.appContext, username, password, new ResAPI() {
            @Override
            public void Successful(String body) {
                try {
                    user[0] = new JSONObject(body).getJSONObject("logged_in_user");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void Fail(String body) {
            }

            @Override
            public void Error() {
            }

            @Override
            public void Exception() {
            }
        });
        try {
            FuncDatabases.AddAccount(user[0].getString("pk"), user[0].getString("username"), user[0].getString("full_name"), user[0].getString("profile_pic_url"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts MainActivity with the account signed in and waits for its coins from the backend. */
    protected MainActivity startSignedIn(String username, String password) throws Exception {
        storeSignedIn(username, password);
        final String coins = server.backendUser(FuncDatabases.GetLastUser().getUSERID()).getString("coin_follow");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coins.equals(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
            }
        });
        return activity;
    }

    protected static Dialog latestDialog() {
        return (Dialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text into the latest dialog's field and presses its positive button. */
    protected static void answerDialog(int fieldId, String text) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.getPositiveButton().performClick();
    }
}
