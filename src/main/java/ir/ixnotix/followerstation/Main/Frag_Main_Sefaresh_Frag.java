/*
 * Builds a screen for ordering followers for either the stored last user or another account found
 * by username, at a price of two follow-coins per follower. onCreateView wires the views, sets the
 * seek bar to a range of 50 to 10000, and then fills in the coin balance and the account header.
 * The search dialog passes the typed username to GET_INFO_USER. That method calls InstagramAPI on
 * a background thread and, on success, stores the target account in static strings and refreshes
 * the header on the UI thread. An empty get_id means no other account was chosen, so the order
 * button targets the stored user.
 */
package ir.ixnotix.followerstation.Main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dialogs.Dialog;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.R;
import ir.ixnotix.followerstation.signseekbar.SignSeekBar;

import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Main_Sefaresh_Frag extends Fragment {

    /**
     * These are static so the static UpdateCoin can reach them without an instance. They always
     * point at the views from the most recent onCreateView.
     */
    public static SignSeekBar alert_set_sefaresh_number_set;
    public static TextView alert_set_sefaresh_number_your_other,txt_min,txt_max;
    /**
     * Holds the chosen target account, which GET_INFO_USER fills on success. ReloadPic clears
     * these fields while get_id is empty. The values outlive any single fragment view.
     */
    public static String get_id="",get_username="",get_followers="",get_name="",get_pic="",id_post="",link_post="",text_post="";
    TextView username,followers,select_user,alert_set_sefaresh_number_add_txt,alert_set_sefaresh_number_show,alert_set_sefaresh_number_coin;
    LinearLayout alert_set_sefaresh_number_add;
    Context context;
    RoundedImageView pic;
    EditText alert_input_text_text;
    Dialog alert_input_text;
    ImageView plus,manfi;
    View rootView;

    /**
     * Shows a dialog asking for a username and starts a lookup when the positive button is
     * pressed. The edit text is looked up after show(). The callback reads it through the field at
     * click time, so it is assigned before any click is handled.
     */
    private void Alert_Search_User() {
        final String title=Application.isEnglish()?"Search":"جستجو";
        alert_input_text=new Dialog.DialogBuilder(MainActivity.activity)
                .customView(R.layout.alert_dialog_input_text
                        ,false)
                .title(title)
                .callback(new Dialog.DialogCallback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        // Only an exactly empty string is rejected. Input made only of spaces is
                        // not empty and is still sent to the lookup.
                        if(!alert_input_text_text.getText().toString().equals("")){
                            GET_INFO_USER(alert_input_text_text.getText().toString());
                        }else{
                            if(Application.isEnglish()){
                                MainActivity.Toast(MainActivity.activity,"Please Enter Username");
                            }else {
                                MainActivity.Toast(MainActivity.activity, "وارد کردن نام کاربری کاربر الزامیست !");
                            }
                        }
                    }
                }).show();
        alert_input_text_text= alert_input_text.findViewById(R.id.alert_dialog_input_text_text);
        if(Application.isEnglish()){
            alert_input_text_text.setHint("Input Username");
        }else{
            alert_input_text_text.setHint("نام کاربری را وارد کنید");
        }
    }
    /**
     * Fills the header (username, follower count, picture) from the chosen target, or from the
     * stored last user when no target is chosen. Any exception while filling the header is printed
     * and swallowed. Views already set keep their new values.
     */
    private void ReloadPic() {
        try{
            // With no target, all the target fields are reset so the order button falls back to
            // the stored user.
            if(get_id.equals("")){
                get_id="";
                get_username="";
                get_followers="";
                get_name="";
                get_pic="";
                id_post="";
                link_post="";
                text_post="";
                username.setText("@"+FuncDatabases.GetLastUser().getUSERNAME());
                if(Application.isEnglish()){
                    followers.setText("Followers: "+FuncDatabases.GetLastUser().getFOLLOWERS());
                }else{
                    followers.setText("فالوئر: "+FuncDatabases.GetLastUser().getFOLLOWERS());
                }
                // The inner try prints an image-loading exception on its own, so the already-set
                // text stays and the outer handler is not reached.
                try{
                    Picasso.get().load(FuncDatabases.GetLastUser().getPIC())
                            .into(pic);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                username.setText("@" + get_username);
                if(Application.isEnglish()){
                    followers.setText("Followers: " +get_followers);
                }else{
                    followers.setText("فالوئر: " +get_followers);
                }
                try{
                    Picasso.get().load(get_pic)
                            .into(pic);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Looks up an account by username on a new thread. Every view update from the callbacks is
     * posted with runOnUiThread. Each of the four failure routes shows the same "no such username"
     * toast. Fail and Successful act only when handleLoginRequired returns true. Error and
     * Exception always show the toast.
     */
    public void GET_INFO_USER(final String username) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstagramAPI.getInstagramAPi().usernameinfo(Application.appContext, username, new ResAPI() {
                    @Override
                    public void Fail(String message) {
                        if(Application.handleLoginRequired(MainActivity.activity,message)){
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(Application.isEnglish()){
                                        MainActivity.Toast(MainActivity.activity,"There is no such username!");
                                    }else{
                                        MainActivity.Toast(MainActivity.activity,"چنین نام کاربری وجود ندارد!");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void Successful(final String data) {
                        // The raw response also passes through handleLoginRequired. It is parsed
                        // only when that call returns true.
                        if(Application.handleLoginRequired(MainActivity.activity,data)){
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Expects a "user" object with pk, username, full_name,
                                        // profile_pic_url and follower_count. A missing key throws
                                        // JSONException partway through. For example, if full_name
                                        // is missing, get_id and get_username are already
                                        // overwritten but ReloadPic is skipped, so the header
                                        // still shows the previous account.
                                        JSONObject jsonObject = new JSONObject(data).getJSONObject("user");
                                        // get_id is written first. As soon as it is non-empty,
                                        // later orders go to this account, even if parsing stops
                                        // afterward.
                                        Frag_Main_Sefaresh_Frag.get_id=jsonObject.getString("pk");
                                        Frag_Main_Sefaresh_Frag.get_username=jsonObject.getString("username");
                                        Frag_Main_Sefaresh_Frag.get_name=jsonObject.getString("full_name");
                                        Frag_Main_Sefaresh_Frag.get_pic=jsonObject.getString("profile_pic_url");
                                        Frag_Main_Sefaresh_Frag.get_followers=jsonObject.getString("follower_count");
                                        ReloadPic();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void Error() {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(Application.isEnglish()){
                                    MainActivity.Toast(MainActivity.activity,"There is no such username!");
                                }else{
                                    MainActivity.Toast(MainActivity.activity,"چنین نام کاربری وجود ندارد!");
                                }
                            }
                        });
                    }

                    @Override
                    public void Exception() {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(Application.isEnglish()){
                                    MainActivity.Toast(MainActivity.activity,"There is no such username!");
                                }else{
                                    MainActivity.Toast(MainActivity.activity,"چنین نام کاربری وجود ندارد!");
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_main_sefaresh_frag, container, false);
        context = rootView.getContext();
        // Assigns the static seek bar, replacing any reference left by an earlier view of this
        // fragment.
        alert_set_sefaresh_number_set = rootView.findViewById(R.id.alert_set_sefaresh_number_set);

        username=rootView.findViewById(R.id.frag_main_my_info_username);
        followers=rootView.findViewById(R.id.frag_main_my_info_followers);

        select_user=rootView.findViewById(R.id.frag_main_sefaresh_select_user);
        alert_set_sefaresh_number_add_txt=rootView.findViewById(R.id.alert_set_sefaresh_number_add_txt);
        txt_min=rootView.findViewById(R.id.frag_main_sefaresh_txt_min);
        txt_max=rootView.findViewById(R.id.frag_main_sefaresh_txt_max);
        alert_set_sefaresh_number_add=rootView.findViewById(R.id.alert_set_sefaresh_number_add);
        alert_set_sefaresh_number_show=rootView.findViewById(R.id.alert_set_sefaresh_number_show);
        alert_set_sefaresh_number_coin=rootView.findViewById(R.id.alert_set_sefaresh_number_coin);
        alert_set_sefaresh_number_your_other=rootView.findViewById(R.id.alert_set_sefaresh_number_your_other);
        pic = rootView.findViewById(R.id.frag_main_my_info_pic);

        TextView txt1=rootView.findViewById(R.id.frag_main_sefaresh_txt_1);
        TextView txt2=rootView.findViewById(R.id.frag_main_sefaresh_txt_2);
        TextView txt3=rootView.findViewById(R.id.frag_main_sefaresh_txt_3);

        // Sets the labels in English or Persian, following Application.isEnglish().
        if(Application.isEnglish()){
            txt1.setText(" Followers");
            txt2.setText(" Coins");
            txt3.setText("Your other coin: ");
            select_user.setText("Order for others");
            alert_set_sefaresh_number_add_txt.setText("Set Order");
        }else{
            txt1.setText("فالوئر ");
            txt2.setText("سکه ");
            txt3.setText(" سکه فالوئر دارید");
            select_user.setText("سفارش برای دیگران");
            alert_set_sefaresh_number_add_txt.setText("ثبت سفارش");
        }

        plus=rootView.findViewById(R.id.plus);
        manfi=rootView.findViewById(R.id.manfi);


        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 10, capped at the maximum. For example, 9990 becomes 10000 and 9995 fails
                // the test and is set straight to 10000.
                if(alert_set_sefaresh_number_set.getProgress()<=9990){
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress()+10);
                }else{
                    alert_set_sefaresh_number_set.setProgress(10000);
                }
            }
        });
        manfi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracts 10, floored at the minimum. For example, 60 becomes 50 and 55 fails
                // the test and is set straight to 50.
                if(alert_set_sefaresh_number_set.getProgress()>=60){
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress()-10);
                }else{
                    alert_set_sefaresh_number_set.setProgress(50);
                }
            }
        });
        alert_set_sefaresh_number_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cost is twice the chosen count, so 500 followers need 1000 coins. The stored
                // balance must be integer text. Otherwise Integer.parseInt throws
                // NumberFormatException, and nothing here catches it.
                if(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_FOLLOW()) < (alert_set_sefaresh_number_set.getProgress()*2)){
                    if(Application.isEnglish()){
                        MainActivity.Toast(MainActivity.activity,"Unfortunately, you do not have enough coins to register this order!");
                    }else{
                        MainActivity.Toast(MainActivity.activity,"متأسفانه ، شما برای ثبت این سفارش سکه کافی ندارید!");
                    }
                }else{
                    // With no chosen target, the stored user's id is passed as both the ordering
                    // id and the target id. The two following fields also come from the stored
                    // user.
                    if(Frag_Main_Sefaresh_Frag.get_id.equals("")){
                        Frag_Main_Sefaresh.add_sefaresh(FuncDatabases.GetLastUser().getUSERID(),FuncDatabases.GetLastUser().getUSERID(),FuncDatabases.GetLastUser().getUSERNAME(),FuncDatabases.GetLastUser().getFULL_NAME(),FuncDatabases.GetLastUser().getPIC(),"","","",String.valueOf(alert_set_sefaresh_number_set.getProgress()),"0");
                    }else{
                        // The ordering id is still the stored user's. The target id, username,
                        // name and picture come from the looked-up account.
                        Frag_Main_Sefaresh.add_sefaresh(FuncDatabases.GetLastUser().getUSERID(),get_id,get_username,get_name,get_pic,"","","",String.valueOf(alert_set_sefaresh_number_set.getProgress()),"0");
                    }
                }
            }
        });
        select_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert_Search_User();
            }
        });


        // These labels show the same bounds that the next line sets on the seek bar: 50 and 10000.
        txt_min.setText("50");
        txt_max.setText("10K");
        // Sets the range 50 to 10000, starting at 50, with 8 sections, and colors the two tracks
        // from the app palette.
        alert_set_sefaresh_number_set.getConfigBuilder().min(50).max(10000).progress(50).secondTrackColor(ContextCompat.getColor(MainActivity.activity,R.color.colorAccent)).trackColor(ContextCompat.getColor(MainActivity.activity,R.color.colorPrimary)).sectionCount(8).build();
        // The starting texts match progress 50 and its price of 50×2=100, because the listener
        // only updates them when the progress changes.
        alert_set_sefaresh_number_show.setText("50");
        alert_set_sefaresh_number_coin.setText("100");
        alert_set_sefaresh_number_set.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onActionUp(SignSeekBar signSeekBar, int i, float v) {

            }

            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int i, float v, boolean b) {
                // Shows the chosen count and its price. For example, progress 250 shows 250 and
                // 500 coins, the same doubling used by the order check.
                alert_set_sefaresh_number_show.setText(i+"");
                alert_set_sefaresh_number_coin.setText((i*2)+"");
            }

            @Override
            public void onFinally(SignSeekBar signSeekBar, int i, float v, boolean b) {

            }
        });


        // Shows the balance first, then the header. Because get_id is static, a target chosen
        // before the view was recreated is shown again instead of the stored user.
        UpdateCoin();
        ReloadPic();
        return rootView;
    }

    /**
     * Copies the stored last user's follow-coin balance into the shared text view. It depends on
     * onCreateView having run, since that is where the view is assigned.
     */
    public static void UpdateCoin() {
        alert_set_sefaresh_number_your_other.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
    }
}
