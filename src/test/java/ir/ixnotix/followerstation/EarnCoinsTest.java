/*
 * Covers the earn-coins tab. Each test signs in, moves the main pager to page 3 and its inner
 * pager to the follow, like or comment page, then waits for sara's order to show. earn() presses
 * "do" and checks that one coin reached the backend record, the local account record and Home's
 * counter, and that the order's daryafti count on the server grew by one; after that the page
 * shows the no-order text. Other tests cover skipping, a tab whose view is made again, and actions
 * that the backend or the social network refuses.
 */
package ir.ixnotix.followerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;

import ir.ixnotix.followerstation.Main.Frag_Main_Home;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Earn coins tab (Frag_Main_Seke): doing, skipping and failing other users' orders. */
public class EarnCoinsTest extends AppTestBase {
    /**
     * Text the page shows in get_text when no order is left for that part.
     */
    private static final String NONE = "No order now, try again later";

    /** Signs in, opens the coins tab on the page and waits for sara's order to show. */
    private View open(String user, int page) throws Exception {
        // Passwords follow the "<user>123" pattern used for the accounts in these tests.
        return open(startSignedIn(user, user + "123"), page);
    }

    private static View open(MainActivity a, int page) throws Exception {
        // Page 3 of the main pager is the coins tab; its inner pager_main holds one page per part
        // (0 follow, 1 like, 2 comment, as used here).
        MainActivity.pager.setCurrentItem(3);
        ((ViewPager) a.findViewById(R.id.pager_main)).setCurrentItem(page);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pagerId>:<position>", so the
        // tab is found by tag and its page is found in the tab's child manager.
        Fragment coins = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":3");
        final View v = coins.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_main + ":" + page).getView();
        // Each caller expects sara's order first, so waiting for "@sara" also waits for the page's
        // first load.
        waitForText(v, R.id.get_text, "@sara");
        return v;
    }

    private static void waitForText(final View v, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) v.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * Linear search of the server's orders by "ID"; it returns null when there is no match, and
     * callers then fail on getString.
     */
    private JSONObject order(String id) throws Exception {
        JSONArray all = server.orders();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("ID").equals(id)) return all.getJSONObject(i);
        return null;
    }

    /** Does the shown order; checks the credit in the app and on the backend, and the orderer's progress. */
    private void earn(View v, String orderId, String label, String column) throws Exception {
        // daryafti is read before the action, so that an increase of exactly one can be checked
        // afterwards.
        String before = order(orderId).getString("daryafti");
        v.findViewById(R.id.get_do).performClick();
        // get_coins shows the label followed by the balance; 1000 becoming 1001 means one coin is
        // earned per action.
        waitForText(v, R.id.get_coins, label + "1001");
        // Backend keys are the lower-case column names, for example COIN_FOLLOW is read as
        // coin_follow.
        assertEquals("1001", server.backendUser(FuncDatabases.GetLastUser().getUSERID()).getString(column.toLowerCase()));
        assertEquals("1001", "COIN_FOLLOW".equals(column) ? FuncDatabases.GetLastUser().getCOIN_FOLLOW() : FuncDatabases.GetLastUser().getCOIN_OTHER());
        assertEquals("1001", ("COIN_FOLLOW".equals(column) ? Frag_Main_Home.home_coins_follow : Frag_Main_Home.home_coins_other).getText().toString());
        assertEquals(Integer.parseInt(before) + 1, order(orderId).getInt("daryafti"));
        // the next order shows: sara has no other running one of this part
        waitForText(v, R.id.get_text, NONE);
    }

    @Test
    public void followEarnsFollowCoin() throws Exception {
        // blocky (barred from sending coins and ordering, not from earning) follows no one yet
        assertFalse(server.follows("1004", "1002"));
        // Account 1004 is blocky and 1002 is sara, so a successful follow adds the link 1004 to
        // 1002.
        earn(open("blocky", 0), "1", "Follow Coins: ", "COIN_FOLLOW");
        assertTrue(server.follows("1004", "1002"));
    }

    @Test
    public void likeEarnsOtherCoin() throws Exception {
        // The like order's post and its current like count are read first, so the count can be
        // seen to rise by one.
        String media = order("2").getString("id_post");
        int likes = server.likeCount(media);
        earn(open("ali", 1), "2", "Other Coins: ", "COIN_OTHER");
        assertEquals(likes + 1, server.likeCount(media));
    }

    @Test
    public void commentPostsOneOfTheOrdersComments() throws Exception {
        String media = order("3").getString("id_post");
        earn(open("ali", 2), "3", "Other Coins: ", "COIN_OTHER");
        JSONArray comments = server.comments(media);
        String text = comments.getJSONObject(comments.length() - 1).getString("text");
        // The app posts one of the order's comments; either is accepted, and the text becomes the
        // failure message if neither matches.
        assertTrue(text, Arrays.asList("Nice!", "Love it").contains(text));
    }

    @Test
    public void pagesShowAgainWhenTheTabViewIsMadeAgain() throws Exception {
        MainActivity a = startSignedIn("ali", "ali123");
        View before = open(a, 0);
        Fragment coins = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":3");
        // Detaching and attaching the tab destroys and recreates its view, so open() must find the
        // page inside the new pager.
        a.getSupportFragmentManager().beginTransaction().detach(coins).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(coins).commitNow();
        View after = open(a, 0);
        // A different view whose parent is the current pager_main shows that the pages were made
        // again rather than left on the old view.
        assertTrue(after != before && after.getParent() == a.findViewById(R.id.pager_main));
    }

    @Test
    public void skippedOrderIsNotShownAgainAndNoneLeftCreditsNothing() throws Exception {
        View v = open("ali", 0);
        // Skipping leaves no order to show; pressing do then must neither send anything nor credit
        // a coin.
        v.findViewById(R.id.get_skip).performClick();
        waitForText(v, R.id.get_text, NONE);
        v.findViewById(R.id.get_do).performClick();
        waitForText(v, R.id.get_text, NONE);
        // didOrder staying false shows that no do request for order 1 was recorded for ali (1001).
        assertFalse(server.didOrder("1001", "1"));
        assertEquals("1000", FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        assertEquals("Follow Coins: 1000", ((TextView) v.findViewById(R.id.get_coins)).getText().toString());
    }

    @Test
    public void failedActionCreditsNothing() throws Exception {
        View v = open("ali", 0);
        // the backend answers no: the order was done meanwhile by this account elsewhere
        HttpURLConnection c = (HttpURLConnection) new URL(Application.baseUrl + "do_order.php").openConnection();
        // Posting do_order directly as ali marks order 1 as done, so the app's own attempt below
        // is refused.
        c.setDoOutput(true);
        c.getOutputStream().write("id=1001&order=1".getBytes());
        assertEquals(200, c.getResponseCode());
        v.findViewById(R.id.get_do).performClick();
        waitForToast("The order could not be done, no coin added");
        assertEquals("1000", FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        // The backend balance is 1001 from the direct call, while the app keeps 1000 because it
        // credited nothing.
        assertEquals("1001", server.backendUser("1001").getString("coin_follow"));
        // the social network refuses (session gone): sign in again, nothing credited
        InstagramAPI.getInstagramAPi().logout();
        // After logout the action fails at the social network step, before any credit.
        v.findViewById(R.id.get_do).performClick();
        waitForToast("Please sign in again");
        assertEquals("1000", FuncDatabases.GetLastUser().getCOIN_FOLLOW());
    }
}
