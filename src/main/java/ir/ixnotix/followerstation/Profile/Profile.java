/*
 * Shows an account's profile and a three-column grid of its posts, so a post can be picked for an
 * order. onCreate reads the "Username" and "Who" extras, shows a wait dialog, and starts Get on a
 * new thread. Get loads the user with usernameinfo and then loads the posts with userFeed, using
 * the user's pk. A tap on a post calls Select, which copies the same seven values into the static
 * selection of both Frag_Main_Sefaresh_Frag2 and Frag_Main_Sefaresh_Frag3, then finishes. The
 * order page's onResume then shows the chosen post.
 */
package ir.ixnotix.followerstation.Profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialogs.Dialog;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag2;
import ir.ixnotix.followerstation.Main.Frag_Main_Sefaresh_Frag3;
import ir.ixnotix.followerstation.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's page (extras "Username", "Who" = "Me" or "He"): picture, name, counts and posts.
 * Tapping a post makes it the selection of the like and comment order pages and closes the page.
 */
public class Profile extends AppCompatActivity {
    RoundedImageView profile_pic;
    TextView profile_name, profile_username, profile_followers, profile_following, profile_posts, profile_private;
    RecyclerView profile_list;
    Dialog wait;
    /**
     * Set from the API callback and later read by ShowUser, GetPosts and Select.
     */
    JSONObject user;
    /**
     * Starts empty, so the grid shows nothing until the feed arrives.
     */
    JSONArray items = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        profile_pic = findViewById(R.id.profile_pic);
        profile_name = findViewById(R.id.profile_name);
        profile_username = findViewById(R.id.profile_username);
        profile_followers = findViewById(R.id.profile_followers);
        profile_following = findViewById(R.id.profile_following);
        profile_posts = findViewById(R.id.profile_posts);
        profile_private = findViewById(R.id.profile_private);
        profile_list = findViewById(R.id.profile_list);
        profile_list.setLayoutManager(new GridLayoutManager(this, 3));
        profile_list.setAdapter(new Adapter());

