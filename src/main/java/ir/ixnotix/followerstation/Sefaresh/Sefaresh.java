/*
 * Hosts the three order pages in a ViewPager with clickable tabs and loads the current user's
 * orders into static lists shared with those pages. onCreate stores the activity in a static
 * field, resets the lists, builds the pager and posts get(); get() sends the user id, sorts each
 * returned order by its part value and then rebinds every page through show(). The pages' refresh
 * handlers call get() again, and get() reaches each page's views only through their static fields,
 * so all three pages must exist before its response is handled.
 */
package ir.ixnotix.followerstation.Sefaresh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import form.FormParams;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My orders: a pager of the follow, like and comment order pages. get() loads the last user's
 * orders into the static lists by part and gives each page a new adapter on its new list.
 */
public class Sefaresh extends AppCompatActivity {
    /**
     * Set in onCreate; get() uses it to run its callback on the UI thread and as the adapters'
     * context, so get() must not run before an instance of this activity is created.
     */
    public static Activity activity;
    public static List<HashMap<String, Object>> hash_sefaresh_follow = new ArrayList<>();
    public static List<HashMap<String, Object>> hash_sefaresh_like = new ArrayList<>();
    public static List<HashMap<String, Object>> hash_sefaresh_comment = new ArrayList<>();
    public static List<HashMap<String, Object>> hash_sefaresh_view = new ArrayList<>();
    public static String[] items_sefaresh_follow, items_sefaresh_like, items_sefaresh_comment, items_sefaresh_view;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sefaresh);
        activity = this;
        // The lists are static and outlive the activity, so a new instance starts from empty lists
        // rather than rows from an earlier one.
        hash_sefaresh_follow = new ArrayList<>();
        hash_sefaresh_like = new ArrayList<>();
        hash_sefaresh_comment = new ArrayList<>();
        hash_sefaresh_view = new ArrayList<>();

        TextView tab_follow = findViewById(R.id.sefaresh_tab_follow);
        TextView tab_like = findViewById(R.id.sefaresh_tab_like);
        TextView tab_comment = findViewById(R.id.sefaresh_tab_comment);
        if (Application.isEnglish()) {
            tab_follow.setText("Follow");
            tab_like.setText("Like");
            tab_comment.setText("Comment");
        } else {
            tab_follow.setText("فالوئر");
            tab_like.setText("لایک");
            tab_comment.setText("کامنت");
        }

        pager = findViewById(R.id.sefaresh_pager);
        // All three pages stay created, so get() and the refresh handlers find every page's views.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is follow, 1 is like and any other position comment; getCount limits
                // positions to 0 through 2, matching the tab indices below.
                if (position == 0) {
                    return new Frag_Sefaresh_Follow();
                } else if (position == 1) {
                    return new Frag_Sefaresh_Like();
                }
                return new Frag_Sefaresh_Comment();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        tab_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        tab_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        tab_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });

        // Posted, so it runs once the pager has laid out and created its pages, whose views get()
        // fills.
        pager.post(new Runnable() {
            @Override
            public void run() {
                get();
            }
        });
    }

    /**
     * Loads the last user's orders: part "0" to the follow list, "1" to like, "2" to comment. Each
     * page then gets a new adapter on its new list, and shows the list, or its empty text.
     */
    public static void get() {
        // Posts form field id, the last saved user's id, to get_sefaresh.php under the app's base
        // URL, waiting at most 20000 ms, that is 20 seconds.
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "get_sefaresh.php");
        request.setTimeout(20000);
        FormParams params = new FormParams();
        params.put("id", FuncDatabases.GetLastUser().getUSERID());
        request.setBody(params);

        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse response, final String result) {
                // The list and view updates below are posted to the activity's UI thread, since
                // Android views may only be changed there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed request only a toast is shown; the lists, adapters and
                        // visibility stay as they were, so after a pull the progress bars stay
                        // visible.
                        if (e != null) {
                            e.printStackTrace();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(activity, "Error Get Orders !");
                            } else {
                                MainActivity.Toast(activity, "خطا در دریافت سفارشات !");
                            }
                            return;
                        }
                        // New list objects, not cleared ones, so adapters still bound to the old
                        // lists keep their rows until the new adapters are set below.
                        hash_sefaresh_follow = new ArrayList<>();
                        hash_sefaresh_like = new ArrayList<>();
                        hash_sefaresh_comment = new ArrayList<>();
                        try {
                            JSONArray orders = new JSONArray(result);
                            for (int i = 0; i < orders.length(); i++) {
                                JSONObject order = orders.getJSONObject(i);
                                HashMap<String, Object> row = new HashMap<>();
                                Iterator<String> keys = order.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // Every value is stored as its string form, so a number in the
                                    // JSON becomes a String in the row.
                                    row.put(key, order.getString(key));
                                }
                                // Example: an order with part "1" goes to the like list; orders
                                // with parts other than "0", "1" and "2" go to no list, and an
                                // order without part throws JSONException.
                                if (order.getString("part").equals("0")) {
                                    hash_sefaresh_follow.add(row);
                                } else if (order.getString("part").equals("1")) {
                                    hash_sefaresh_like.add(row);
                                } else if (order.getString("part").equals("2")) {
                                    hash_sefaresh_comment.add(row);
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        // Each page gets a new adapter on its new list rather than a notify on the
                        // old adapter, since the lists were replaced above.
                        Frag_Sefaresh_Follow.adapter_sefaresh = new Adapter_Sefaresh(activity, hash_sefaresh_follow);
                        Frag_Sefaresh_Follow.list_sefaresh_follow.setAdapter(Frag_Sefaresh_Follow.adapter_sefaresh);
                        show(hash_sefaresh_follow, Frag_Sefaresh_Follow.progressbar, Frag_Sefaresh_Follow.list_sefaresh_follow, Frag_Sefaresh_Follow.text_empty);

                        Frag_Sefaresh_Like.adapter_sefaresh = new Adapter_Sefaresh(activity, hash_sefaresh_like);
                        Frag_Sefaresh_Like.list_sefaresh_like.setAdapter(Frag_Sefaresh_Like.adapter_sefaresh);
                        show(hash_sefaresh_like, Frag_Sefaresh_Like.progressbar, Frag_Sefaresh_Like.list_sefaresh_like, Frag_Sefaresh_Like.text_empty_like);

                        Frag_Sefaresh_Comment.adapter_sefaresh = new Adapter_Sefaresh(activity, hash_sefaresh_comment);
                        Frag_Sefaresh_Comment.list_sefaresh_comment.setAdapter(Frag_Sefaresh_Comment.adapter_sefaresh);
                        show(hash_sefaresh_comment, Frag_Sefaresh_Comment.progressbar, Frag_Sefaresh_Comment.list_sefaresh_comment, Frag_Sefaresh_Comment.text_empty_comment);
                    }
                });
            }
        });
    }

    /** Hides the page's progress bar and shows its list, or its empty text when the list is empty. */
    private static void show(List<HashMap<String, Object>> items, ProgressBar progressbar, RecyclerView list, TextView text_empty) {
        // Example: for an empty like list the list is GONE and its empty text VISIBLE; with three
        // rows it is the other way round.
        progressbar.setVisibility(View.GONE);
        list.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        text_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
