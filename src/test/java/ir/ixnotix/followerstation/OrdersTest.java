/*
 * Drives the orders tab, page 2 of the main pager, where Frag_Main_Sefaresh holds the follow, like
 * and comment order pages as child fragments. page() signs in once per test and finds a page's
 * view by fragment class, and order() presses the add button and waits for a toast. The server's
 * order list, backend balances and local record are then compared. The chosen user, post and
 * comments are kept in static fields, which resetSelection clears before each test. Profile,
 * opened from a post page, picks the post, and Followers loads its list page by page as it
 * scrolls.
 */
package ir.ixnotix.followerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.UtilAPI;

import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag2;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag3;
import ir.ixnotix.followerstation.Profile.Followers;
import ir.ixnotix.followerstation.Profile.Profile;
import ir.ixnotix.followerstation.signseekbar.SignSeekBar;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Orders page: follow, like and comment orders; Profile's selection; Followers. */
public class OrdersTest extends AppTestBase {
    static final String OK = "Your order was successfully recorded and run";
    MainActivity main;

    @Before
    public void resetSelection() {
        // Cleared so each test starts with no user, post or comments chosen.
        Frag_Main_Sefaresh_Frag.get_id = "";
        Frag_Main_Sefaresh_Frag2.link_post = "";
        Frag_Main_Sefaresh_Frag3.link_post = "";
        Frag_Main_Sefaresh.COMMENTS_SETED = new JSONArray();
    }

