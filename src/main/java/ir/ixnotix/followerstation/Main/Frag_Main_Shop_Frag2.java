/*
 * Loads shop rows from the server's get_shop.php and shows those whose Model is "1" in a list of
 * cards, with a progress bar hidden and a scroll view shown once loading ends. get() runs the
 * request off the UI thread and posts every view and list change back through
 * MainActivity.activity.runOnUiThread. The parsed rows go into hash_shop_other, which the inner
 * adapter reads directly for its count and its bindings. A card click stores the row's KeyMarket
 * in the static Frag_Main_Shop.SKU and then builds a billing object or opens a browser, depending
 * on Application.pendingCount. onCreateView has to run before get()'s callbacks, because those
 * callbacks touch the views and the list that onCreateView creates.
 */
package ir.ixnotix.followerstation.Main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.media.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.nivad.iab.Databases.ACCOUNTS;
import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import billing.MarketBilling;
import billing.MarketType;

/**
 * Lists shop rows whose "Model" is "1". They are fetched once per view, the first time the
 * fragment becomes visible to the user.
 */
public class Frag_Main_Shop_Frag2 extends Fragment {

    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    View v;
    Context context;
    ProgressBar progressbar;
    Adapter_Shop_Other adapter_shop_other;
    RecyclerView list_shop_other;
    /**
     * Rows shown by the adapter, in server order after filtering; a new list is made for each
     * view.
     */
    List<HashMap<String, Object>> hash_shop_other;

    /**
     * Made visible when loading ends, whether the result is rows, an empty result or an error.
     */
    ScrollView sc_shop;

    /**
     * Set on the first visible hint, so get() runs at most once per view even if visibility
     * toggles.
     */
    boolean see = false;

