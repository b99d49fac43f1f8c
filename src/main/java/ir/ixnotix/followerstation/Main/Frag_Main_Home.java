/*
 * Runs the home screen for the signed-in account. It fills the labels from the last stored user,
 * links each card to an action, and refreshes the profile from the network in the background.
 * Sending coins is a dialog that checks the receiver, amount and coin kind, posts to the server,
 * and on "ok" subtracts the amount plus a fee from the local balance. Downloading media branches
 * to a post viewer or a story lookup: usernameinfo gives the user's pk, and stories fills the
 * static hash_story before Story opens. Static views and a shared wait dialog let the static and
 * callback methods update the screen, so onCreateView must have run first.
 */
package ir.ixnotix.followerstation.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import dialogs.Dialog;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import form.FormParams;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.followerstation.About;
import ir.ixnotix.followerstation.Amar;
import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.My_Messages;
import ir.ixnotix.followerstation.PostViewer;
import ir.ixnotix.followerstation.Profile.Profile;
import ir.ixnotix.followerstation.R;
import ir.ixnotix.followerstation.Sefaresh.Sefaresh;
import ir.ixnotix.followerstation.Story;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold views of the current layout and of whichever dialog was built last.
 * Callbacks that run later, such as dialog positive buttons and network replies, read these fields
 * rather than local variables.
 */