    private View page(String user, Class<?> cls) throws Exception {
        if (main == null) {
            main = startSignedIn(user, user + "123");
            MainActivity.pager.setCurrentItem(2);
        }
        // The page is looked up among Frag_Main_Sefaresh's child fragments; if no page of that
        // class is found, the AssertionError names the class.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Frag_Main_Sefaresh) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) if (cls.isInstance(p)) return p.getView();
            }
        }
        throw new AssertionError(cls.getName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void order(View page, String toast) throws Exception {
        // Resetting first stops a toast from an earlier order from satisfying this wait.
        ShadowToast.reset();
        page.findViewById(R.id.alert_set_sefaresh_number_add).performClick();
        waitForToast(toast);
    }

    private static JSONObject lastOrder(JSONArray orders) throws Exception {
        return orders.getJSONObject(orders.length() - 1);
    }

    private static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
        T a = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
        // The started activity shows a wait dialog while it loads; returning after the dialog
        // closes means its data is in.
        waitFor(() -> !latestDialog().isShowing());
        return a;
    }

    /** "From your account" or, with a username, "From other accounts" on a post page. */
    private Profile openProfile(View page, String search) throws Exception {
        page.findViewById(R.id.select_pic).performClick();
        // who_1 uses the signed-in account; who_2 asks for a username, typed in by answerDialog.
        latestDialog().findViewById(search == null ? R.id.alert_select_who_1 : R.id.alert_select_who_2).performClick();
        if (search != null) answerDialog(R.id.alert_input_text_text, search);
        return started(main, Profile.class);
    }

    private static View row(RecyclerView list, int i) {
        // Idling for 50 ms lets the list lay out, so the view holder exists; before layout
        // findViewHolderForAdapterPosition gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void followOrdersForSelfAndSearchedUser() throws Exception {
        View p = page("ali", Frag_Main_Sefaresh_Frag.class);
        // plus raises the count from 50 to 60 at two coins each, giving 120, so ali's 1000 follow
        // coins fall to 880.
        p.findViewById(R.id.plus).performClick();
        assertEquals("60", text(p, R.id.alert_set_sefaresh_number_show));
        assertEquals("120", text(p, R.id.alert_set_sefaresh_number_coin));
        order(p, OK);
        JSONObject o = lastOrder(server.orders());
        // part 0 is a follow order, placed for ali himself (1001) with 60 requested.
        assertEquals("0 1001 ali 60", o.get("part") + " " + o.get("id_user") + " " + o.get("username_user") + " " + o.get("darkhasti"));
        assertEquals("880", server.backendUser("1001").getString("coin_follow"));
        assertEquals("880", FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        assertEquals("880", text(p, R.id.alert_set_sefaresh_number_your_other));

        p.findViewById(R.id.frag_main_sefaresh_select_user).performClick();
        // Orders for mina (1003) instead, charging ali another 120: 880 becomes 760.
        answerDialog(R.id.alert_dialog_input_text_text, "mina");
        waitFor(() -> text(p, R.id.frag_main_my_info_username).equals("@mina"));
        order(p, OK);
        o = lastOrder(server.orders());
        assertEquals("1003 mina 60", o.get("id_user") + " " + o.get("username_user") + " " + o.get("darkhasti"));
        assertEquals("760", server.backendUser("1001").getString("coin_follow"));
        assertEquals("760", FuncDatabases.GetLastUser().getCOIN_FOLLOW());
    }

    @Test
    public void profileSelectionThenLikeAndCommentOrders() throws Exception {
        // A comment saved before: the orders page starts with every saved comment ticked.
        Application.userPreferences.edit().putString("Comments", "[\"Nice\"]").commit();
        View like = page("ali", Frag_Main_Sefaresh_Frag2.class);
        // Without a chosen post, the like order is refused before any request is sent.
        order(like, "Please select the post you want");
        Profile profile = openProfile(like, null);
        RecyclerView posts = profile.findViewById(R.id.profile_list);
        assertEquals(3, posts.getAdapter().getItemCount());
        assertTrue(text(profile.getWindow().getDecorView(), R.id.profile_followers).startsWith("25"));
        // Tapping the second post picks it and finishes Profile; the loop below shows that both
        // the like page and the comment page received the same selection.
        row(posts, 1).findViewById(R.id.row_profile_post_pic).performClick();
        assertTrue(profile.isFinishing());
        for (String[] s : new String[][]{{Frag_Main_Sefaresh_Frag2.id_post, Frag_Main_Sefaresh_Frag2.get_id, Frag_Main_Sefaresh_Frag2.link_post, Frag_Main_Sefaresh_Frag2.text_post},
                {Frag_Main_Sefaresh_Frag3.id_post, Frag_Main_Sefaresh_Frag3.get_id, Frag_Main_Sefaresh_Frag3.link_post, Frag_Main_Sefaresh_Frag3.text_post}}) {
            // id_post holds the numeric media id that UtilAPI.fromCode gives for the short code
            // BaLi02.
            assertEquals(String.valueOf(UtilAPI.fromCode("BaLi02")), s[0]);
            assertEquals("1001", s[1]);
            assertTrue(s[2].endsWith("files/ali_p2.jpg"));
            assertEquals("A short clip", s[3]);
        }
        order(like, OK);
        JSONObject o = lastOrder(server.orders());
        // part 1 is a like order of 50, costing 100 other coins: 1000 becomes 900.
        assertEquals("1 " + Frag_Main_Sefaresh_Frag2.id_post + " A short clip 50", o.get("part") + " " + o.get("id_post") + " " + o.get("text_post") + " " + o.get("darkhasti"));
        assertEquals("900", server.backendUser("1001").getString("coin_other"));
        assertEquals("900", text(like, R.id.alert_set_sefaresh_number_your_other));

        View comment = page("ali", Frag_Main_Sefaresh_Frag3.class);
        comment.findViewById(R.id.alert_set_sefaresh_number_comments).performClick();
        Frag_Main_Sefaresh.alert_comments_add.performClick();
        answerDialog(R.id.alert_input_text_text, "Great post");
        // The list holds the saved "Nice" first and the newly added "Great post" second.
        View nice = row(Frag_Main_Sefaresh.alert_comments_list, 0), great = row(Frag_Main_Sefaresh.alert_comments_list, 1);
        // Ticks count only once the list has settled.
        Thread.sleep(Frag_Main_Sefaresh.TimeDelayAddReq + 100);
        // "Nice" starts ticked, so these clicks untick it and tick "Great post", leaving only
        // "Great post" in the order.
        nice.findViewById(R.id.row_comments_check).performClick();
        great.findViewById(R.id.row_comments_check).performClick();
        Frag_Main_Sefaresh.alert_comments_set.performClick();
        order(comment, OK);
        o = lastOrder(server.orders());
        assertEquals("2 [\"Great post\"]", o.get("part") + " " + o.get("comments"));
        // The comment order costs another 100 other coins: 900 becomes 800.
        assertEquals("800", server.backendUser("1001").getString("coin_other"));
        assertEquals("800", FuncDatabases.GetLastUser().getCOIN_OTHER());
    }

    @Test
    public void sliderBoundsAndNotEnoughCoins() throws Exception {
        View p = page("ali", Frag_Main_Sefaresh_Frag.class);
        SignSeekBar bar = p.findViewById(R.id.alert_set_sefaresh_number_set);
        // At the minimum of 50, manfi does not go lower; a value above the maximum is held at
        // 10000, which costs 20000 coins.
        p.findViewById(R.id.manfi).performClick();
        assertEquals(50, bar.getProgress());
        bar.setProgress(20000);
        p.findViewById(R.id.plus).performClick();
        assertEquals(10000, bar.getProgress());
        assertEquals("20000", text(p, R.id.alert_set_sefaresh_number_coin));
        // 501 units cost 1002 coins, more than ali's 1000, so the order is refused and neither the
        // order list nor the balance changes.
        bar.setProgress(501);
        int count = server.orders().length();
        order(p, "Unfortunately, you do not have enough coins to register this order!");
        assertEquals(count, server.orders().length());
        assertEquals("1000", FuncDatabases.GetLastUser().getCOIN_FOLLOW());
    }

    @Test
    public void privateProfileAndFollowersPages() throws Exception {
        View like = page("ali", Frag_Main_Sefaresh_Frag2.class);
        // mina's account is private, so Profile shows the private notice instead of posts.
        Profile mina = openProfile(like, "mina");
        assertEquals("This account is private", text(mina.getWindow().getDecorView(), R.id.profile_private));

        Profile me = openProfile(like, null);
        me.findViewById(R.id.profile_followers).performClick();
        Followers followers = started(me, Followers.class);
        RecyclerView list = followers.findViewById(R.id.list_followers);
        // The first page holds 10 followers; tapping a row starts an activity with the row's
        // Username and Who extras.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        row(list, 0).findViewById(R.id.friends_laye).performClick();
        android.content.Intent i = shadowOf(followers).getNextStartedActivity();
        assertEquals("f01 He", i.getStringExtra("Username") + " " + i.getStringExtra("Who"));
        // a later page that is not JSON: an error, the wait closes, and scrolling asks again
        server.answer("/followers/", 200, "<html>");
        list.scrollBy(0, 10000);
        waitForToast("Error To Get List !");
        assertFalse(latestDialog().isShowing());
        // The failed page adds nothing, so the count stays at 10.
        assertEquals(10, list.getAdapter().getItemCount());
        // The override is cleared with code 0 and no body; scrolling away and back then asks
        // again, and the second page raises the count to 20.
        server.answer("/followers/", 0, null);
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void blockedUserOrderDismissesWait() throws Exception {
        View p = page("blocky", Frag_Main_Sefaresh_Frag.class);
        // blocky may not order: the wait closes and his 1000 follow coins stay untouched.
        order(p, "You Are Block !");
        assertFalse(Frag_Main_Sefaresh.wait.isShowing());
        assertEquals("1000", server.backendUser("1004").getString("coin_follow"));
        // a reply the app does not know (an error page): an error, and the wait closes
        server.answer("add_sefaresh.php", 500, "<html>Internal Server Error</html>");
        order(p, "Error To Connect");
        assertFalse(Frag_Main_Sefaresh.wait.isShowing());
    }

    @Test
    public void firstCommentIsSavedWhenNoneIsStored() throws Exception {
        // With no comments stored, adding the first one must create the stored array holding just
        // that comment.
        Application.userPreferences.edit().remove("Comments").commit();
        page("ali", Frag_Main_Sefaresh_Frag3.class).findViewById(R.id.alert_set_sefaresh_number_comments).performClick();
        Frag_Main_Sefaresh.alert_comments_add.performClick();
        answerDialog(R.id.alert_input_text_text, "Great post");
        assertEquals("[\"Great post\"]", Application.userPreferences.getString("Comments", ""));
        assertEquals(1, Frag_Main_Sefaresh.alert_comments_list.getAdapter().getItemCount());
    }
}
