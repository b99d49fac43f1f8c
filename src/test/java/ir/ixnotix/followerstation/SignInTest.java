/*
 * These tests drive MainActivity's account page: signing in, failed sign-ins, adding a second
 * account, storing refreshed counts and losing the session. A successful sign-in finishes the
 * activity and starts a new one. signInAndRestart builds that next activity from the started
 * intent and waits until the coins show on both the home and order pages, because those views are
 * static fields filled in after the server answers. The pager's page count tells the two states
 * apart: 1 page when signed out, 5 when signed in.
 */
package ir.ixnotix.followerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;

import ir.ixnotix.followerstation.Main.Frag_Main_Home;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag3;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    /**
     * The empty-field check toasts at once, which is why the test reads the latest toast without
     * waiting; every other result arrives asynchronously.
     */
    private void signIn(MainActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.account_username)).setText(username);
        ((EditText) activity.findViewById(R.id.account_password)).setText(password);
        activity.findViewById(R.id.account_login).performClick();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in on the account page and follows MainActivity's restart until the coins show. */
    private MainActivity signInAndRestart(final MainActivity activity, String username, String password, final String coins) throws Exception {
        signIn(activity, username, password);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing is how the restart after a successful sign-in shows up.
                return activity.isFinishing();
            }
        });
        // setup() runs the new activity through create, start and resume with the intent the old
        // activity started.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both static views must hold the coins, since each is filled by its own page
                // after the profile loads.
                return coins.equals(Frag_Main_Home.home_coins_other.getText().toString())
                        && coins.equals(Frag_Main_Sefaresh_Frag.alert_set_sefaresh_number_your_other.getText().toString());
            }
        });
        return next;
    }

    @Test
    public void signInShowsTheAccountOnEveryPageAndAnAddedAccountReplacesIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before sign-in only the account page exists.
        assertEquals(1, MainActivity.pager.getAdapter().getCount());

        activity = signInAndRestart(activity, "ali", "ali123", "1000");
        assertEquals(5, MainActivity.pager.getAdapter().getCount());
        // After the restart the pager opens on page 1 rather than the account page.
        assertEquals(1, MainActivity.pager.getCurrentItem());
        assertEquals("ali", Frag_Main_Home.home_username.getText().toString());
        assertEquals("Followers: 25", text(activity, R.id.frag_main_my_info_followers));
        assertEquals("1000", Frag_Main_Sefaresh_Frag3.alert_set_sefaresh_number_your_other.getText().toString());
        assertEquals("h-ali", Application.userHash);

        // Adding an account sends the pager back to page 0 to sign in again.
        activity.findViewById(R.id.home_add_acc).performClick();
        assertEquals(0, MainActivity.pager.getCurrentItem());
        activity = signInAndRestart(activity, "sara", "sara123", "500");
        assertEquals("sara", Frag_Main_Home.home_username.getText().toString());
        assertEquals("@sara", text(activity, R.id.frag_main_my_info_username));
        assertEquals("Followers: 1", text(activity, R.id.frag_main_my_info_followers));
        assertEquals("  @sara", text(activity, R.id.shop_username));
        // The newly added account is stored last, so GetLastUser returns sara, with ID 1002.
        assertEquals("1002", FuncDatabases.GetLastUser().getUSERID());
    }

    @Test
    public void emptyFieldAndWrongPasswordGiveTheirMessages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, "ali", "");
        assertEquals("Please Enter Username And Password", ShadowToast.getTextOfLatestToast());

        signIn(activity, "ali", "wrong");
        waitForToast("Wrong Username Or Password !");
        // A wrong password stores no account and leaves the single page.
        assertNull(FuncDatabases.GetLastUser());
        assertEquals(1, MainActivity.pager.getAdapter().getCount());
    }

    @Test
    public void homeRefreshStoresTheAccountsCounts() throws Exception {
        startSignedIn("ali", "ali123");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Followers is the value that is waited on; the assertions that follow assume
                // posts and full name were stored along with it.
                return "25".equals(FuncDatabases.GetLastUser().getFOLLOWERS());
            }
        });
        assertEquals("3", FuncDatabases.GetLastUser().getPOSTS());
        assertEquals("Ali Rezaei", FuncDatabases.GetLastUser().getFULL_NAME());
    }

    @Test
    public void loginRequiredDropsTheSessionAndReturnsToTheAccountPage() throws Exception {
        MainActivity activity = startSignedIn("ali", "ali123");
        // Overwriting the stored session makes the next server request fail as login required.
        Application.userPreferences.edit().putString("session", "expired").commit();
        // Page 2 holds the select-user button; idling the main looper lets that page be created
        // before the click.
        MainActivity.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.frag_main_sefaresh_select_user).performClick();
        answerDialog(R.id.alert_dialog_input_text_text, "sara");
        waitForToast("Please sign in again");

        assertTrue(activity.isFinishing());
        // Losing the session removes it from preferences, and the activity restarts.
        assertNull(Application.userPreferences.getString("session", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The restarted activity opens on the account page but keeps all 5 pages, since the
        // account is still stored.
        assertEquals(0, MainActivity.pager.getCurrentItem());
        assertEquals(5, MainActivity.pager.getAdapter().getCount());
    }
}