public class Frag_Main_Home extends Fragment {
    CardView home_trans_coin, home_dl_media, home_amar, home_gift_code, home_messages, home_sefareshat, home_about;
    TextView home_add_acc, home_coins_follow_txt, home_coin_other_txt, home_trans_coin_title, home_dl_media_title, home_amar_title, home_gift_code_title, home_sefareshat_title, home_about_title, home_messages_title,
            home_trans_coin_desc, home_dl_media_desc, home_amar_desc, home_gift_code_desc, home_sefareshat_desc, home_about_desc, home_messages_desc;
    /**
     * These views are static so that static methods such as CheckCountMessage and GET_INFO_USER
     * can update the screen without a fragment reference. They point at the views from the most
     * recent onCreateView.
     */
    public static RoundedImageView home_avatar;
    public static TextView home_username, home_coins_follow, home_coins_other, home_messages_count;
    Context context;
    View v;
    /**
     * wait is built in onCreateView and shared by every network path here. Each path shows it
     * before its request, and its reply handlers dismiss it on the UI thread. alert_input_text is
     * reused by both the download and gift code dialogs.
     */
    Dialog wait, alert_trans_coin, alert_dl_media, alert_input_text;
    Button alert_dl_media_post, alert_dl_media_story;
    /**
     * alert_input_text_text is reassigned each time Alert_Dl or Alert_Code_Gift opens a dialog.
     * The positive callbacks read the field when pressed, so they see the field of the dialog
     * opened last.
     */
    EditText alert_input_text_text, alert_trans_coin_number, alert_trans_coin_username;
    RadioGroup alert_trans_coin_model_group;
    TextView alert_trans_coin_follow, alert_trans_coin_note, alert_trans_coin_other;
    RadioButton alert_trans_coin_model_other, alert_trans_coin_model_follow;
    // "0" = follow coins, "1" = other coins
    String Model_Trans = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // adds it to the container itself.
        v = inflater.inflate(R.layout.frag_main_home, container, false);
        context = v.getContext();
        home_add_acc = v.findViewById(R.id.home_add_acc);
        home_coins_follow_txt = v.findViewById(R.id.home_coins_follow_txt);
        home_coin_other_txt = v.findViewById(R.id.home_coins_other_txt);
        home_trans_coin_title = v.findViewById(R.id.home_trans_coin_title);
        home_dl_media_title = v.findViewById(R.id.home_dl_media_title);
        home_amar_title = v.findViewById(R.id.home_amar_title);
        home_sefareshat_title = v.findViewById(R.id.home_sefareshat_title);
        home_about_title = v.findViewById(R.id.home_about_title);
        home_gift_code_title = v.findViewById(R.id.home_gift_code_title);
        home_messages_title = v.findViewById(R.id.home_messages_title);
        home_messages_count = v.findViewById(R.id.home_messages_count);
        home_trans_coin_desc = v.findViewById(R.id.home_trans_coin_desc);
        home_dl_media_desc = v.findViewById(R.id.home_dl_media_desc);
        home_amar_desc = v.findViewById(R.id.home_amar_desc);
        home_sefareshat_desc = v.findViewById(R.id.home_sefareshat_desc);
        home_about_desc = v.findViewById(R.id.home_about_desc);
        home_gift_code_desc = v.findViewById(R.id.home_gift_code_desc);
        home_messages_desc = v.findViewById(R.id.home_messages_desc);
        // Adding an account is not handled here. The tap only switches the main activity's pager
        // to its first page.
        home_add_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.pager.setCurrentItem(0);
            }
        });

        // Only the English branch replaces label text. In the other branch the text defined in the
        // layout stays as it is, and only the wait dialog's message is set.
        if (Application.isEnglish()) {
            home_add_acc.setText("Add new account");
            home_coins_follow_txt.setText("Follow Coin");
            home_coin_other_txt.setText("Other Coin");
            home_trans_coin_title.setText("Send Coin");
            home_dl_media_title.setText("Download Media");
            home_amar_title.setText("Analyze");
            home_sefareshat_title.setText("Orders");
            home_about_title.setText("About US");
            home_gift_code_title.setText("Gift Code");
            home_messages_title.setText("Messages System");

            home_trans_coin_desc.setText("Transfer coins from your account to another account");
            home_dl_media_desc.setText("Download the content of the post you want");
            home_amar_desc.setText("Statistics of the social status of your account");
            home_sefareshat_desc.setText("The latest instant status of your orders");
            home_about_desc.setText("Contact technical support and contact methods");
            home_gift_code_desc.setText("Receive amazing prizes with gift codes");
            home_messages_desc.setText("Notifications sent by the system administrator");
            // The wait dialog shows an endless progress indicator and cannot be cancelled, so it
            // stays up until a reply handler dismisses it.
            wait = new Dialog.DialogBuilder(MainActivity.activity).content("Please Wait ...").progress(true, 0).cancelable(false).build();
        } else {
            wait = new Dialog.DialogBuilder(MainActivity.activity).content("لطفا صبر کنید ...").progress(true, 0).cancelable(false).build();
        }

        home_avatar = v.findViewById(R.id.home_avatar);
        home_username = v.findViewById(R.id.home_username);
        home_coins_follow = v.findViewById(R.id.home_coins_follow);
        home_coins_other = v.findViewById(R.id.home_coins_other);
        home_trans_coin = v.findViewById(R.id.home_trans_coin);
        home_dl_media = v.findViewById(R.id.home_dl_media);
        home_amar = v.findViewById(R.id.home_amar);
        home_messages = v.findViewById(R.id.home_messages);
        home_gift_code = v.findViewById(R.id.home_gift_code);
        home_sefareshat = v.findViewById(R.id.home_sefareshat);
        home_about = v.findViewById(R.id.home_about);

        // The messages and gift code cards are made visible here whatever their layout default is.
        home_messages.setVisibility(View.VISIBLE);
        home_gift_code.setVisibility(View.VISIBLE);

        // These values come straight from the local database, so the screen shows the stored
        // account at once. GET_INFO_USER below may later overwrite the name and avatar with fresh
        // data.
        home_username.setText(FuncDatabases.GetLastUser().getUSERNAME());
        home_coins_follow.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        home_coins_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());

        // Any exception thrown while building the Picasso request is printed, and the avatar keeps
        // its layout image instead of crashing the screen.
        try {
            Picasso.get().load(FuncDatabases.GetLastUser().getPIC()).into(home_avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        home_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Profile screen gets the stored username and the marker "Me" so it opens as
                // the user's own profile.
                Intent intent = new Intent(MainActivity.activity, Profile.class);
                intent.putExtra("Username", FuncDatabases.GetLastUser().getUSERNAME());
                intent.putExtra("Who", "Me");
                startActivity(intent);
                MainActivity.activity.overridePendingTransition(R.anim.anim_right_to_center, R.anim.anim_center_to_left);
            }
        });

        // The refresh runs on its own thread with retries. On success it writes to the database
        // and to the static username and avatar views, which have been assigned just above.
        GET_INFO_USER(FuncDatabases.GetLastUser().getUSERNAME());
        home_trans_coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert_Trans_Coin();
            }
        });
        home_dl_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDlMedia();
            }
        });
        home_amar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.activity, Amar.class);
                startActivity(intent);
                MainActivity.activity.overridePendingTransition(R.anim.anim_right_to_center, R.anim.anim_center_to_left);
            }
        });
        home_gift_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert_Code_Gift();
            }
        });
        home_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the messages saves the current total as the seen count. commit writes
                // synchronously, so CheckCountMessage right after reads the new value and hides
                // the badge: for example, saving 7 when the total is 7 makes 7 > 7 false, so the
                // badge becomes GONE.
                SharedPreferences.Editor editor = Application.userPreferences.edit();
                editor.putString("Message_Count", String.valueOf(MainActivity.Message_Count));
                editor.commit();
                CheckCountMessage();
                Intent intent = new Intent(MainActivity.activity, My_Messages.class);
                startActivity(intent);
                MainActivity.activity.overridePendingTransition(R.anim.anim_right_to_center, R.anim.anim_center_to_left);
            }
        });
        // Sets the unread badge once when the view is created, using the total already held by
        // MainActivity.
        CheckCountMessage();
        home_sefareshat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.activity, Sefaresh.class);
                startActivity(intent);
                MainActivity.activity.overridePendingTransition(R.anim.anim_right_to_center, R.anim.anim_center_to_left);
            }
        });
        home_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.activity, About.class);
                startActivity(intent);
                MainActivity.activity.overridePendingTransition(R.anim.anim_right_to_center, R.anim.anim_center_to_left);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume re-reads the balances and username from the database. Changes made while this
        // screen was hidden, for example by another screen, then show when the user comes back.
        home_coins_follow.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        home_coins_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
        home_username.setText(FuncDatabases.GetLastUser().getUSERNAME());
    }

    /**
     * Shows the number of unseen messages as the server total minus the saved seen count. For
     * example, a total of 12 and a saved "9" displays "3". If nothing was saved, getString returns
     * null and parseInt throws; the catch prints the error and the badge is left unchanged. The
     * work is posted to the UI thread so callers on any thread can use it.
     */
    public static void CheckCountMessage() {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MainActivity.Message_Count > Integer.parseInt(Application.userPreferences.getString("Message_Count", null))) {
                        home_messages_count.setVisibility(View.VISIBLE);
                        home_messages_count.setText("" + (MainActivity.Message_Count - Integer.parseInt(Application.userPreferences.getString("Message_Count", null))));
                    } else {
                        home_messages_count.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the send-coin dialog. After show, its views are looked up and stored in fields that
     * the positive callback reads when it is pressed later.
     */
    private void Alert_Trans_Coin() {
        String title = "انتقال";
        if (Application.isEnglish()) {
            title = "Send";
        }
        alert_trans_coin = new Dialog.DialogBuilder(MainActivity.activity)
                .customView(R.layout.dialog_trans_coin, false)
                .positiveText(title).callback(new Dialog.DialogCallback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        // Checks run in order: empty receiver, empty amount, no coin kind chosen,
                        // and the receiver being the signed-in username. The first one that fails
                        // shows a toast and stops. Only when all pass is the request sent. The
                        // amount is not checked as a number here; the server answers min_coin when
                        // it is below its limit.
                        if (alert_trans_coin_username.getText().toString().equals("")) {
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Username");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "وارد کردن نام کاربری دریافت کننده الزامیست !");
                            }

                        } else if (alert_trans_coin_number.getText().toString().equals("")) {
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Number Coin");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "وارد کردن تعداد سکه الزامیست !");
                            }

                        } else if (Model_Trans.equals("")) {
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Model Coin");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "انتخاب مدل سکه الزامیست !");
                            }

                        } else if (alert_trans_coin_username.getText().toString().equals(FuncDatabases.GetLastUser().getUSERNAME())) {
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "It is not possible to transfer coins for yourself!");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "امکان انتقال سکه برای خود وجود ندارد !");
                            }

                        } else {
                            // The raw text of the receiver and amount fields is sent, along with
                            // Model_Trans as "0" or "1".
                            trans_coin(alert_trans_coin_username.getText().toString(), alert_trans_coin_number.getText().toString(), Model_Trans);
                        }
                    }
                }).show();

        alert_trans_coin_other = alert_trans_coin.findViewById(R.id.dialog_trans_coin_other);
        alert_trans_coin_follow = alert_trans_coin.findViewById(R.id.dialog_trans_coin_follow);
        alert_trans_coin_note = alert_trans_coin.findViewById(R.id.dialog_trans_coin_note);
        alert_trans_coin_username = alert_trans_coin.findViewById(R.id.dialog_trans_coin_username);
        alert_trans_coin_number = alert_trans_coin.findViewById(R.id.dialog_trans_coin_number);
        alert_trans_coin_model_group = alert_trans_coin.findViewById(R.id.dialog_trans_coin_group);
        alert_trans_coin_model_other = alert_trans_coin.findViewById(R.id.dialog_trans_coin_other_model);
        alert_trans_coin_model_follow = alert_trans_coin.findViewById(R.id.dialog_trans_coin_follow_model);

        // Only English overrides the note, radio labels and hints; otherwise the layout's own text
        // is kept.
        if (Application.isEnglish()) {
            alert_trans_coin_note.setText("Note: The cost of transferring coins is 10 relevant coins");
            alert_trans_coin_model_other.setText("Other Coin");
            alert_trans_coin_model_follow.setText("Follow Coin");
            alert_trans_coin_username.setHint("Username");
            alert_trans_coin_number.setHint("Number Coin");
        }
        // Model_Trans is a field and is not reset when the dialog is rebuilt. A kind picked in an
        // earlier dialog therefore still counts until another radio button is checked.
        alert_trans_coin_model_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.dialog_trans_coin_other_model:
                        Model_Trans = "1";
                        break;

                    case R.id.dialog_trans_coin_follow_model:
                        Model_Trans = "0";
                        break;
                }
            }
        });
        // In English the balance views show the bare numbers. The other branch adds a label in
        // front of each number.
        if (Application.isEnglish()) {
            alert_trans_coin_follow.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
            alert_trans_coin_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
        } else {
            alert_trans_coin_follow.setText("سکه فالو : " + FuncDatabases.GetLastUser().getCOIN_FOLLOW());
            alert_trans_coin_other.setText("سکه مشترک : " + FuncDatabases.GetLastUser().getCOIN_OTHER());
        }
    }

    /**
     * Shows a chooser with two buttons. Each button dismisses the chooser and then opens the input
     * dialog in post mode (0) or story mode (1).
     */
    private void AlertDlMedia() {
        alert_dl_media = new Dialog.DialogBuilder(MainActivity.activity)
                .customView(R.layout.dialog_download_media, false).show();
        alert_dl_media_post = alert_dl_media.findViewById(R.id.dialog_download_media_post);
        alert_dl_media_story = alert_dl_media.findViewById(R.id.dialog_download_media_story);

        if (Application.isEnglish()) {
            alert_dl_media_post.setText("Downloader Post");
            alert_dl_media_story.setText("Downloader Story");
        }

        alert_dl_media_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dl_media.dismiss();
                Alert_Dl(0);
            }
        });
        alert_dl_media_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dl_media.dismiss();
                Alert_Dl(1);
            }
        });
    }

    // position 0 = post link, 1 = story by username
    private void Alert_Dl(final int position) {
        // The positive button title depends on the language; the rest of the dialog is set after
        // show.
        String title = "جستجو";
        if (Application.isEnglish()) {
            title = "Search";
        }
        alert_input_text = new Dialog.DialogBuilder(MainActivity.activity)
                .customView(R.layout.dialog_input_text, false)
                .positiveText(title).callback(new Dialog.DialogCallback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        // With empty input, post mode shows a toast, while story mode writes the
                        // warning into the field's hint instead. With text, post mode turns the
                        // link into a name with PostViewer.getUrlName and opens PostViewer; story
                        // mode starts the username lookup.
                        if (alert_input_text_text.getText().toString().equals("")) {
                            if (position == 0) {
                                if (Application.isEnglish()) {
                                    MainActivity.Toast(MainActivity.activity, "Please Enter Text");
                                } else {
                                    MainActivity.Toast(MainActivity.activity, "وارد کردن لینک پست الزامیست !");
                                }
                            } else {
                                if (Application.isEnglish()) {
                                    alert_input_text_text.setHint("Please Enter Username");
                                } else {
                                    alert_input_text_text.setHint("وارد کردن نام کابری الزامیست !");
                                }
                            }
                        } else {
                            if (position == 0) {
                                new PostViewer(MainActivity.activity, PostViewer.getUrlName(alert_input_text_text.getText().toString()));
                            } else {
                                GET_INFO_USER_For_STORY(alert_input_text_text.getText().toString());
                            }
                        }
                    }
                }).show();
        // The field reference is taken after show, replacing the one from any earlier input
        // dialog. The callback above reads it when pressed.
        alert_input_text_text = alert_input_text.findViewById(R.id.dialog_input_text_text);

        // The hint matches the mode: a post link for 0, a username for 1.
        if (position == 0) {
            if (Application.isEnglish()) {
                alert_input_text_text.setHint("Paste The Post Link Here");
            } else {
                alert_input_text_text.setHint("لینک پست را وارد کنید");
            }
        } else {
            if (Application.isEnglish()) {
                alert_input_text_text.setHint("Please Enter Username");
            } else {
                alert_input_text_text.setHint("نام کابری را وارد کنید");
            }
        }
    }

    /**
     * Builds the gift code dialog. The positive title is "Check" in both languages, and only
     * English replaces the field's hint.
     */
    private void Alert_Code_Gift() {
        alert_input_text = new Dialog.DialogBuilder(MainActivity.activity)
                .customView(R.layout.dialog_input_text, false)
                .positiveText("Check").callback(new Dialog.DialogCallback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        // A non-empty code is sent as typed, without trimming. An empty one only
                        // shows a toast.
                        if (!alert_input_text_text.getText().toString().equals("")) {
                            CheckCodeGift(alert_input_text_text.getText().toString());
                        } else {
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Code");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "وارد کردن کد هدیه الزامیست !");
                            }
                        }
                    }
                }).show();
        alert_input_text_text = alert_input_text.findViewById(R.id.dialog_input_text_text);
        if (Application.isEnglish()) {
            alert_input_text_text.setHint("Paste Your Code Here");
        }
    }


    //NETWORK
    public void GET_INFO_USER_For_STORY(final String username) {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wait.show();
            }
        });
        // The network call runs off the UI thread. Each reply handler that touches views posts its
        // work back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstagramAPI.getInstagramAPi().usernameinfo(Application.appContext, username, new ResAPI() {
                    @Override
                    public void Error() {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wait.dismiss();
                                MainActivity.Toast(MainActivity.activity, "خطا در دریافت استوری !");
                            }
                        });
                    }

                    @Override
                    public void Exception() {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wait.dismiss();
                                MainActivity.Toast(MainActivity.activity, "خطا در دریافت استوری !");
                            }
                        });
                    }

                    @Override
                    public void Fail(String result) {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wait.dismiss();
                                MainActivity.Toast(MainActivity.activity, "چنین کاربری وجود ندارد !");
                            }
                        });
                    }

                    @Override
                    public void Successful(String result) {
                        try {
                            // The stories call needs the numeric pk from the "user" object, not
                            // the username.
                            JSONObject json_user = new JSONObject(result).getJSONObject("user");
                            GetStory(json_user.getString("pk"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A new empty list replaces the static hash_story before the request, so stories from an
     * earlier lookup are not mixed with this one. items_story is sized from that empty list.
     */
    private void GetStory(final String userPk) {
        hash_story = new ArrayList<HashMap<String, Object>>();
        items_story = new String[hash_story.size()];
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstagramAPI.getInstagramAPi().stories(Application.appContext, userPk, new ResAPI() {
                    @Override
                    public void Error() {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wait.dismiss();
                                MainActivity.Toast(MainActivity.activity, "خطا در دریافت استوری !");
                            }
                        });
                    }

                    @Override
                    public void Exception() {
                        // A thrown exception is treated like an error: the same toast and
                        // dismissal.
                        Error();
                    }

                    @Override
                    public void Fail(String result) {
                        // A Fail reply containing the text "Not authorized to view user" is
                        // reported as a private page. Any other Fail reply falls back to the
                        // generic error.
                        if (result.contains("Not authorized to view user")) {
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "Page Is Private !");
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, "پیج مورد نظر قفل میباشد جهت نمایش پست های این کاربر ، آن را فالو کنید");
                                    }
                                }
                            });
                        } else {
                            Error();
                        }
                    }

                    @Override
                    public void Successful(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONArray items = json.getJSONArray("items");
                            // Each item becomes a map keyed by its index. Both URL keys take the
                            // first image candidate, Model holds media_type, and Video is filled
                            // by type. For example, an image followed by a video gives ID "0" with
                            // Video "" and ID "1" with the first video_versions URL.
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject json_item = items.getJSONObject(i);
                                HashMap<String, Object> hash = new HashMap<String, Object>();
                                hash.put("ID", String.valueOf(i));
                                // image_versions2 is read as a string and parsed again. org.json's
                                // getString on an object value returns its JSON text, so this
                                // yields the same object.
                                hash.put("UrlFullHD", new JSONObject(json_item.getString("image_versions2")).getJSONArray("candidates").getJSONObject(0).getString("url"));
                                hash.put("UrlHD", new JSONObject(json_item.getString("image_versions2")).getJSONArray("candidates").getJSONObject(0).getString("url"));
                                hash.put("Model", json_item.getInt("media_type"));
                                // media_type 1 = image, 2 = video
                                if (json_item.getInt("media_type") == 1) {
                                    hash.put("Video", "");
                                } else if (json_item.getInt("media_type") == 2) {
                                    hash.put("Video", json_item.getJSONArray("video_versions").getJSONObject(0).getString("url"));
                                }
                                // The map is added only after all its keys are set. A missing key
                                // throws JSONException, which stops the loop and skips starting
                                // Story.
                                hash_story.add(hash);
                            }
                            // Story is started only after every item is in hash_story, and the
                            // wait dialog is dismissed first, on the UI thread.
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wait.dismiss();
                                    Intent intent = new Intent(MainActivity.activity, Story.class);
                                    startActivity(intent);
                                    MainActivity.activity.overridePendingTransition(R.anim.anim_right_to_center, R.anim.anim_center_to_left);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Stores a usernameinfo answer's user (names, picture and counts) in the signed-in account.
     */
    public static void SaveUserInfo(String result) throws JSONException {
        // org.json's getString turns numeric counts into text, which is the form
        // FuncDatabases.Update takes here. USERNAME is also overwritten, so the stored name
        // follows any change made on the service.
        JSONObject json_user = new JSONObject(result).getJSONObject("user");
        FuncDatabases.Update("FULL_NAME", json_user.getString("full_name"));
        FuncDatabases.Update("USERNAME", json_user.getString("username"));
        FuncDatabases.Update("PIC", json_user.getString("profile_pic_url"));
        FuncDatabases.Update("FOLLOWERS", json_user.getString("follower_count"));
        FuncDatabases.Update("FOLLOWINGS", json_user.getString("following_count"));
        FuncDatabases.Update("POSTS", json_user.getString("media_count"));
    }

    /**
     * Fetches the profile of the given username on a new thread. Error, Exception and Fail all
     * share one retry rule, and each retry starts a fresh thread by calling this method again.
     * Success writes the data to the database and refreshes the static views.
     */
    public static void GET_INFO_USER(final String username) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstagramAPI.getInstagramAPi().usernameinfo(Application.appContext, username, new ResAPI() {
                    @Override
                    public void Error() {
                        // The counter is static and shared by every call and username. From 0, the
                        // first two failures raise it to 1 and 2 and retry. The third failure
                        // raises it to 3 and stops, so a run starting at 0 makes at most three
                        // attempts. Stopping or a success sets it back to 0 for the next run.
                        Try_GET_INFO_USER++;
                        if (Try_GET_INFO_USER <= 2) {
                            GET_INFO_USER(username);
                        } else {
                            Try_GET_INFO_USER = 0;
                        }
                    }

                    @Override
                    public void Exception() {
                        // Exceptions count toward the same shared limit as errors.
                        Try_GET_INFO_USER++;
                        if (Try_GET_INFO_USER <= 2) {
                            GET_INFO_USER(username);
                        } else {
                            Try_GET_INFO_USER = 0;
                        }
                    }

                    @Override
                    public void Fail(String result) {
                        // A Fail reply also retries, unlike the story lookup, which reports Fail
                        // to the user at once.
                        Try_GET_INFO_USER++;
                        if (Try_GET_INFO_USER <= 2) {
                            GET_INFO_USER(username);
                        } else {
                            Try_GET_INFO_USER = 0;
                        }
                    }

                    @Override
                    public void Successful(final String result) {
                        // The counter is reset before the UI work so the next refresh starts again
                        // from three attempts.
                        Try_GET_INFO_USER = 0;
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // SaveUserInfo runs on the UI thread, and the views are then
                                    // read back from the database. A parse failure prints and
                                    // leaves the database and views as they were.
                                    SaveUserInfo(result);
                                    home_username.setText(FuncDatabases.GetLastUser().getUSERNAME());
                                    Picasso.get().load(FuncDatabases.GetLastUser().getPIC()).into(home_avatar);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the account id and the typed key to gift_get.php with a 20 second timeout. The reply
     * callback does not run on the UI thread, so every branch posts its view work back with
     * runOnUiThread.
     */
    public void CheckCodeGift(final String key) {
        wait.show();
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "gift_get.php");
        request.setTimeout(20000);
        FormParams params = new FormParams();
        params.put("id", FuncDatabases.GetLastUser().getUSERID());
        params.put("key", key);
        request.setBody(params);

        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, final String result) {
                // On a transport error, the wait dialog is dismissed, a toast is shown, and the
                // method returns before result is read.
                if (e != null) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Error Set Inviter !");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "خطا در ثبت معرف !");
                            }
                        }
                    });
                    e.printStackTrace();
                    return;
                }
                // server replies may start with a byte order mark
                if (result.contains("\ufeffnull") || result.contains("null")) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Wrong Code !");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "کد هدیه مورد نظر اشتباه است");
                            }
                        }
                    });
                } else if (result.contains("\ufeffmasraf") || result.contains("masraf")) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "The code is consumed");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "کد هدیه مورد نظر از پیش استفاده شده است");
                            }
                        }
                    });
                } else {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.Toast(MainActivity.activity, result);
                            // The balance is not changed locally here. MainActivity.get_profile is
                            // asked to reload it for the stored user id.
                            MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
                            wait.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the sender id, the stored user hash, the receiver, the amount and the kind ("0"
     * follow, "1" other) to trans_coin.php with a 20 second timeout. Each reply code has its own
     * toast, and only "ok" changes the local balance.
     */
    public void trans_coin(final String who, final String trans_coin, final String model) {
        wait.show();
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "trans_coin.php");
        request.setTimeout(20000);
        FormParams params = new FormParams();
        params.put("me", FuncDatabases.GetLastUser().getUSERID());
        params.put("Hash", Application.userHash);
        params.put("he", who);
        params.put("coin", trans_coin);
        params.put("model", model);
        request.setBody(params);

        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, final String result) {
                // A transport error shows the send error toast and returns before result is read.
                if (e != null) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Error Send Coin !");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "خطا در انتقال سکه !");
                            }
                        }
                    });
                    e.printStackTrace();
                    return;
                }
                // Unlike the gift code check, reply codes here must match exactly, with or without
                // a leading byte order mark.
                if (result.equals("\ufeffok") || result.equals("ok")) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Coin Send");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "سکه با موفقیت به کاربر مورد نظر منتقل گردید");
                            }
                            // the transfer costs 10 extra coins of the chosen kind
                            if (model.equals("0")) {
                                // The local balance is updated without asking the server. For
                                // example, a follow balance of 500 and a transfer of 100 stores
                                // 500 − (100 + 10) = 390. parseInt succeeds here because the
                                // server accepted the amount.
                                FuncDatabases.Update("COIN_FOLLOW", String.valueOf(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_FOLLOW()) - (Integer.parseInt(trans_coin) + 10)));
                            } else if (model.equals("1")) {
                                FuncDatabases.Update("COIN_OTHER", String.valueOf(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_OTHER()) - (Integer.parseInt(trans_coin) + 10)));
                            }
                            // Both balance labels are refreshed from the database, whichever kind
                            // changed.
                            home_coins_follow.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
                            home_coins_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
                        }
                    });
                } else if (result.equals("\ufeffno") || result.equals("no")) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Error Send Coin !");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "خطا در انتقال سکه !");
                            }
                        }
                    });
                } else if (result.equals("\ufeffno_seke") || result.equals("no_seke")) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "You Have Not Coin !");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "سکه کافی ندارید !");
                            }
                        }
                    });
                } else if (result.equals("\ufeffblock") || result.equals("block")) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "You Are Block !");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "حساب شما مسدود میباشد و اجازه هیچگونه فعالیتی را ندارید !");
                            }
                        }
                    });
                } else if (result.equals("\ufeffno_user") || result.equals("no_user")) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Wrong Username !");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "چنین کاربری جهت انتقال سکه در برنامه وجود ندارد !");
                            }
                        }
                    });
                } else if (result.equals("\ufeffmin_coin") || result.equals("min_coin")) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Min Trans Coin is 100 !");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "حداقل تعداد سکه انتقالی 100 سکه میباشد");
                            }
                        }
                    });
                } else {
                    // Any other reply, such as an error page, is a failed transfer.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Error Send Coin !");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "خطا در انتقال سکه !");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Retry counter for GET_INFO_USER. It is static, so every call shares it regardless of
     * username.
     */
    public static int Try_GET_INFO_USER = 0;
    /**
     * Created by GetStory from the list size at the start of each story lookup.
     */
    public static String[] items_story;
    /**
     * Story items filled by GetStory on a worker thread before Story is started. Each entry has
     * ID, UrlFullHD, UrlHD, Model and, for image or video items, Video.
     */
    public static List<HashMap<String, Object>> hash_story;
}
