/*
 * Loads the shop products from get_shop.php and lists those whose Model is "0" as follow-coin
 * packs. Each row shows the coin count and a price and starts a purchase when tapped. The fetch
 * starts in setUserVisibleHint the first time the page becomes visible. The response arrives off
 * the UI thread and is posted through MainActivity.activity.runOnUiThread before it touches the
 * list, adapter and views made in onCreateView. A tap sets Frag_Main_Shop's static SKU and
 * billingProcessor, so the rest of the purchase runs in Frag_Main_Shop.mBillingMethods.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import billing.MarketBilling;
import billing.MarketType;

public class Frag_Main_Shop_Frag extends Fragment {

    Context context;
    View rootView;
    ProgressBar progressbar;
    ScrollView sc_shop;
    List<HashMap<String, Object>> hash_shop_follow;
    Adapter_Shop_Follow adapter_shop_follow;
    RecyclerView list_shop_follow;
    /**
     * Guards against loading the list more than once per view.
     */
    boolean see = false;

    /**
     * Fetches the product list with an 8-second timeout. On a network error it hides the progress
     * bar (INVISIBLE) and shows the scroll view without adding rows. On success it parses the JSON
     * array into hash_shop_follow, then refreshes the adapter.
     */
    public void get() {

        AsyncHttpRequest request = new AsyncHttpGet(Application.baseUrl + "get_shop.php");
        request.setTimeout(8000);

        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse httpResponse, final String response) {
                // The error path leaves the list as it was and only swaps the progress bar for the
                // content.
                if (e != null) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressbar.setVisibility(View.INVISIBLE);
                            sc_shop.setVisibility(View.VISIBLE);
                        }
                    });
                    e.printStackTrace();
                } else {
                    Log.i("Frag_Main_Shop_Frag", response);
                    // An empty body or "[]" only hides the progress bar and shows the empty
                    // scroll view.
                    if (!response.equals("") && !response.equals("[]")) {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONArray array = new JSONArray(response);
                                    // For example, three objects with Model "0", "1" and "0" add
                                    // two rows; other models are skipped by this page.
                                    for (int k = 0; k < array.length(); k++) {

                                        JSONObject object = array.getJSONObject(k);

                                        HashMap<String, Object> map = new HashMap<>();
                                        // All eight fields are stored as strings. Because
                                        // getString throws when a field is missing, one bad object
                                        // ends the loop: rows already added stay and later objects
                                        // are skipped.
                                        map.put("ID", object.getString("ID"));
                                        map.put("Name", object.getString("Name"));
                                        map.put("KeyMarket", object.getString("KeyMarket"));
                                        map.put("Price", object.getString("Price"));
                                        map.put("USD", object.getString("USD"));
                                        map.put("Number_Buy", object.getString("Number_Buy"));
                                        map.put("Number_Get", object.getString("Number_Get"));
                                        map.put("Model", object.getString("Model"));

                                        if (object.getString("Model").equals("0")) {
                                            hash_shop_follow.add(map);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Runs even after a parse failure, so the adapter shows any rows
                                // parsed so far and the progress bar is removed (GONE).
                                try {
                                    MainActivity.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter_shop_follow.notifyDataSetChanged();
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_main_shop_frag, container, false);
        context = rootView.getContext();

        progressbar = rootView.findViewById(R.id.progressbar);
        sc_shop = rootView.findViewById(R.id.sc_shop);

        // The list is recreated with each view, and onDestroyView lets the next view load it
        // again. The adapter reads this field directly rather than holding its own copy.
        hash_shop_follow = new ArrayList<>();
        adapter_shop_follow = new Adapter_Shop_Follow(MainActivity.activity);

        list_shop_follow = rootView.findViewById(R.id.list_shop_follow);

        // Products are laid out as one vertical, non-reversed column.
        list_shop_follow.setLayoutManager(new LinearLayoutManager(MainActivity.activity, RecyclerView.VERTICAL, false));

        list_shop_follow.hasFixedSize();
        list_shop_follow.setAdapter(adapter_shop_follow);

        // The title is found by androidx.media's R.id.title. Only English replaces its text;
        // otherwise the layout's text stays.
        TextView title = rootView.findViewById(androidx.media.R.id.title);
        if (Application.isEnglish()){
            title.setText("Follow Coin");
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes the next created view fetch again once it becomes visible.
        see = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager adapter calls this as the page becomes current or stops being current.
        super.setUserVisibleHint(isVisibleToUser);
        // The shop list is loaded only the first time this page's view becomes visible
        if (isVisibleToUser && !see) {
            see = true;
            get();
        }
    }

    /**
     * Binds product maps from the enclosing fragment's hash_shop_follow to row_shop rows. The
     * stored adapterContext is not used when inflating; the parent's context is.
     */
    class Adapter_Shop_Follow extends RecyclerView.Adapter<Adapter_Shop_Follow.contentViewHolder> {

        Context adapterContext;

        public Adapter_Shop_Follow(Context context) {
            adapterContext = context;
        }

        @NonNull
        @Override
        public contentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.row_shop, parent, false);

            return new contentViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final contentViewHolder holder, int position) {

            // The position indexes hash_shop_follow directly, so the list must hold at least as
            // many entries as getItemCount reported.
            final HashMap<String, Object> item = hash_shop_follow.get(position);

            // Number_Get is shown as received, with no formatting.
            holder
                    .row_shop_number_get
                    .setText(item.get("Number_Get").toString());

            if (Application.isEnglish()){
                holder
                        .row_shop_number_get_title
                        .setText(" Follow Coins");
            } else {
                holder
                        .row_shop_number_get_title
                        .setText(" سکه فالوئر");
            }

            // A pendingCount of "4" shows the USD price, while every other value shows Toman.
            // "120000" shows as "120,000 Toman", "5" as "5$" and "4.99" as "4.99$".
            if (Application.pendingCount.equals("4")) {
                holder
                        .row_shop_buy
                        .setText(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(item.get("USD").toString())) + "$");
            } else {
                if (Application.isEnglish()) {
                    // Price must parse as an int, for example "120000"; a decimal string such as
                    // "4.99" would throw NumberFormatException while binding.
                    holder
                            .row_shop_buy
                            .setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(item.get("Price").toString())) + " Toman");
                } else {
                    holder
                            .row_shop_buy
                            .setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(item.get("Price").toString())) + " تومان");
                }
            }

            // Repeats Frag_Main_Shop.purchVIP but takes SKU from the row's KeyMarket. "0" and "1"
            // create a MarketBilling whose onBillingInitialized starts the purchase. "4" opens the
            // browser with a query such as "?Key=coins_100&ID=42". Any other pendingCount makes
            // the tap do nothing.
            holder.row_shop_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Application.pendingCount.equals("0")) {
                        Frag_Main_Shop.SKU = item.get("KeyMarket").toString();
                        Frag_Main_Shop.billingProcessor = new MarketBilling(MainActivity.activity, Application.publicKey, Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), MarketType.CAFE_BAZAAR, Frag_Main_Shop.mBillingMethods);
                    } else if (Application.pendingCount.equals("1")) {
                        Frag_Main_Shop.SKU = item.get("KeyMarket").toString();
                        Frag_Main_Shop.billingProcessor = new MarketBilling(MainActivity.activity, Application.secretKey, Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), MarketType.MYKET, Frag_Main_Shop.mBillingMethods);
                    } else if (Application.pendingCount.equals("4")) {
                        Frag_Main_Shop.SKU = item.get("KeyMarket").toString();
                        String url = Application.paypalRequestUrl;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "?Key=" + Frag_Main_Shop.SKU + "&ID=" + FuncDatabases.GetLastUser().getUSERID()));
                        MainActivity.activity.startActivity(browserIntent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Follows the live list, so the parse results appear only after notifyDataSetChanged.
            return hash_shop_follow.size();
        }

        /**
         * Caches the row's card, coin count, coin label and price views, so binding does not look
         * them up again.
         */
        public class contentViewHolder extends RecyclerView.ViewHolder {
            CardView row_shop_card;
            TextView row_shop_number_get, row_shop_number_get_title, row_shop_buy;

            public contentViewHolder(View view) {
                super(view);

                row_shop_card = view.findViewById(R.id.row_shop_card);
                row_shop_number_get = view.findViewById(R.id.row_shop_number_get);
                row_shop_buy = view.findViewById(R.id.row_shop_buy);
                row_shop_number_get_title = view.findViewById(R.id.row_shop_number_get_title);
            }
        }
    }

}
