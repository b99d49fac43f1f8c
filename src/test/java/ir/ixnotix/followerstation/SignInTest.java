package ir.ixnotix.followerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;

import ir.ixnotix.followerstation.Main.Frag_Main_Home;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    private void signIn(MainActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.account_username)).setText(username);
        ((EditText) activity.findViewById(R.id.account_password)).setText(password);
        activity.findViewById(R.id.account_login).performClick();
    }

    @Test
    public void signInShowsHomeWithCoinsFromTheBackend() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, MainActivity.pager.getAdapter().getCount());

        signIn(activity, "ali", "ali123");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FuncDatabases.GetLastUser() != null && "1000".equals(FuncDatabases.GetLastUser().getCOIN_OTHER())
                        && "1000".equals(String.valueOf(Frag_Main_Home.home_coins_other.getText()));
            }
        });
        assertEquals(5, MainActivity.pager.getAdapter().getCount());
        assertEquals(1, MainActivity.pager.getCurrentItem());
        assertEquals("ali", Frag_Main_Home.home_username.getText().toString());
        assertEquals("1000", Frag_Main_Home.home_coins_follow.getText().toString());
        assertEquals("h-ali", Application.userHash);
        assertEquals("1001", FuncDatabases.GetLastUser().getUSERID());
    }

    @Test
    public void emptyFieldAndWrongPasswordGiveTheirMessages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, "ali", "");
        assertEquals("Please Enter Username And Password", ShadowToast.getTextOfLatestToast());

        signIn(activity, "ali", "wrong");
        waitForToast("Wrong Username Or Password !");
        assertNull(FuncDatabases.GetLastUser());
        assertEquals(1, MainActivity.pager.getAdapter().getCount());
    }

    @Test
    public void homeRefreshStoresTheAccountsCounts() throws Exception {
        startSignedIn("ali", "ali123");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "25".equals(FuncDatabases.GetLastUser().getFOLLOWERS());
            }
        });
        assertEquals("3", FuncDatabases.GetLastUser().getPOSTS());
        assertEquals("Ali Rezaei", FuncDatabases.GetLastUser().getFULL_NAME());
    }

    @Test
    public void loginRequiredDropsTheSessionAndReturnsToTheAccountPage() throws Exception {
        MainActivity activity = startSignedIn("ali", "ali123");
        Application.userPreferences.edit().putString("session", "expired").commit();
        MainActivity.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.frag_main_sefaresh_select_user).performClick();
        answerDialog(R.id.alert_dialog_input_text_text, "sara");
        waitForToast("Please sign in again");

        assertTrue(activity.isFinishing());
        assertNull(Application.userPreferences.getString("session", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(0, MainActivity.pager.getCurrentItem());
        assertEquals(5, MainActivity.pager.getAdapter().getCount());
    }
}
