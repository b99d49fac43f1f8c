/*
 * Runs the earn-coins loop for one order kind. Next asks the backend's get_order.php for an order.
 * The do button calls Do, which performs the follow, like or comment through InstagramAPI on a
 * worker thread. On success Done reports the order to do_order.php and loads the next one. The
 * shown order and the growing skip list are the fragment's state; coin balances shown here and on
 * the home page are read from and written to the local account table, and network callbacks post
 * to MainActivity.activity's main thread before touching views.
 */
package ir.ixnotix.followerstation.Get;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.squareup.picasso.Picasso;

import dialogs.Dialog;

import form.FormParams;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.Main.Frag_Main_Home;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An earn coins page: shows the next running order of its part placed by another user, does it on
 * the social network, and has the backend record it and credit one coin of the order's kind
 * (follow coins for part "0", other coins otherwise).
 */
class Frag_Main_Get extends Fragment {
    /**
     * "0" follow, "1" like, "2" comment; set by the subclass.
     */
    String part;
    /**
     * The order shown, or null when there is none.
     */
    JSONObject order;
    /**
     * IDs skipped in this session, comma-separated, sent to get_order.php as "skip".
     */
    String skip = "";
    TextView get_coins, get_text;
    ImageView get_pic;
    Button get_do, get_skip;
    /**
     * The typed-comment dialog and its text field, which onPositive reads when Send is pressed.
     */
    Dialog alert_input_text;
    EditText alert_input_text_text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_main_get, container, false);
        get_coins = v.findViewById(R.id.get_coins);
        get_text = v.findViewById(R.id.get_text);
        get_pic = v.findViewById(R.id.get_pic);
        get_do = v.findViewById(R.id.get_do);
        get_skip = v.findViewById(R.id.get_skip);
        if (Application.isEnglish()) {
            // The do button's label follows the part: "0" Follow, "1" Like, anything else Comment.
            get_do.setText(part.equals("0") ? "Follow" : part.equals("1") ? "Like" : "Comment");
            get_skip.setText("Skip");
        } else {
            get_do.setText(part.equals("0") ? "فالو" : part.equals("1") ? "لایک" : "کامنت");
            get_skip.setText("بعدی");
        }
        get_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no order shown, the button asks for one again.
                if (order == null) {
                    Next();
                } else if (!part.equals("2")) {
                    Do(order, null);
                } else {
                    // Orders of part "2" may carry a JSON array of texts in "comments"; a missing
                    // or unparsable value is treated as an empty list.
                    JSONArray comments;
                    try {
                        comments = new JSONArray(order.getString("comments"));
                    } catch (JSONException e) {
                        comments = new JSONArray();
                    }
                    if (comments.length() > 0) {
                        // One listed text is picked at random, e.g. with three texts nextInt(3)
                        // gives index 0, 1 or 2; with no listed text the user types one instead.
                        Do(order, comments.optString(new Random().nextInt(comments.length())));
                    } else {
                        Alert_Comment(order);
                    }
                }
            }
        });
        get_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order != null) {
                    // The skipped ID is appended with a trailing comma, e.g. skipping 12 then 40
                    // gives "12,40,". The list only grows while this fragment lives and is sent
                    // whole with every later get_order.php request.
                    skip += order.optString("ID") + ",";
                }
                Next();
            }
        });
        // The first order is requested as soon as the view exists; the answer arrives later on the
        // main thread.
        Next();
        return v;
    }

    /**
     * The balance comes from the local table, not the backend, so it shows the last value Done
     * stored.
     */
    private void ShowCoins() {
        if (part.equals("0")) {
            get_coins.setText((Application.isEnglish() ? "Follow Coins: " : "سکه فالوئر: ") + FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        } else {
            get_coins.setText((Application.isEnglish() ? "Other Coins: " : "سکه مشترک: ") + FuncDatabases.GetLastUser().getCOIN_OTHER());
        }
    }

    /**
     * The order has no custom comments: the user types one.
     */
    private void Alert_Comment(final JSONObject o) {
        alert_input_text = new Dialog.DialogBuilder(MainActivity.activity)
                .customView(R.layout.alert_dialog_input_text, false)
                .positiveText(Application.isEnglish() ? "Send" : "ارسال")
                .callback(new Dialog.DialogCallback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        // An empty text leaves the dialog open and shows a toast; only a non-empty
                        // comment dismisses it and goes on to Do.
                        if (alert_input_text_text.getText().toString().equals("")) {
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Text");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "وارد کردن متن کامنت الزامیست !");
                            }
                        } else {
                            dialog.dismiss();
                            Do(o, alert_input_text_text.getText().toString());
                        }
                    }
                }).show();
        // Looked up right after show(), before the user can press Send, because onPositive reads
        // this field.
        alert_input_text_text = alert_input_text.findViewById(R.id.alert_dialog_input_text_text);
    }

    //NETWORK
    /**
     * Shows the next order of this part, or a message in the page when none is left.
     */
    private void Next() {
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "get_order.php");
        request.setTimeout(20000);
        FormParams params = new FormParams();
        params.put("id", FuncDatabases.GetLastUser().getUSERID());
        params.put("part", part);
        // Sends the list built by the skip button, which is empty until the first skip.
        params.put("skip", skip);
        request.setBody(params);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse response, final String result) {
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a transport error the shown order and coins stay as they were, and
                        // only a toast appears.
                        if (e != null) {
                            e.printStackTrace();
                            MainActivity.Toast(MainActivity.activity, Application.isEnglish() ? "Error To Connect" : "خطا در ارتباط با سرور !");
                            return;
                        }
                        ShowCoins();
                        // The backend's plain "empty" may arrive with a leading U+FEFF byte order
                        // mark, so both forms are accepted; clearing order makes the do button
                        // request again.
                        if (result.equals("\ufeffempty") || result.equals("empty")) {
                            order = null;
                            get_pic.setImageResource(R.drawable.no_image_5);
                            get_text.setText(Application.isEnglish() ? "No order now, try again later" : "فعلا سفارشی نیست، بعدا تلاش کنید");
                            return;
                        }
                        try {
                            // A reply that is not valid JSON or lacks these fields is only logged.
                            // order then keeps its earlier value if parsing failed, or holds the
                            // new object if a field was missing.
                            order = new JSONObject(result);
                            get_text.setText("@" + order.getString("username_user"));
                            // The account's picture for a follow, the post's picture otherwise.
                            Picasso.get().load(order.getString(part.equals("0") ? "pic_user" : "link_post")).into(get_pic);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Does the order on the social network (text: the comment), then records it on the backend.
     */
    private void Do(final JSONObject o, final String text) {
        // The social network call blocks, so it runs on a new thread; the ResAPI callbacks run on
        // that thread, and Done and Failed post to the main thread where views are touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResAPI res = new ResAPI() {
                    @Override
                    public void Successful(String body) {
                        Done(o);
                    }

                    @Override
                    public void Fail(String body) {
                        // A login_required reply already sends the user back to the account page,
                        // so the failure toast is shown only for other failures.
                        if (Application.handleLoginRequired(MainActivity.activity, body)) {
                            Failed();
                        }
                    }

                    @Override
                    public void Error() {
                        Failed();
                    }

                    @Override
                    public void Exception() {
                        Failed();
                    }
                };
                // Follow orders use the account's id_user; likes and comments use the post's
                // id_post.
                if (part.equals("0")) {
                    InstagramAPI.getInstagramAPi().follow(Application.appContext, o.optString("id_user"), res);
                } else if (part.equals("1")) {
                    InstagramAPI.getInstagramAPi().like(Application.appContext, o.optString("id_post"), res);
                } else {
                    InstagramAPI.getInstagramAPi().comment(Application.appContext, o.optString("id_post"), text, res);
                }
            }
        }).start();
    }

    private void Done(JSONObject o) {
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "do_order.php");
        request.setTimeout(20000);
        FormParams params = new FormParams();
        params.put("id", FuncDatabases.GetLastUser().getUSERID());
        params.put("order", o.optString("ID"));
        request.setBody(params);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, final String result) {
                // A transport error, or any reply other than ok (with or without a leading byte
                // order mark), counts as failed, and no coin is added locally; e is checked first,
                // so a null result is never read.
                if (e != null || !(result.equals("\ufeffok") || result.equals("ok"))) {
                    Failed();
                    return;
                }
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (part.equals("0")) {
                            // Adds one to the stored balance as text, e.g. "7" becomes "8"; part
                            // "0" credits follow coins and any other part credits other coins.
                            FuncDatabases.Update("COIN_FOLLOW", String.valueOf(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_FOLLOW()) + 1));
                        } else {
                            FuncDatabases.Update("COIN_OTHER", String.valueOf(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_OTHER()) + 1));
                        }
                        ShowCoins();
                        // The home page's views are static and exist only once that page has been
                        // built; when they do, both balances are refreshed there too.
                        if (Frag_Main_Home.home_coins_follow != null) {
                            Frag_Main_Home.home_coins_follow.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
                            Frag_Main_Home.home_coins_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
                        }
                        // The next order is requested only after a recorded success; after a
                        // failure the same order stays on screen.
                        Next();
                    }
                });
            }
        });
    }

    /**
     * Called from worker and network threads, so the toast is posted to the main thread.
     */
    private void Failed() {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Application.isEnglish()) {
                    MainActivity.Toast(MainActivity.activity, "The order could not be done, no coin added");
                } else {
                    MainActivity.Toast(MainActivity.activity, "انجام سفارش ناموفق بود، سکه‌ای اضافه نشد");
                }
            }
        });
    }
}
