/*
 * Builds the like-order page: a slider from 50 to 10000 likes, the cost (two other-coins per
 * like), and the post to order for. The post is picked in Profile, which writes the static
 * selection fields; ReloadPic reads them when the view is built and on every resume, and shows the
 * picture or resets the page. The order button first checks the stored other-coin balance against
 * the cost, then checks that a post is chosen, and only then calls Frag_Main_Sefaresh.add_sefaresh
 * with part "1". The balance label and the slider are static so that MainActivity.get_profile can
 * refresh them through UpdateCoin.
 */
package ir.ixnotix.followerstation.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dialogs.Dialog;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.R;
import ir.ixnotix.followerstation.Profile.Profile;
import ir.ixnotix.followerstation.signseekbar.SignSeekBar;

/**
 * Like-order page, the twin of Frag_Main_Sefaresh_Frag3 without custom comments: a post picked in
 * Profile (kept in the static fields), a like count, two other-coins per like, part "1".
 */
public class Frag_Main_Sefaresh_Frag2 extends Fragment {
    /**
     * Chooser between your own account and another account; it is rebuilt on each tap of
     * select_pic.
     */
    Dialog alert_select_who;
    TextView alert_select_who_1 ; TextView alert_select_who_2;

    /**
     * Username field of the search dialog; it is looked up only after that dialog is shown and is
     * read later by its positive callback.
     */
    EditText alert_input_text_text;
    Dialog alert_input_text;