        // Only the account's own page opens its followers list.
        if (getIntent().getStringExtra("Who").equals("Me")) {
            profile_followers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Profile.this, Followers.class));
                }
            });
        }

        // Shown at once, and dismissed by Close, by either outcome of GetPosts, or by Failed.
        wait = new Dialog.DialogBuilder(this)
                .content(Application.isEnglish() ? "Please Wait ..." : "لطفا صبر کنید ...")
                .progress(true, 0)
                .cancelable(false)
                .show();
        // The "Who" extra must be present, because equals is called on it above.
        Get(getIntent().getStringExtra("Username"));
    }

    /** User info, then the user's posts; both on a worker thread. */
    private void Get(final String username) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ResAPI callbacks report success with the body, an API failure with the body,
                // an error, or an exception.
                InstagramAPI.getInstagramAPi().usernameinfo(Application.appContext, username, new ResAPI() {
                    @Override
                    public void Successful(final String body) {
                        try {
                            // A reply without a "user" object counts as no such user.
                            user = new JSONObject(body).getJSONObject("user");
                        } catch (JSONException e) {
                            Close();
                            return;
                        }
                        // The user is shown on the UI thread while GetPosts starts straight away
                        // on the callback's thread, without waiting for ShowUser.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowUser();
                            }
                        });
                        GetPosts();
                    }

                    @Override
                    public void Fail(String body) {
                        // The page is closed only when handleLoginRequired returns true for this
                        // body.
                        if (Application.handleLoginRequired(Profile.this, body)) {
                            Close();
                        }
                    }

                    @Override
                    public void Error() {
                        Close();
                    }

                    @Override
                    public void Exception() {
                        Close();
                    }
                });
            }
        }).start();
    }

    /** The user could not be loaded: says so and closes. */
    private void Close() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wait.dismiss();
                if (Application.isEnglish()) {
                    MainActivity.Toast(Profile.this, "There is no such username!");
                } else {
                    MainActivity.Toast(Profile.this, "چنین نام کاربری وجود ندارد!");
                }
                finish();
            }
        });
    }

    private void ShowUser() {
        // optString gives an empty string for a missing key, so a missing field shows blank
        // instead of throwing.
        profile_name.setText(user.optString("full_name"));
        profile_username.setText("@" + user.optString("username"));
        if (Application.isEnglish()) {
            profile_followers.setText(user.optString("follower_count") + "\nFollowers");
            profile_following.setText(user.optString("following_count") + "\nFollowing");
            profile_posts.setText(user.optString("media_count") + "\nPosts");
        } else {
            profile_followers.setText(user.optString("follower_count") + "\nفالوئر");
            profile_following.setText(user.optString("following_count") + "\nفالوئینگ");
            profile_posts.setText(user.optString("media_count") + "\nپست");
        }
        try {
            Picasso.get().load(user.optString("profile_pic_url")).into(profile_pic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetPosts() {
        // Uses the numeric user id "pk" taken from the user object, so it needs the user loaded
        // first.
        InstagramAPI.getInstagramAPi().userFeed(Application.appContext, user.optString("pk"), new ResAPI() {
            @Override
            public void Successful(final String body) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wait.dismiss();
                        try {
                            // If the body cannot be parsed, items keeps its earlier value and the
                            // grid is refreshed anyway.
                            items = new JSONObject(body).getJSONArray("items");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        profile_list.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void Fail(String body) {
                // The feed fails for a private account the signed-in user does not follow (or for
                // a lost session, which handleLoginRequired takes over).
                if (Application.handleLoginRequired(Profile.this, body)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            profile_private.setVisibility(View.VISIBLE);
                            if (Application.isEnglish()) {
                                profile_private.setText("This account is private");
                            } else {
                                profile_private.setText("این حساب خصوصی است");
                            }
                        }
                    });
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
        });
    }

    private void Failed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wait.dismiss();
                if (Application.isEnglish()) {
                    MainActivity.Toast(Profile.this, "Error To Connect");
                } else {
                    MainActivity.Toast(Profile.this, "خطا در ارتباط با سرور !");
                }
            }
        });
    }

    /** Makes the post the selection of both the like and the comment order page. */
    private void Select(JSONObject item) throws JSONException {
        // The first image candidate's URL becomes the post link. A null caption gives empty text,
        // and any missing key throws before any field is written.
        String link = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
        String text = item.isNull("caption") ? "" : item.getJSONObject("caption").getString("text");
        // Both order pages get the same selection, so the chosen post serves either the like or
        // the comment order.
        Frag_Main_Sefaresh_Frag2.get_id = user.getString("pk");
        Frag_Main_Sefaresh_Frag2.get_username = user.getString("username");
        Frag_Main_Sefaresh_Frag2.get_name = user.getString("full_name");
        Frag_Main_Sefaresh_Frag2.get_pic = user.getString("profile_pic_url");
        Frag_Main_Sefaresh_Frag2.id_post = item.getString("id");
        Frag_Main_Sefaresh_Frag2.link_post = link;
        Frag_Main_Sefaresh_Frag2.text_post = text;
        Frag_Main_Sefaresh_Frag3.get_id = user.getString("pk");
        Frag_Main_Sefaresh_Frag3.get_username = user.getString("username");
        Frag_Main_Sefaresh_Frag3.get_name = user.getString("full_name");
        Frag_Main_Sefaresh_Frag3.get_pic = user.getString("profile_pic_url");
        Frag_Main_Sefaresh_Frag3.id_post = item.getString("id");
        Frag_Main_Sefaresh_Frag3.link_post = link;
        Frag_Main_Sefaresh_Frag3.text_post = text;
    }

    class Adapter extends RecyclerView.Adapter<Adapter.content> {

        @NonNull
        @Override
        public content onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new content(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_profile_post, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull content holder, int position) {
            // optJSONObject returns null for a position with no object; the catch below covers the
            // image load.
            final JSONObject item = items.optJSONObject(position);
            try {
                Picasso.get().load(item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url"))
                        .into(holder.row_profile_post_pic);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page closes only when Select succeeds; on a JSON error it stays open and no
            // selection is changed.
            holder.row_profile_post_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Select(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the current items array, which is replaced when the feed arrives.
            return items.length();
        }

        class content extends RecyclerView.ViewHolder {
            ImageView row_profile_post_pic;

            content(@NonNull View itemView) {
                super(itemView);
                row_profile_post_pic = itemView.findViewById(R.id.row_profile_post_pic);
            }
        }
    }
}
