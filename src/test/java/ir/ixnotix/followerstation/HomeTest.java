/*
 * Exercises the Home tab's cards against the in-process server. clickCard signs in on first use in
 * a test, keeps the activity in `main` and moves the pager to Home. Each dialog helper fills the
 * fields, presses the positive button and waits for the expected toast, so the same dialog can be
 * submitted again with new input. started() takes the next started intent, checks its target
 * class, and builds that activity from it.
 */
package ir.ixnotix.followerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dialogs.Dialog;

import io.nivad.iab.Databases.FuncDatabases;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home tab: send coins, gift code, messages, Amar, About. */
public class HomeTest extends AppTestBase {
    MainActivity main;

    /**
     * card 0 means sign in and show Home without clicking anything.
     */
    private Dialog clickCard(int card) throws Exception {
        if (main == null) {
            main = startSignedIn("ali", "ali123");
            MainActivity.pager.setCurrentItem(1);
        }
        if (card != 0) {
            main.findViewById(card).performClick();
        }
        return latestDialog();
    }

    private static void send(Dialog d, String user, String coin, String toast) throws Exception {
        ((EditText) d.findViewById(R.id.dialog_trans_coin_username)).setText(user);
        ((EditText) d.findViewById(R.id.dialog_trans_coin_number)).setText(coin);
        d.getPositiveButton().performClick();
        waitForToast(toast);
    }

    private static void gift(Dialog d, String code, String toast) throws Exception {
        ((EditText) d.findViewById(R.id.dialog_input_text_text)).setText(code);
        d.getPositiveButton().performClick();
        waitForToast(toast);
    }

    /**
     * The unchecked cast rests on the class-name check of the intent's component just below.
     */
    private <T> T started(Class<T> cls) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class) cls, intent).setup().get();
    }

    @Test
    public void sendCoins() throws Exception {
        Dialog d = clickCard(R.id.home_trans_coin);
        // Picks the follow coin model; sara receives 100 while ali's 1000 falls to 890, so 110
        // leaves the sender for 100 sent.
        d.findViewById(R.id.dialog_trans_coin_follow_model).performClick();
        send(d, "sara", "100", "Coin Send");
        assertEquals("600", server.backendUser("1002").getString("coin_follow"));
        assertEquals("890", server.backendUser("1001").getString("coin_follow"));
        assertEquals("890", FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        assertEquals("890", ((TextView) main.findViewById(R.id.home_coins_follow)).getText().toString());
    }

    @Test
    public void sendCoinsChecksAndReplies() throws Exception {
        Dialog d = clickCard(R.id.home_trans_coin);
        // Input checks come first (username, number, then model) and then the server's refusals:
        // sending to oneself, an unknown user, under 100, and more than the balance.
        send(d, "", "100", "Please Enter Username");
        send(d, "sara", "", "Please Enter Number Coin");
        // No model has been picked yet, so this check fails before any request is sent.
        send(d, "sara", "100", "Please Enter Model Coin");
        d.findViewById(R.id.dialog_trans_coin_other_model).performClick();
        send(d, "ali", "100", "It is not possible to transfer coins for yourself!");
        send(d, "nobody", "100", "Wrong Username !");
        send(d, "sara", "50", "Min Trans Coin is 100 !");
        send(d, "sara", "995", "You Have Not Coin !");
        // a reply the app does not know (an error page): an error, and the wait closes
        server.answer("trans_coin.php", 500, "<html>Internal Server Error</html>");
        send(d, "sara", "100", "Error Send Coin !");
        // After the unknown reply, the wait dialog must be closed and neither account's other
        // coins may have changed.
        assertFalse(latestDialog().isShowing());
        assertEquals("1000", server.backendUser("1001").getString("coin_other"));
        assertEquals("500", server.backendUser("1002").getString("coin_other"));
    }

    @Test
    public void giftCode() throws Exception {
        Dialog d = clickCard(R.id.home_gift_code);
        // GIFT100 adds 100 follow coins, so 1000 becomes 1100 on Home and in the local record; a
        // second use of the code is refused.
        gift(d, "GIFT100", "100 follow coins and 0 other coins added to your account");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1100".equals(((TextView) main.findViewById(R.id.home_coins_follow)).getText().toString());
            }
        });
        assertEquals("1100", FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        gift(d, "GIFT100", "The code is consumed");
        gift(d, "NOPE", "Wrong Code !");
        gift(d, "", "Please Enter Code");
    }

    @Test
    public void messagesBadgeAndList() throws Exception {
        // Message_Count is static and is reset here; with "1" stored, the badge shows 2 while the
        // list later holds 3 messages.
        MainActivity.Message_Count = 0;
        Application.userPreferences.edit().putString("Message_Count", "1").commit();
        clickCard(0);
        final TextView badge = (TextView) main.findViewById(R.id.home_messages_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        clickCard(R.id.home_messages);
        // Idling runs the work posted by the click, which hides the badge.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
        final RecyclerView list = (RecyclerView) started(My_Messages.class).findViewById(R.id.list_messages);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.row_message_title)).getText().toString());
        assertEquals("Welcome to Follower Station!", ((TextView) list.getChildAt(0).findViewById(R.id.row_message_text)).getText().toString());
    }

    @Test
    public void amar() throws Exception {
        // The Amar card loads statistics into the local record; waiting for POSTS "3" ensures they
        // arrived before Amar is built from the intent.
        clickCard(R.id.home_amar);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(FuncDatabases.GetLastUser().getPOSTS());
            }
        });
        Amar amar = started(Amar.class);
        assertEquals("Followers : 25", ((TextView) amar.findViewById(R.id.amar_followers)).getText().toString());
        assertEquals("Following : " + FuncDatabases.GetLastUser().getFOLLOWINGS(), ((TextView) amar.findViewById(R.id.amar_followings)).getText().toString());
        assertEquals("Posts : 3", ((TextView) amar.findViewById(R.id.amar_posts)).getText().toString());
    }

    @Test
    public void about() throws Exception {
        clickCard(R.id.home_about);
        String text = ((TextView) started(About.class).findViewById(R.id.about_text)).getText().toString();
        assertTrue(text.startsWith("Follower Station"));
    }
}