    ImageView plus;ImageView manfi;
    TextView select_pic;
    RoundedImageView pic;
    ImageView remove_pic;
    LinearLayout alert_set_sefaresh_number_add;
    TextView alert_set_sefaresh_number_add_txt;
    /**
     * Static so that UpdateCoin and other classes can reach the view; it points to the view of the
     * most recent onCreateView.
     */
    public static SignSeekBar alert_set_sefaresh_number_set;
    public static TextView alert_set_sefaresh_number_your_other;
    public static TextView txt_min;
    public static TextView txt_max;
    TextView alert_set_sefaresh_number_coin;
    TextView alert_set_sefaresh_number_show;
    /**
     * The current post selection, written by Profile.Select; an empty string means "none", and the
     * fields are always cleared together.
     */
    public static String text_post = "";
    public static String link_post = "";
    public static String id_post = "";
    public static String get_name = "";
    public static String get_pic = "";
    public static String get_username = "";
    public static String get_id = "";
    View rootView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_main_sefaresh_frag2_content, container, false);
        alert_set_sefaresh_number_set = rootView.findViewById(R.id.alert_set_sefaresh_number_set);
        alert_set_sefaresh_number_add = rootView.findViewById(R.id.alert_set_sefaresh_number_add);
        alert_set_sefaresh_number_show = rootView.findViewById(R.id.alert_set_sefaresh_number_show);
        alert_set_sefaresh_number_coin = rootView.findViewById(R.id.alert_set_sefaresh_number_coin);
        alert_set_sefaresh_number_your_other = rootView.findViewById(R.id.alert_set_sefaresh_number_your_other);
        alert_set_sefaresh_number_add_txt = rootView.findViewById(R.id.alert_set_sefaresh_number_add_txt);
        txt_min = rootView.findViewById(R.id.txt_min);
        txt_max = rootView.findViewById(R.id.txt_max);
        select_pic = rootView.findViewById(R.id.select_pic);
        remove_pic = rootView.findViewById(R.id.remove_pic);
        pic = rootView.findViewById(R.id.pic);
        TextView txt_coin_1 = rootView.findViewById(R.id.txt_coin_1);
        TextView txt_coin_2 = rootView.findViewById(R.id.txt_coin_2);
        TextView txt_coin_3 = rootView.findViewById(R.id.txt_coin_3);
        // Labels are set in code, in English or Persian, from Application.isEnglish.
        if (Application.isEnglish()) {
            txt_coin_1.setText(" Likes");
            txt_coin_2.setText(" Coins");
            txt_coin_3.setText("Your other coin: ");
            alert_set_sefaresh_number_add_txt.setText("Set Order");
            select_pic.setText("Select post");
        }else {
            txt_coin_1.setText("لایک ");
            txt_coin_2.setText("سکه ");
            txt_coin_3.setText(" سکه مشترک دارید");
            alert_set_sefaresh_number_add_txt.setText("ثبت سفارش");
            select_pic.setText("انتخاب پست");
        }

        plus = rootView.findViewById(R.id.plus);
        manfi = rootView.findViewById(R.id.manfi);

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 10 but clamps to the slider's maximum, e.g. 9995 becomes 10000 instead of
                // 10005.
                if (alert_set_sefaresh_number_set.getProgress() <= 9990){
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress()+10);
                }else {
                    alert_set_sefaresh_number_set.setProgress(10000);
                }
            }
        });
        manfi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracts 10 but never goes below the minimum of 50, e.g. 55 becomes 50.
                if (alert_set_sefaresh_number_set.getProgress() >= 60){
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress()-10);
                }else {
                    alert_set_sefaresh_number_set.setProgress(50);
                }
            }
        });

        remove_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the whole selection, so the order button and ReloadPic both treat the
                // page as having no post.
                get_id = "";
                get_username = "";
                get_name = "";
                get_pic = "";
                id_post = "";
                link_post = "";
                text_post = "";
                select_pic.setVisibility(View.VISIBLE);
                remove_pic.setVisibility(View.GONE);
                try {
                    // Picasso errors are caught and only logged, so a failed placeholder load
                    // never breaks the tap.
                    Picasso.get()
                            .load(R.drawable.no_image_5)
                            .into(pic);
                }catch (Exception ex){ex.printStackTrace();}
            }
        });

        select_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertSelectWho();
            }
        });

        alert_set_sefaresh_number_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cost is two other-coins per like: 300 likes need 600 coins. The stored balance
                // is a string and must parse as an int.
                if (Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_OTHER()) < (alert_set_sefaresh_number_set.getProgress() * 2)){
                    if (Application.isEnglish()){
                        MainActivity.Toast(MainActivity.activity , "Unfortunately, you do not have enough coins to register this order!");
                    }else {
                        MainActivity.Toast(MainActivity.activity , "متأسفانه ، شما برای ثبت این سفارش سکه کافی ندارید!");
                    }
                }else if (!id_post.equals("") && !link_post.equals("") && !get_id.equals("") && !get_username.equals("")){
                    // The like count is sent as a string, and "1" is the order part for likes.
                    Frag_Main_Sefaresh.add_sefaresh(FuncDatabases.GetLastUser().getUSERID(),
                            get_id,
                            get_username,
                            get_name,
                            get_pic,
                            id_post,
                            link_post,
                            text_post,
                            String.valueOf(alert_set_sefaresh_number_set.getProgress()),
                            "1");
                }else {
                    if (Application.isEnglish()){
                        MainActivity.Toast(MainActivity.activity , "Please select the post you want");
                    }else {
                        MainActivity.Toast(MainActivity.activity , "لطفاً پست مورد نظر خود را انتخاب کنید");
                    }
                }
            }
        });

        // The labels must match the min and max given to the slider below.
        txt_min.setText("50");
        txt_max.setText("10K");
        // Range 50 to 10000, starting at 50, with 8 sections shown on the track.
        alert_set_sefaresh_number_set.getConfigBuilder()
                .min(50)
                .max(10000)
                .progress(50)
                .secondTrackColor(ContextCompat.getColor(MainActivity.activity , R.color.c_primary_red))
                .trackColor(ContextCompat.getColor(MainActivity.activity , R.color.c_primary_light_red_1))
                .sectionCount(8)
                .build();
        // Initial labels match progress 50 and its cost 2 × 50 = 100, because the listener has not
        // fired yet.
        alert_set_sefaresh_number_show.setText("50");
        alert_set_sefaresh_number_coin.setText("100");
        alert_set_sefaresh_number_set.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Keeps the count and the cost in step with the slider, at two coins per like.
                alert_set_sefaresh_number_show.setText(progress+"");
                alert_set_sefaresh_number_coin.setText((progress * 2) + "");
            }

            @Override
            public void onActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void onFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        // Shows the stored balance and any post already picked before this view existed.
        UpdateCoin();
        ReloadPic();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ReloadPic();
    }

    /**
     * Offers two sources for the post: your own account opens Profile with "Who" = "Me"; another
     * account goes to the username search first.
     */
    private void AlertSelectWho() {
        alert_select_who = new Dialog.DialogBuilder(MainActivity.activity).customView(R.layout.alert_select_in_who , false).show();

        alert_select_who_1 = alert_select_who.findViewById(R.id.alert_select_who_1);
        alert_select_who_2 = alert_select_who.findViewById(R.id.alert_select_who_2);

        alert_select_who_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.activity , Profile.class);
                intent.putExtra("Username" , FuncDatabases.GetLastUser().getUSERNAME());
                intent.putExtra("Who" , "Me");
                startActivity(intent);
                MainActivity.activity.overridePendingTransition(R.anim.animate_for_come_in, R.anim.animate_for_go_out);
                alert_select_who.dismiss();
            }
        });

        alert_select_who_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_select_who.dismiss();
                Alert_Search_User();
            }
        });

        // The layout's own texts are kept for Persian; only English overrides them.
        if (Application.isEnglish()) {
            alert_select_who_1.setText("From your account");
            alert_select_who_2.setText("From other accounts");
        }
    }

    /**
     * Asks for a username and opens that user's Profile with "Who" = "He". The dialog is dismissed
     * only when the field is not empty; otherwise a toast asks for the name and the dialog stays
     * open.
     */
    private void Alert_Search_User() {
        String title = "جستجو";
        if (Application.isEnglish()){
            title = "Search";
        }
        alert_input_text = new Dialog.DialogBuilder(MainActivity.activity).customView(R.layout.alert_input_text , false).title(title).callback(new Dialog.DialogCallback() {
            @Override
            public void onPositive(Dialog dialog) {
                if (!alert_input_text_text.getText().toString().equals("")){
                    Intent intent = new Intent(MainActivity.activity , Profile.class);
                    intent.putExtra("Username" , alert_input_text_text.getText().toString());
                    intent.putExtra("Who" , "He");
                    startActivity(intent);
                    MainActivity.activity.overridePendingTransition(R.anim.animate_for_come_in, R.anim.animate_for_go_out);
                    alert_input_text.dismiss();
                }else {
                    if (Application.isEnglish()){
                        MainActivity.Toast(MainActivity.activity , "Please Enter Username");
                    }else {
                        MainActivity.Toast(MainActivity.activity , "وارد کردن نام کاربری کاربر الزامیست !");
                    }
                }
            }
        }).show();
        // The view can only be found once the custom layout is shown.
        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        if (Application.isEnglish()){
            alert_input_text_text.setHint("Input Username");
        }else {
            alert_input_text_text.setHint("نام کاربری را وارد کنید");
        }
    }

    /**
     * Static, so get_profile can call it; it needs onCreateView to have run, because it writes to
     * the static balance label.
     */
    public static void UpdateCoin(){
        alert_set_sefaresh_number_your_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
    }

    /**
     * Syncs the picture and buttons with the static selection. An empty link_post counts as no
     * selection, so every other field is cleared as well and the placeholder is shown; otherwise
     * the post image is loaded from link_post.
     */
    private void ReloadPic(){
        try {
            if (link_post.equals("")){
                get_id = "";
                get_username = "";
                get_name = "";
                get_pic = "";
                id_post = "";
                link_post = "";
                text_post = "";
                select_pic.setVisibility(View.VISIBLE);
                remove_pic.setVisibility(View.GONE);
                try {
                    Picasso.get()
                            .load(R.drawable.no_image_5)
                            .into(pic);
                }catch (Exception ex){ex.printStackTrace();}
            }else {
                select_pic.setVisibility(View.GONE);
                remove_pic.setVisibility(View.VISIBLE);
                try {
                    Picasso.get()
                            .load(link_post)
                            .into(pic);
                }catch (Exception ex){ex.printStackTrace();}
            }
        }catch (Exception ex){ex.printStackTrace();}
    }
}
