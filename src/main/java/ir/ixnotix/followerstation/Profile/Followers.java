/*
 * Shows the followers of the last logged-in user as a list, one page at a time, using max_id as
 * the paging cursor. Get() calls InstagramAPI.followers on a new thread, parses each page's users
 * into maps and updates max_id. It then, on the UI thread, appends the rows to the static hash,
 * resizes the static items array that gives the item count, re-enables loading and dismisses the
 * wait dialog. A scroll listener asks for the next page when the last row comes into view, but
 * only if loading is true and max_id is not empty. Tapping a row opens Profile for that username.
 */
package ir.ixnotix.followerstation.Profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialogs.Dialog;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Followers extends AppCompatActivity {

    RecyclerView list_followers;
    Adapter adapter;

    /**
     * Only its length is used, as the adapter's item count; it is rebuilt to hash.size() after
     * each page.
     */
    public static String[] items;

    /**
     * Static, so onCreate replaces it to drop rows left by an earlier instance.
     */
    public static List<HashMap<String, Object>> hash;

    /**
     * Progress dialog that the user cannot cancel; it is shown before each scroll-triggered load
     * but not before the first page.
     */
    Dialog wait;

    /**
     * Holds the last row view inflated by the adapter.
     */
    View view;

    /**
     * Empty before the first request, and again after a page that has no next cursor; scrolling
     * loads nothing while it is empty.
     */
    String max_id = "";

    /**
     * True means a scroll may start a load; it is set false when a load starts and set true again
     * on success, or on a failure while max_id is not empty.
     */
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Callbacks may arrive off the UI thread, so every view and list change inside them is posted
     * with runOnUiThread.
     */
    private void Get() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                InstagramAPI.getInstagramAPi().followers(Application.context, FuncDatabases.GetLastUser().getUSERID(), max_id, new ResAPI() {
                    @Override
                    public void Successful(String Result) {

                        JSONObject jsonObject = null;
                        // The page's rows go into hash on the UI thread, where the list reads it.
                        final List<HashMap<String, Object>> rows = new ArrayList<>();

                        try {

                            jsonObject = new JSONObject(Result);

                            // A reply without a "users" array throws, and so it takes the Fail
                            // path below.
                            JSONArray jsonArray = jsonObject.getJSONArray("users");

                            for (int c = 0; c < jsonArray.length(); c++) {

                                JSONObject object = jsonArray.getJSONObject(c);
                                HashMap<String, Object> content = new HashMap<>();

                                content.put("pk", object.getString("pk"));
                                content.put("username", object.getString("username"));
                                content.put("full_name", object.getString("full_name"));
                                content.put("profile_pic_url", object.getString("profile_pic_url"));

                                rows.add(content);

                            }

                        } catch (JSONException e1) {
                            // A malformed page adds no rows and fails as Fail does: max_id is
                            // kept, so the next scroll asks for the same page again.
                            Fail(Result);
                            return;
                        }

                        // A missing key throws and is caught, so the cursor stays "".
                        String next_max_id = "";
                        try {
                            next_max_id = jsonObject.getString("next_max_id");
                            // A JSON null comes back from getString as the text "null", which
                            // counts as no further page.
                            if (next_max_id.equals("null") || next_max_id == null || next_max_id.equals("")) {
                                next_max_id = "";
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // For example, next_max_id "abc" sets max_id to "abc"; a later page with
                        // null sets it to "", and further scrolling then loads nothing.
                        if (!next_max_id.equals("")) {
                            max_id = next_max_id;
                        } else {
                            max_id = "";
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hash.addAll(rows);
                                // Grows with the list, so after two pages of 50 rows its length is
                                // 100 and the adapter shows 100 rows.
                                items = new String[hash.size()];
                                loading = true;
                                wait.dismiss();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void Error() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A non-empty max_id means a later page failed, so loading is
                                // re-enabled and the dialog closed; otherwise the first page
                                // failed and only a message is shown.
                                if (!max_id.equals("")) {
                                    loading = true;
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوئر ها پیش آمده است !");
                                    }
                                } else {
                                    if(Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error !");
                                    }else{
                                        MainActivity.Toast(Followers.this, "خطا اهراز هویت ! لطفا یک بار از برنامه خارج و مجددا وارد شوید");
                                    }
                                }

                            }
                        });

                    }

                    @Override
                    public void Fail(String Message) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Both branches show the same message; the first branch also
                                // re-enables loading and closes the dialog.
                                if (!max_id.equals("")) {
                                    loading = true;
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوئر ها پیش آمده است !");
                                    }
                                } else {
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوئر ها پیش آمده است !");
                                    }
                                }

                            }
                        });

                    }

                    @Override
                    public void Exception() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Handled the same way as Fail.
                                if (!max_id.equals("")) {
                                    loading = true;
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوئر ها پیش آمده است !");
                                    }
                                } else {
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوئر ها پیش آمده است !");
                                    }
                                }

                            }
                        });

                    }
                });
            }
        }).start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427396);

        if (Application.isEnglish()) {
            // cancelable(false) keeps the user from closing the dialog while a page loads.
            wait = new Dialog.DialogBuilder(Followers.this).content("Please Wait ...").progress(true, 0).cancelable(false).build();
        } else {
            wait = new Dialog.DialogBuilder(Followers.this).content("لطفا صبر کنید ...").progress(true, 0).cancelable(false).build();
        }

        // The static lists are reset here so that a new instance starts empty.
        hash = new ArrayList<>();
        items = new String[hash.size()];
        adapter = new Adapter(Followers.this);
        list_followers = findViewById(2131231177);
        list_followers.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(Followers.this, LinearLayoutManager.VERTICAL, false);
        list_followers.setLayoutManager(layoutManager);
        list_followers.setAdapter(adapter);

        list_followers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls are checked for the end of the list.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // For example, 8 visible rows with the first at position 42 and 50 rows in
                        // all gives 50 >= 50, which starts a load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                            // Cleared before the request, so further scroll events cannot start a
                            // second load at the same time.
                            loading = false;

                            // When max_id is empty, no request is sent and loading stays false.
                            if (!max_id.equals("")) {
                                wait.show();
                                Get();
                            }

                        }
                    }
                }

            }
        });

        // Loads the first page with an empty max_id.
        Get();

    }

    class Adapter extends RecyclerView.Adapter<Adapter.contentViewHolder> {

        Context context;

        public Adapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public contentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            // Stores the inflated row in the activity's view field before wrapping it in a holder.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(2131427503, viewGroup, false);

            return new contentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final contentViewHolder holder, final int i) {

            // Held as final so the click listener opens the profile of the row that was bound.
            final HashMap<String, Object> content = hash.get(i);

            try {
                // Exceptions from Picasso, such as the one thrown for an empty URL, are caught so
                // that the rest of the row is still bound.
                Picasso.get().load(content.get("profile_pic_url").toString())
                        .placeholder(2131558400).into(holder.friends_avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The unfollow control in the shared row layout is always hidden in this list.
            holder.friends_unfollow.setVisibility(View.GONE);
            holder.friends_name.setText(content.get("full_name").toString());
            holder.friends_username.setText(content.get("username").toString());
            holder.friends_username_two.setText(content.get("username").toString());

            // With no full name, only the second username view is shown; otherwise the first is
            // shown under the name.
            if (content.get("full_name").toString().equals("")) {
                holder.friends_username.setVisibility(View.GONE);
                holder.friends_username_two.setVisibility(View.VISIBLE);
            } else {
                holder.friends_username.setVisibility(View.VISIBLE);
                holder.friends_username_two.setVisibility(View.GONE);
            }

            holder.friends_laye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the tapped row's username and the fixed value "He" to Profile.
                    Intent i = new Intent(Followers.this, Profile.class);
                    i.putExtra("Username", content.get("username").toString());
                    i.putExtra("Who", "He");
                    startActivity(i);
                    overridePendingTransition(2130771999, 2130772000);

                }
            });

        }

        @Override
        public int getItemCount() {

            // Uses the length of items, not hash.size(); both are updated together in the same UI
            // task after each page.
            return items.length;

        }

        public class contentViewHolder extends RecyclerView.ViewHolder {

            RoundedImageView friends_avatar;
            TextView friends_username, friends_username_two, friends_name, friends_unfollow;
            RelativeLayout friends_laye;

            public contentViewHolder(View itemView) {
                super(itemView);

                // Each row view is looked up once when the holder is created.
                friends_avatar = itemView.findViewById(2131231066);

                friends_username = itemView.findViewById(2131231070);
                friends_username_two = itemView.findViewById(2131231071);

                friends_name = itemView.findViewById(2131231068);

                friends_unfollow = itemView.findViewById(2131231069);

                friends_laye = itemView.findViewById(2131231067);
            }
        }

    }

}
