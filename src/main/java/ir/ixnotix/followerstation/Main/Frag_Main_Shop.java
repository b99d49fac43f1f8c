/*
 * Builds the shop screen: the user's handle and two coin balances from the last stored user, a
 * free-coins button that plays a rewarded ad, and a two-page pager of product lists with custom
 * tab headers. Purchases run through shared static state. purchVIP, or a tapped product row in a
 * page, sets SKU and creates billingProcessor with mBillingMethods as its listener. That
 * listener's onBillingInitialized then starts the purchase for SKU, and the purchase, restore and
 * error callbacks consume it. Because SKU and billingProcessor are static, only the most recent
 * purchase attempt is tracked, and every callback also requests a profile refresh through
 * MainActivity.get_profile.
 */
package ir.ixnotix.followerstation.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dialogs.Dialog;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.R;

import billing.MarketBilling;
import billing.MarketType;
import billing.PurchaseInfo;

public class Frag_Main_Shop extends Fragment {
    /**
     * Static references to views found in onCreateView; after each inflation they point at the
     * latest view.
     */
    public static TextView shop_username, home_coins_other , home_coins_follow;
    /**
     * Replaced on each purchase attempt by purchVIP or a shop row; the callbacks in
     * mBillingMethods call purchase and consumePurchase on whichever instance was created last.
     */
    public static MarketBilling billingProcessor;
    /**
     * Product key of the pending purchase: onBillingInitialized buys it, and the restore and
     * error-7 paths consume it.
     */
    public static String SKU = "";
    TextView frag_shopp_free;
    Context context;
    ViewPager pager;
    RelativeLayout tab_1_en, tab_1_di, tab_2_en, tab_2_di;
    LinearLayout title_fa, title_en;
    View rootView;

    /**
     * Non-cancelable progress dialog handed to Application.showRewardedAd; onCreateView builds it
     * with text in the current language.
     */
    Dialog waitDialog;

    /**
     * Supplies the two shop pages: position 0 gets Frag_Main_Shop_Frag and any other position
     * Frag_Main_Shop_Frag2, while the page count follows the length of TITLES.
     */
    public class AdapterPageShop extends FragmentPagerAdapter {
        public AdapterPageShop(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return i == 0 ? new Frag_Main_Shop_Frag() : new Frag_Main_Shop_Frag2();
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return TITLES[i];
        }
    }

    /**
     * Both titles are empty because the layout's own tab views act as headers; the array's length
     * of two sets the page count.
     */
    String[] TITLES = {"", ""};

    @Override
    public void onResume() {
        super.onResume();
        // Requests a profile refresh for the last stored user each time the shop comes back to the
        // foreground.
        MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
    }

