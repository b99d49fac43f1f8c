/*
 * Checks the user's own orders screen, Sefaresh, opened from Home's orders card. openMyOrders
 * signs in, clicks the card, builds the started activity and waits until the follow page's
 * progress bar is gone. The tests then read each page through the static lists, progress bars and
 * empty texts of the follow, like and comment fragments. row() forces a layout so the RecyclerView
 * has child views, and renders a row as "status received/requested" from its status text and
 * progress bar.
 */
package ir.ixnotix.followerstation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh;
import ir.ixnotix.followerstation.Sefaresh.Frag_Sefaresh_Comment;
import ir.ixnotix.followerstation.Sefaresh.Frag_Sefaresh_Follow;
import ir.ixnotix.followerstation.Sefaresh.Frag_Sefaresh_Like;
import ir.ixnotix.followerstation.Sefaresh.Sefaresh;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyOrdersTest extends AppTestBase {

    /** Signs in, opens Home's Orders card and waits until the orders are loaded. */
    private void openMyOrders(String username, String password) throws Exception {
        MainActivity main = startSignedIn(username, password);
        MainActivity.pager.setCurrentItem(1);
        main.findViewById(R.id.home_sefareshat).performClick();
        // No reference is kept; the page fragments expose their views through static fields.
        Robolectric.buildActivity(Sefaresh.class, shadowOf(main).getNextStartedActivity()).setup();
        waitLoaded();
    }

    private static void waitLoaded() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Frag_Sefaresh_Follow.progressbar.getVisibility() == View.GONE;
            }
        });
    }

    /** Row i of the list as "status daryafti/darkhasti", after a layout pass. */
    private static String row(RecyclerView list, int i) {
        // Without a measure and layout pass the list has no child views under Robolectric, so
        // getChildAt would give null; 1000 by 2000 leaves room for the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(i);
        ProgressBar prog = row.findViewById(R.id.row_my_sefaresh_follow_prog);
        // For example, a follow order with 50 of 50 received and status "done" reads "done 50/50".
        return text(row, R.id.row_my_sefaresh_follow_status) + " " + prog.getProgress() + "/" + prog.getMax();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSeededOrdersByPartWithStatusAndProgress() throws Exception {
        openMyOrders("ali", "ali123");
        // ali has exactly one follow order (done, 50/50), a like order at 5/20 and a deleted
        // comment order at 1/10.
        assertEquals(1, Frag_Sefaresh_Follow.list_sefaresh_follow.getAdapter().getItemCount());
        assertEquals("done 50/50", row(Frag_Sefaresh_Follow.list_sefaresh_follow, 0));
        assertEquals("doing 5/20", row(Frag_Sefaresh_Like.list_sefaresh_like, 0));
        assertEquals("deleted 1/10", row(Frag_Sefaresh_Comment.list_sefaresh_comment, 0));
        assertEquals(View.GONE, Frag_Sefaresh_Like.text_empty_like.getVisibility());

        // "Show post" opens the detail dialog with the post's text, without copy or download.
        View likeRow = Frag_Sefaresh_Like.list_sefaresh_like.getChildAt(0);
        assertEquals("Show post", text(likeRow, R.id.row_my_sefaresh_follow_username));
        likeRow.findViewById(R.id.row_my_sefaresh_follow_username).performClick();
        // The text view is found through the dialog window's decor view.
        assertEquals("Sunset over the Cas", text(latestDialog().getWindow().getDecorView(), R.id.alert_detail_media_text));
        assertEquals(View.GONE, latestDialog().findViewById(R.id.alert_detail_media_copy).getVisibility());
    }

    @Test
    public void refreshFromAnyPageShowsLoadingEverywhereThenAnOrderPlacedSince() throws Exception {
        openMyOrders("ali", "ali123");
        // Places a new follow order of 10 for ali directly, without the orders page; the toast
        // confirms the backend stored it.
        Frag_Main_Sefaresh.add_sefaresh("1001", "1001", "ali", "Ali Rezaei", "", "", "", "", "10", "0");
        waitForToast("Your order was successfully recorded and run");

        // A pull on the Comment page shows loading on the Follow page too.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(Frag_Sefaresh_Comment.list_sefaresh_comment.getParent())).onRefresh();
        // Right after the call, before any looper run, the other pages already show loading and
        // the follow list is hidden.
        assertEquals(View.VISIBLE, Frag_Sefaresh_Follow.progressbar.getVisibility());
        assertEquals(View.GONE, Frag_Sefaresh_Follow.list_sefaresh_follow.getVisibility());
        assertEquals(View.VISIBLE, Frag_Sefaresh_Like.progressbar.getVisibility());

        waitLoaded();
        // After the reload, the new order is the second follow row at "doing 0/10" and the list is
        // visible again.
        assertEquals(2, Frag_Sefaresh_Follow.list_sefaresh_follow.getAdapter().getItemCount());
        assertEquals("doing 0/10", row(Frag_Sefaresh_Follow.list_sefaresh_follow, 1));
        assertEquals(View.VISIBLE, Frag_Sefaresh_Follow.list_sefaresh_follow.getVisibility());
    }

    @Test
    public void aUserWithoutOrdersSeesEachPageEmptyText() throws Exception {
        // blocky has no orders, so each page hides its list and shows the empty text.
        openMyOrders("blocky", "blocky123");
        assertEquals(View.VISIBLE, Frag_Sefaresh_Follow.text_empty.getVisibility());
        assertEquals(View.VISIBLE, Frag_Sefaresh_Like.text_empty_like.getVisibility());
        assertEquals("Empty List", Frag_Sefaresh_Comment.text_empty_comment.getText().toString());
        assertEquals(View.VISIBLE, Frag_Sefaresh_Comment.text_empty_comment.getVisibility());
        assertEquals(View.GONE, Frag_Sefaresh_Comment.list_sefaresh_comment.getVisibility());
    }

    @Test
    public void persianRowsShowTheirStatusText() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is switched to Persian so the status comes from the Persian strings;
        // finally restores it so later tests keep their locale.
        Locale.setDefault(new Locale("fa"));
        try {
            openMyOrders("ali", "ali123");
            // Same comment row as in the English test, with the same 1/10 progress but its status
            // text in Persian.
            assertEquals("\u062d\u0630\u0641 \u0634\u062f\u0647 1/10", row(Frag_Sefaresh_Comment.list_sefaresh_comment, 0));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