    /**
     * Sends one GET and handles its result in the callback; nothing is retried, and a second call
     * would append the same rows again.
     */
    public void get() {

        AsyncHttpRequest request = new AsyncHttpGet(Application.baseUrl + "get_shop.php");

        // An 8000 ms timeout sends a slow server into the error branch below.
        request.setTimeout(8000);

        AsyncHttpClient.getDefaultInstance()
                .executeString(request, new AsyncHttpClient.StringCallback() {

                    @Override
                    public void onCompleted(Exception error, AsyncHttpResponse source, String result) {

                        // On a network error or timeout the list stays empty; the progress bar
                        // becomes INVISIBLE here but GONE in the other branches.
                        if (error != null) {
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    progressbar.setVisibility(View.INVISIBLE);

                                    sc_shop.setVisibility(View.VISIBLE);

                                }
                            });
                            error.printStackTrace();
                        } else {

                            // Logs the raw body under the class name before it is checked.
                            Log.i("Frag_Main_Shop_Frag2", result);

                            // An empty body or "[]" only hides the progress bar and shows the
                            // empty scroll view.
                            if (!result.equals("") && !result.equals("[]")) {

                                MainActivity.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {

                                            // Parsing runs on the UI thread; if a row fails, the
                                            // loop stops there, but rows added before it stay and
                                            // are still shown by the refresh below.
                                            JSONArray array = new JSONArray(result);

                                            for (int i = 0; i < array.length(); i++) {

                                                JSONObject obj = array.getJSONObject(i);

                                                HashMap<String, Object> content = new HashMap<>();

                                                // getString throws if any of these keys is missing,
                                                // so a row lacking one field ends the loop at that
                                                // row.
                                                content.put("ID", obj.getString("ID"));
                                                content.put("Name", obj.getString("Name"));
                                                content.put("KeyMarket", obj.getString("KeyMarket"));
                                                content.put("Price", obj.getString("Price"));
                                                content.put("USD", obj.getString("USD"));
                                                content.put("Number_Buy", obj.getString("Number_Buy"));
                                                content.put("Number_Get", obj.getString("Number_Get"));
                                                content.put("Model", obj.getString("Model"));

                                                // Rows of any other Model, for example "0", are
                                                // parsed but dropped.
                                                if (obj.getString("Model").equals("1")) {

                                                    hash_shop_other.add(content);

                                                }

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {

                                            // The refresh is posted as its own UI task, so it runs
                                            // after the parsing task has finished.
                                            MainActivity.activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // A full refresh is used because the whole list is
                                                    // filled at once.
                                                    adapter_shop_other.notifyDataSetChanged();

                                                    progressbar.setVisibility(View.GONE);

                                                    sc_shop.setVisibility(View.VISIBLE);

                                                }
                                            });

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                            } else {
                                MainActivity.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressbar.setVisibility(View.GONE);
                                        sc_shop.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                        }

                    }

                });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        v = inflater.inflate(2131427410, container, false);
        context = v.getContext();

        progressbar = v.findViewById(2131231346);

        sc_shop = v.findViewById(2131231402);

        // The adapter reads this list directly. A new view therefore starts with an empty list
        // that get() fills, as onDestroyView lets it load again.
        hash_shop_other = new ArrayList<>();
        // The adapter is given MainActivity.activity as its context, not this fragment's context.
        adapter_shop_other = new Adapter_Shop_Other(MainActivity.activity);
        list_shop_other = v.findViewById(2131231185);
        list_shop_other.setLayoutManager(new LinearLayoutManager(MainActivity.activity, LinearLayoutManager.VERTICAL, false));
        list_shop_other.hasFixedSize();
        list_shop_other.setAdapter(adapter_shop_other);

        // Only the English setting changes this title; otherwise the layout's own text stays.
        TextView title = v.findViewById(R.id.title);

        if (Application.isEnglish()) {
            title.setText("Other Coin");
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag lets the next visible hint after a new view load the rows again.
        see = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first true hint after the view is made starts a load; later hints and false
        // hints do nothing.
        if (isVisibleToUser && !see) {
            see = true;
            get();
        }
    }

    class Adapter_Shop_Other extends RecyclerView.Adapter<Adapter_Shop_Other.contentViewHolder> {

        Context context;

        public Adapter_Shop_Other(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public contentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131427509, viewGroup, false);

            return new contentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull contentViewHolder holder, final int i) {

            // Held as final so the click listener below acts on the row that was bound.
            final HashMap<String, Object> content = hash_shop_other.get(i);

            holder.row_shop_number_get.setText(content.get("Number_Get").toString());

            if (Application.isEnglish()) {

                holder.row_shop_number_get_title.setText(" Other Coins");

            } else {

                holder.row_shop_number_get_title.setText(" سکه مشترک");

            }

            // Value "4" shows the USD field; every other value shows the Price field as an
            // integer.
            if (Application.pendingCount.equals("4")) {

                // A dollar price may have cents, so "9.99" shows as "9.99$".
                holder.row_shop_buy.setText(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(content.get("USD").toString())) + "$");

            } else {

                if (Application.isEnglish()) {

                    // Price must parse as an integer, so "15000" shows as "15,000 Toman" with US
                    // grouping, and a value such as "15000.5" throws here during binding.
                    holder.row_shop_buy.setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(content.get("Price").toString())) + " Toman");

                } else {

                    holder.row_shop_buy.setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(content.get("Price").toString())) + " تومان");

                }

            }

            // Each branch first stores the row's KeyMarket in the static Frag_Main_Shop.SKU. "0"
            // and "1" then build a MarketBilling with different keys and market types, and
            // "4" opens a browser URL. Any other pendingCount does nothing on click.
            holder.row_shop_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Values "0" and "1" both pass the current user's USERID and
                    // Frag_Main_Shop.mBillingMethods, and differ only in the key field and the
                    // market type.
                    if (Application.pendingCount.equals("0")) {

                        Frag_Main_Shop.SKU = content.get("KeyMarket").toString();

                        Frag_Main_Shop.billingProcessor = new MarketBilling(MainActivity.activity,
                                Application.publicKey, Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), MarketType.CAFE_BAZAAR, Frag_Main_Shop.mBillingMethods);

                    } else if (Application.pendingCount.equals("1")) {

                        Frag_Main_Shop.SKU = content.get("KeyMarket").toString();

                        // Uses Application.secretKey where the "0" branch uses
                        // Application.publicKey.
                        Frag_Main_Shop.billingProcessor = new MarketBilling(MainActivity.activity,
                                Application.secretKey, Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), MarketType.MYKET, Frag_Main_Shop.mBillingMethods);

                    } else if (Application.pendingCount.equals("4")) {

                        Frag_Main_Shop.SKU = content.get("KeyMarket").toString();

                        ACCOUNTS accounts = FuncDatabases.GetLastUser();

                        // The SKU and user ID are appended as they are, so KeyMarket "coin_100"
                        // with user "42" gives "?Key=coin_100&ID=42" after the base URL.
                        Uri uri = Uri.parse(Application.paypalRequestUrl + "?Key=" + Frag_Main_Shop.SKU + "&ID=" + accounts.getUSERID());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                        MainActivity.activity.startActivity(intent);

                    }

                }
            });

        }

        @Override
        public int getItemCount() {

            // Reads the same list as onBindViewHolder, so the count and the bound rows always
            // agree.
            return hash_shop_other.size();

        }

        public class contentViewHolder extends RecyclerView.ViewHolder {

            TextView row_shop_number_get, row_shop_number_get_title, row_shop_buy;

            CardView row_shop_card;

            public contentViewHolder(@NonNull View itemView) {
                super(itemView);

                // The four views are looked up once per inflated row and reused on each rebind.
                row_shop_card = itemView.findViewById(2131231393);
                row_shop_number_get = itemView.findViewById(2131231394);
                row_shop_buy = itemView.findViewById(2131231392);
                row_shop_number_get_title = itemView.findViewById(2131231395);

            }
        }

    }


}