    /**
     * Each tab has an enabled view and a disabled view. Tapping a disabled view moves the pager,
     * and the page-change listener then swaps which view of each pair is shown. Only the disabled
     * views get click listeners, so tapping the current tab does nothing. The pager must already
     * be set, since the listener is attached to it.
     */
    private void TabChanger() {
        tab_1_en = rootView.findViewById(R.id.tab_1_en);
        tab_1_di = rootView.findViewById(R.id.tab_1_di);
        tab_2_en = rootView.findViewById(R.id.tab_2_en);
        tab_2_di = rootView.findViewById(R.id.tab_2_di);

        tab_1_di.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pager.setCurrentItem(0);
            }
        });
        tab_2_di.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pager.setCurrentItem(1);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int i) {
                // Page 0 shows tab 1 enabled and tab 2 disabled (tappable), and page 1 the
                // reverse; any other index changes nothing.
                if (i == 0) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            tab_1_en.setVisibility(View.VISIBLE);
                            tab_1_di.setVisibility(View.GONE);
                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (i == 1) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            tab_1_en.setVisibility(View.GONE);
                            tab_1_di.setVisibility(View.VISIBLE);
                            tab_2_en.setVisibility(View.VISIBLE);
                            tab_2_di.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts a VIP purchase with MainActivity.VIPSHOP_Key as SKU. A pendingCount of "0" builds a
     * CAFE_BAZAAR MarketBilling with publicKey, and "1" a MYKET one with secretKey; in both cases
     * the purchase itself begins later in onBillingInitialized. "4" opens the browser at
     * paypalRequestUrl followed by "?Key=<SKU>&ID=<user id>". Any other value does nothing.
     */
    public static void purchVIP() {
        if (Application.pendingCount.equals("0")) {
            SKU = MainActivity.VIPSHOP_Key;
            billingProcessor = new MarketBilling(MainActivity.activity, Application.publicKey, Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), MarketType.CAFE_BAZAAR, mBillingMethods);
        } else if (Application.pendingCount.equals("1")) {
            SKU = MainActivity.VIPSHOP_Key;
            billingProcessor = new MarketBilling(MainActivity.activity, Application.secretKey, Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), MarketType.MYKET, mBillingMethods);
        } else if (Application.pendingCount.equals("4")) {
            SKU = MainActivity.VIPSHOP_Key;
            String url = Application.paypalRequestUrl;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(url + "?Key=" + SKU + "&ID=" + FuncDatabases.GetLastUser().getUSERID()));
            MainActivity.activity.startActivity(browserIntent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_main_shop, container, false);
        context = rootView.getContext();

        home_coins_other = rootView.findViewById(R.id.home_coins_other);
        home_coins_follow = rootView.findViewById(R.id.home_coins_follow);

        shop_username = rootView.findViewById(R.id.shop_username);

        title_fa = rootView.findViewById(R.id.title_fa);
        title_en = rootView.findViewById(R.id.title_en);

        // The language picks the dialog text, which title block is shown, and the coin label
        // prefix; the balances are read once here, when the view is created.
        if (Application.isEnglish()){
            waitDialog = new Dialog.DialogBuilder(MainActivity.activity)
                    .content("Loading Video ...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
            title_en.setVisibility(View.VISIBLE);
            title_fa.setVisibility(View.GONE);

            home_coins_other.setText("Other Coins: " + FuncDatabases.GetLastUser().getCOIN_OTHER());
            home_coins_follow.setText("Follow Coins: " + FuncDatabases.GetLastUser().getCOIN_FOLLOW());

        } else {
            waitDialog = new Dialog.DialogBuilder(MainActivity.activity)
                    .content("درحال بارگذاری ویدیو ...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
            title_en.setVisibility(View.GONE);
            title_fa.setVisibility(View.VISIBLE);

            home_coins_other.setText("سکه مشترک: " + FuncDatabases.GetLastUser().getCOIN_OTHER());
            home_coins_follow.setText("سکه فالوئر: " + FuncDatabases.GetLastUser().getCOIN_FOLLOW());

        }

        frag_shopp_free = rootView.findViewById(R.id.frag_shopp_free);

        // Tapping the free-coins view shows a rewarded ad through Application, which is given the
        // wait dialog.
        frag_shopp_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.showRewardedAd(MainActivity.activity, waitDialog);
            }
        });

        // The handle is padded with two spaces, so a username "demo" shows as "  @demo".
        shop_username.setText("  @" + FuncDatabases.GetLastUser().getUSERNAME());

        pager = rootView.findViewById(R.id.frag_main_shop_ViewPager);
        // With only two pages, a limit of 2 keeps both page views alive, so switching tabs does
        // not rebuild them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new AdapterPageShop(getChildFragmentManager()));

        // Must come after pager is assigned, since TabChanger attaches its page-change listener to
        // it.
        TabChanger();

        return rootView;
    }

    /**
     * Shared by every MarketBilling created here or in shop rows; it reads the static SKU and
     * billingProcessor, so both must be set before the billing object reports back.
     */
    public static MarketBilling.Listener mBillingMethods = new MarketBilling.Listener() {
        @Override
        public void onPurchaseHistoryRestored() {

            MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
            // The flag lives in the "FirstRunPay" preferences and reads as true when missing;
            // commit writes it synchronously.
            SharedPreferences prefs = MainActivity.activity.getSharedPreferences("FirstRunPay", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            boolean firstrunpay = prefs.getBoolean("FIRSTRUNPay", true);
            // The first restore callback only clears the flag; later ones announce and consume the purchase
            if (firstrunpay) {
                editor.putBoolean("FIRSTRUNPay", false);
                editor.commit();
            } else {
                if (Application.isEnglish()) {
                    MainActivity.Toast(MainActivity.activity, "Thank You For Buy :-)");
                } else {
                    MainActivity.Toast(MainActivity.activity, "خرید شما با موفقیت صورت گرفت . در صورتی که سکه به حساب شما واریز نشده است لطفا با پشتیبانی تماس حاص نمایید");
                }
                billingProcessor.consumePurchase(SKU);
                Log.i("Payyyy", "onPurchaseHistoryRestored");
            }


        }

        @Override
        public void onBillingError(int i, Throwable throwable) {
            Log.i("Payyyy", "onBillingError : " + i);
            MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
            if (i == 101) {
                MainActivity.Toast(MainActivity.activity, "کافه بازار نصب نیست ! لطفا آن را از سایت www.cafebazaar.ir دریافت کنید");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir"));
                MainActivity.activity.startActivity(intent);
                MainActivity.activity.overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            } else if (i == 205) {
                MainActivity.Toast(MainActivity.activity, "این اپلیکیشن قابل هک نیست ! لطفا تلاش بی مورد نفرمایید ...");
            } else if (i == 7) {
                MainActivity.Toast(MainActivity.activity, "خرید شما با موفقیت صورت گرفت . در صورتی که سکه به حساب شما واریز نشده است لطفا با پشتیبانی تماس حاص نمایید");
                billingProcessor.consumePurchase(SKU);
            } else {
                if (Application.isEnglish()) {
                    MainActivity.Toast(MainActivity.activity, "Unsuccessful payment !");
                } else {
                    MainActivity.Toast(MainActivity.activity, "پرداخت ناموفق !");
                }
            }
        }

        @Override
        public void onBillingInitialized() {
            MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
            // Starting the purchase here is why SKU must be assigned before the MarketBilling is
            // constructed.
            billingProcessor.purchase(MainActivity.activity, SKU);
            Log.i("Payyyy", "onBillingInitialized : " + SKU);
        }

        @Override
        public void onProductPurchased(String productID, String details, PurchaseInfo transactionDetails) {
            MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
            if (details != null) {
                Toast.makeText(MainActivity.activity, details, Toast.LENGTH_SHORT).show();
            } else {
                if (Application.isEnglish()){
                    MainActivity.Toast(MainActivity.activity, "Thank You For Buy :-)");
                } else {
                    MainActivity.Toast(MainActivity.activity, "از خرید شما سپاسگزاریم ، سکه مورد نظر به حساب شما اضافه شد :-)");
                }
            }
            billingProcessor.consumePurchase(transactionDetails.productId);
            Log.i("Payyyy", "onProductPurchased");
        }
    };

}
