/*
 * These tests exercise the shop page of a signed-in MainActivity under Robolectric. openShop
 * selects pager page 4 and lets the startup loads finish, then blanks userHash so that a later
 * profile reload shows up as ali's hash coming back. list() switches the shop's inner ViewPager,
 * waits until both packages are bound and lays the RecyclerView out, so that row() can read real
 * child views. Tests set the static Application.pendingCount to change how prices show and how a
 * purchase goes, and put "0" back in finally because that static value outlives the test.
 */
package ir.ixnotix.followerstation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ads.RewardedVideo;

import billing.MarketBilling;

import ir.ixnotix.followerstation.Main.Frag_Main_Shop;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** Shop page (Frag_Main_Shop): package lists, purchases on the billing stand-in, browser URL, free coins. */
public class ShopTest extends AppTestBase {
    private MainActivity activity;

    @Before
    public void openShop() throws Exception {
        // consumed is a static list, so it is cleared here; otherwise a purchase from an earlier
        // test would show up in this test's assertions.
        MarketBilling.consumed.clear();
        activity = startSignedIn("ali", "ali123");
        MainActivity.pager.setCurrentItem(4);
        // let the start's profile loads land, so a later load is the one under test
        runLooperFor(1000);
        // The startup load already set the hash, so it is blanked here; waitForProfile can then
        // only pass on a fresh get_profile answer.
        Application.userHash = "";
    }

    /** Shows shop tab `page` and returns its list once both packages are bound. */
    private RecyclerView list(int page) throws Exception {
        ((ViewPager) activity.findViewById(R.id.frag_main_shop_ViewPager)).setCurrentItem(page);
        // Tab 0 holds the follow packages and any other page holds the other-coin packages.
        final RecyclerView list = activity.findViewById(page == 0 ? R.id.list_shop_follow : R.id.list_shop_other);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shown shop data has exactly two packages per list, so a count of 2 means
                // binding has finished.
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // Measuring and laying out at an exact 1000x2000 makes the RecyclerView attach row views,
        // which getChildAt needs; without this row() would find no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String row(RecyclerView list, int i) {
        View r = list.getChildAt(i);
        // The coin count and its title are joined with no separator, then " | " and the buy
        // button's text, giving strings such as "500 Follow Coins | 20,000 Toman".
        return text(r, R.id.row_shop_number_get) + text(r, R.id.row_shop_number_get_title) + " | " + text(r, R.id.row_shop_buy);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for get_profile's answer (ali's hash) to be loaded again. */
    private static void waitForProfile() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "h-ali".equals(Application.userHash);
            }
        });
    }

    @Test
    public void packageListsInTomanAndUsd() throws Exception {
        RecyclerView follow = list(0);
        assertEquals("500 Follow Coins | 20,000 Toman", row(follow, 0));
        assertEquals("2000 Follow Coins | 60,000 Toman", row(follow, 1));
        RecyclerView other = list(1);
        assertEquals("500 Other Coins | 20,000 Toman", row(other, 0));
        assertEquals("2000 Other Coins | 60,000 Toman", row(other, 1));
        // With "4" the rows are priced in dollars, but rows that are already bound keep their
        // text, so each adapter is notified and laid out again.
        Application.pendingCount = "4";
        try {
            other.getAdapter().notifyDataSetChanged();
            list(1);
            assertEquals("500 Other Coins | 0.99$", row(other, 0));
            assertEquals("2000 Other Coins | 3$", row(other, 1));
            follow.getAdapter().notifyDataSetChanged();
            assertEquals("500 Follow Coins | 0.99$", row(list(0), 0));
        } finally {
            Application.pendingCount = "0";
        }
    }

    @Test
    public void packagesShowAgainWhenTheShopViewIsMadeAgain() throws Exception {
        list(0);
        list(1);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // finds the shop at position 4. Detaching and attaching destroys and rebuilds its view, so
        // this test checks that the packages are bound again into the new lists.
        Fragment shop = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":4");
        activity.getSupportFragmentManager().beginTransaction().detach(shop).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shop).commitNow();
        assertEquals("500 Follow Coins | 20,000 Toman", row(list(0), 0));
        assertEquals("500 Other Coins | 20,000 Toman", row(list(1), 0));
    }

    @Test
    public void purchaseAnsweredUnpaid() throws Exception {
        // A pendingCount of "1" makes the purchase come back unpaid, as the toast asserted below
        // shows.
        Application.pendingCount = "1";
        try {
            list(1).getChildAt(0).performClick();
            waitForToast("Unsuccessful payment !");
        } finally {
            Application.pendingCount = "0";
        }
        // The clicked SKU is still recorded, but an unpaid purchase is never consumed.
        assertEquals("other_500", Frag_Main_Shop.SKU);
        assertEquals(0, MarketBilling.consumed.size());
    }

    @Test
    public void purchaseMadePaidConsumesAndReloadsProfile() throws Exception {
        MarketBilling.setNextPurchasePaid(true);
        list(0).getChildAt(1).performClick();
        waitForToast("Thank You For Buy :-)");
        // Row 1 of the follow list is the 2000 package, so only that SKU is consumed.
        assertEquals(Arrays.asList("follow_2000"), MarketBilling.consumed);
        waitForProfile();
    }

    @Test
    public void usdOpensPaypalRequestUrl() throws Exception {
        Application.pendingCount = "4";
        try {
            list(0).getChildAt(0).performClick();
        } finally {
            Application.pendingCount = "0";
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL carries the clicked row's SKU as Key and the account's ID.
        assertEquals(Application.paypalRequestUrl + "?Key=follow_500&ID=1001", intent.getDataString());
    }

    @Test
    public void purchVipBuysVipSku() throws Exception {
        MarketBilling.setNextPurchasePaid(true);
        Frag_Main_Shop.purchVIP();
        waitForToast("Thank You For Buy :-)");
        assertEquals(Arrays.asList(MainActivity.VIPSHOP_Key), MarketBilling.consumed);
    }

    @Test
    public void freeCoinsWithAndWithoutVideo() throws Exception {
        View free = activity.findViewById(R.id.frag_shopp_free);
        free.performClick();
        waitForToast("No video to show now, try again later");
        // Without a video nothing is rewarded, so no profile reload happens and the hash stays
        // blank; in both branches the dialog ends up closed.
        assertEquals("", Application.userHash);
        assertEquals(false, latestDialog().isShowing());
        RewardedVideo.setVideoAvailable(true);
        free.performClick();
        waitForProfile();
        assertEquals(false, latestDialog().isShowing());
    }
}
