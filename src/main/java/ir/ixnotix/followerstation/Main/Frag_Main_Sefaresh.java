/*
 * Shows three order pages in a swipeable pager with a tab strip. It is also the static entry point
 * for picking preset comment texts and posting an order to the server. onCreateView loads the
 * stored comment list into the shared COMMENTS_SETED selection and builds the static wait dialog,
 * which add_sefaresh later shows and dismisses, so an order can only be sent after this fragment's
 * view has been created. AlertComments opens a checklist whose rows add or remove texts in
 * COMMENTS_SETED, and Alert_Add_Comment appends a new text to the stored list and rebuilds that
 * checklist. add_sefaresh sends the current selection when the order part is "2", and on an "ok"
 * reply it lowers the local coin balance and asks all three pages to refresh their coin display.
 */
package ir.ixnotix.followerstation.Main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import dialogs.Dialog;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts the pager and the tab views; its statics hold the comment dialogs, the checkbox time gate
 * and the selection that add_sefaresh sends.
 */
public class Frag_Main_Sefaresh extends Fragment {

    View rootView;
    Context context;

    /**
     * Each of the three tabs has an _en view, shown while its page is selected, and a _di view,
     * shown otherwise; only the _di views get click listeners.
     */
    RelativeLayout tab_1_en,tab_1_di,tab_2_en,tab_2_di,tab_3_en,tab_3_di;
    ViewPager pager;
    /**
     * Only its length matters to the pager: three entries give three pages, and every page title
     * is an empty string.
     */
    String[] TITLES = new String[]{"","",""};
    /**
     * wait is built in onCreateView and reused by add_sefaresh; alert_comments is replaced on each
     * AlertComments call, so these statics point at the most recent dialog only.
     */
    public static Dialog alert_comments,wait;
    public static Dialog alert_input_text;
    /**
     * Static so that Alert_Add_Comment can reach the list of the open checklist and give it a
     * fresh adapter.
     */
    public static TextView alert_comments_add,alert_comments_set;
    public static RecyclerView alert_comments_list;
    /**
     * Assigned after the input dialog is shown; the dialog's positive callback reads it only when
     * the button is tapped.
     */
    public static EditText alert_input_text_text;
    /**
     * Comment texts currently chosen for an order; AddCOMMENTS_SETED never adds a text already
     * present, DeleteCOMMENTS_SETED swaps in a new array, and add_sefaresh sends its JSON text for
     * part "2".
     */
    public static JSONArray COMMENTS_SETED = new JSONArray();
    /**
     * Time in milliseconds since the epoch before which checkbox changes are ignored; each update
     * sets it to now plus TimeDelayAddReq, so a scroll at 10,000 ms blocks changes until 10,500
     * ms.
     */
    public static long AddCountAccessTime = 0;
    /**
     * Length of that gate in milliseconds; it is a mutable static, so changing it changes every
     * later gate.
     */
    public static int TimeDelayAddReq = 500;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frag_main_sefaresh, container,false);
        context = rootView.getContext();

        // Each time the view is created the selection is reset to the whole stored list, so every
        // saved comment starts out selected; if the stored text does not parse as a JSON array,
        // the previous selection is kept and the stack trace is printed.
        try {
            COMMENTS_SETED = new JSONArray(Application.userPreferences.getString("Comments" , ""));
        } catch (JSONException e) {e.printStackTrace();}

        LinearLayout en, di;
        en = rootView.findViewById(R.id.en);
        di = rootView.findViewById(R.id.di);
        // With English active the di layout is shown and en is hidden; otherwise the reverse.
        if (Application.isEnglish()) {
            di.setVisibility(View.VISIBLE);
            en.setVisibility(View.GONE);
        }else {
            di.setVisibility(View.GONE);
            en.setVisibility(View.VISIBLE);
        }

        // Not cancelable, so it stays up until the reply callback in add_sefaresh dismisses it; it
        // is built on MainActivity.activity rather than this fragment's context.
        wait = new Dialog.DialogBuilder(MainActivity.activity)
                .content("Please wait ...")
                .progress(true, 0)
                .cancelable(false)
                .build();


        pager = rootView.findViewById(R.id.pager);
        // Keeps every page within two positions of the current one alive, which with three pages
        // is all of them.
        pager.setOffscreenPageLimit(2);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pager.setAdapter(new AdapterPageSefaresh(getChildFragmentManager()));
        // Needs rootView inflated and pager set, both done above, because it looks up the tab
        // views and drives the pager.
        TabChanger();

        return rootView;
    }



    /**
     * Builds the page for each position; FragmentPagerAdapter calls getItem only when a page
     * fragment is first needed and reuses it afterwards.
     */
    public class AdapterPageSefaresh extends FragmentPagerAdapter {
        public AdapterPageSefaresh(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 map to the first two pages; any other position, which with a count
            // of 3 can only be 2, gives the third.
            if (position==0){
                return new Frag_Main_Sefaresh_Frag();
            } else if (position==1) {
                return new Frag_Main_Sefaresh_Frag2();
            }
            return new Frag_Main_Sefaresh_Frag3();
        }

        @Override
        public int getCount() {
            // The page count comes from TITLES, so adding an entry there adds a page that getItem
            // would fill with a further Frag3.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }



    //***************************************************************
    //*****************************  Tab  ***************************
    //***************************************************************
    private void TabChanger() {
        // Looks up the six tab views; each tab pairs an _en view for its selected look with a _di
        // view for its unselected look.
        tab_1_en = rootView.findViewById(R.id.tab_1_en);
        tab_1_di = rootView.findViewById(R.id.tab_1_di);
        tab_2_en = rootView.findViewById(R.id.tab_2_en);
        tab_2_di = rootView.findViewById(R.id.tab_2_di);
        tab_3_en = rootView.findViewById(R.id.tab_3_en);
        tab_3_di = rootView.findViewById(R.id.tab_3_di);

        // Only the unselected views are clickable; tapping one moves the pager, and onPageSelected
        // then swaps the visibilities.
        tab_1_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        tab_2_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        tab_3_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });
        //**********************
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Called when a swipe or setCurrentItem selects a new page; it shows the _en view for
            // that tab and the _di views for the other two, so position 1 shows tab_2_en, tab_1_di
            // and tab_3_di. This callback already runs on the main thread, where runOnUiThread
            // executes the block at once.
            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 2 change nothing.
                if (position==0) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tab_1_en.setVisibility(View.VISIBLE);
                            tab_1_di.setVisibility(View.GONE);
                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di.setVisibility(View.VISIBLE);
                            tab_3_en.setVisibility(View.GONE);
                            tab_3_di.setVisibility(View.VISIBLE);
                        }
                    });

                }else if (position==1) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tab_1_en.setVisibility(View.GONE);
                            tab_1_di.setVisibility(View.VISIBLE);
                            tab_2_en.setVisibility(View.VISIBLE);
                            tab_2_di.setVisibility(View.GONE);
                            tab_3_en.setVisibility(View.GONE);
                            tab_3_di.setVisibility(View.VISIBLE);
                        }
                    });

                }else if (position==2) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tab_1_en.setVisibility(View.GONE);
                            tab_1_di.setVisibility(View.VISIBLE);
                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di.setVisibility(View.VISIBLE);
                            tab_3_en.setVisibility(View.VISIBLE);
                            tab_3_di.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });


    }




    /**
     * Opens the comment checklist dialog and wires up its list, buttons and scroll gate; the
     * dialog and its views go into statics that Alert_Add_Comment and the row adapter use later.
     */
    public static void AlertComments(Activity activity) {
        AddCountAccessTime  = System.currentTimeMillis()+TimeDelayAddReq;
        alert_comments = new Dialog.DialogBuilder(activity)
                .customView(R.layout.alert_comments,false)
                .show();

        // These views come from the alert_comments layout passed to the builder above.
        alert_comments_add = alert_comments.findViewById(R.id.alert_comments_add);
        alert_comments_set = alert_comments.findViewById(R.id.alert_comments_set);
        alert_comments_list = alert_comments.findViewById(R.id.alert_comments_list);
        alert_comments_list.setHasFixedSize(true);
        alert_comments_list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // A new Adapter_Comments reads the stored list when it is constructed, so each opening
        // shows the current saved texts.
        alert_comments_list.setAdapter(new Adapter_Comments());

        // Only English replaces the button texts; otherwise the texts set in the layout remain.
        if (Application.isEnglish()) {
            alert_comments_set.setText("Set");
            alert_comments_add.setText("Add New Comment");
        }



        // While the list scrolls, check changes from recycled rows are ignored for a short delay
        alert_comments_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state pushes the gate forward from now.
                AddCountAccessTime  = System.currentTimeMillis()+TimeDelayAddReq;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Called for each scroll step, so a long fling keeps renewing the gate until the
                // list stops.
                AddCountAccessTime  = System.currentTimeMillis()+TimeDelayAddReq;
            }
        });

        //*****************
        alert_comments_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is already held in COMMENTS_SETED, so closing the dialog is enough
                // to confirm it.
                alert_comments.dismiss();
            }
        });
        // Opens the input dialog on top; the checklist stays open so that its list can be
        // refreshed after a new text is saved.
        alert_comments_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert_Add_Comment();
            }
        });



    }

    //***************************************************************
    //****************************************************************
    //****************************************************************
    public static class Adapter_Comments extends RecyclerView.Adapter<Adapter_Comments.content> {

        /**
         * Row texts, one per row in stored order; they are loaded once when the adapter is made,
         * so later edits to the stored list show only after a new adapter is set.
         */
        JSONArray COMMENTS = new JSONArray();

        public Adapter_Comments() {
            try {
                // The list is read again here, independent of COMMENTS_SETED, so the rows and the
                // selection can hold different texts.
                COMMENTS = new JSONArray(Application.userPreferences.getString("Comments" , ""));
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed parse leaves the checklist with no rows.
                COMMENTS = new JSONArray();
            }
        }


        @Override
        public void onBindViewHolder(@NonNull content holder, final int position) {
            try {
                holder.row_comments_txt.setText(COMMENTS.getString(position));

                // A row is checked when its text equals any selected text; the loop has no early
                // exit, and two rows with the same text both show as checked.
                boolean checked = false;
                for (int i = 0; i < COMMENTS_SETED.length(); i++) {

                    if (COMMENTS.getString(position).equals(COMMENTS_SETED.getString(i))) {checked = true;}
                }
                // On a recycled row, the listener from its previous binding is still attached at
                // this point, so this setChecked can call it with the old row's position; the time
                // gate in that listener stops such calls from editing the selection while the list
                // moves.
                holder.row_comments_check.setChecked(checked);

                // Each bind replaces the row's listener with one that captures this position.
                holder.row_comments_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Changes are ignored until AddCountAccessTime has passed. That is 500 ms
                        // after the dialog opens or the list last scrolled, so only taps made
                        // after the list settles edit COMMENTS_SETED.
                        if(System.currentTimeMillis()>=AddCountAccessTime) {

                            // Checking adds the text once; unchecking removes every selected entry
                            // equal to it, so rows with the same text share one selection entry.
                            if (isChecked) {
                                try {
                                    AddCOMMENTS_SETED(COMMENTS.getString(position));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    DeleteCOMMENTS_SETED(COMMENTS.getString(position));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @NonNull
        @Override
        public content onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_comments, viewGroup,false);
            return new content(view);
        }

        @Override
        public int getItemCount() {
            // The row count equals the number of stored texts; an empty or unparsable list gives
            // no rows.
            return COMMENTS.length();
        }


        //********************
        public class content extends RecyclerView.ViewHolder {

            /**
             * Checkbox and text of one row, looked up once when the row view is inflated.
             */
            CheckBox row_comments_check;
            TextView row_comments_txt;

            public content(@NonNull View itemView) {
                super(itemView);

                row_comments_check = itemView.findViewById(R.id.row_comments_check);
                row_comments_txt = itemView.findViewById(R.id.row_comments_txt);

            }
        }
    }


    /**
     * Shows a text input dialog whose positive button appends the typed text to the stored comment
     * list and refreshes the open checklist.
     */
    public static void Alert_Add_Comment() {
        // Button title, replaced with the English title when English is active.
        String TITLE="افزودن به لیست";
        if (Application.isEnglish()) {TITLE="Add To List";}

        alert_input_text = new Dialog.DialogBuilder(MainActivity.activity)
                .customView(R.layout.alert_input_text,false)
                .positiveText(TITLE)
                .callback(new Dialog.DialogCallback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        // Only an exactly empty entry is refused; text made only of spaces is
                        // saved as typed.
                        if (!alert_input_text_text.getText().toString().equals("")) {
                            try {
                                // Reads with "[]" as the default, so a first save starts from an
                                // empty list; the new text is appended even if the same text is
                                // already stored.
                                JSONArray Comments = new JSONArray(Application.userPreferences.getString("Comments","[]"));
                                Comments.put(alert_input_text_text.getText().toString());

                                SharedPreferences.Editor editor = Application.userPreferences.edit();
                                editor.putString("Comments",Comments.toString());
                                // commit() writes to storage before returning; the in-memory
                                // preferences that the next adapter reads are already updated.
                                editor.commit();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // A new adapter re-reads the stored list so the added row appears;
                                // the text is not added to COMMENTS_SETED, so its row shows
                                // unchecked unless that text was already selected.
                                alert_comments_list.setAdapter(new Adapter_Comments());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }



                            // Dismissal is explicit and happens only after a save.
                            alert_input_text.dismiss();
                        }else {

                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity,"Please Enter Comment");
                            }else {
                                MainActivity.Toast(MainActivity.activity,"وارد کردن متن کامنت الزامیست !");
                            }
                        }
                    }
                })
                .show();

        // Looked up after show(); the callback reads it only on a tap, by which time it is set.
        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);

        if (Application.isEnglish()) {
            alert_input_text_text.setHint("Please Insert Your Text");
        }else {
            alert_input_text_text.setHint("متن خود را وارد کنید");
        }

    }

    //****************************************************************
    //****************************************************************
    //****************************************************************
    public static void AddCOMMENTS_SETED(String item) {
        // Adds item unless an equal text is already selected, scanning the whole array: adding "b"
        // to ["a","b"] leaves it unchanged, while adding "c" gives ["a","b","c"].
        boolean ok = false;

        for (int i = 0; i < COMMENTS_SETED.length(); i++) {
            try {
                if (item.equals(COMMENTS_SETED.getString(i))) {ok = true;}
            } catch (JSONException e) {e.printStackTrace();}
        }

        if (!ok) {COMMENTS_SETED.put(item);}
    }

    //****************************************************************
    public static void DeleteCOMMENTS_SETED(String item) {
        // Rebuilds the selection without any entry equal to item, so removing "a" from
        // ["a","b","a"] gives ["b"]; the static then points at the new array.
        JSONArray comments_seted = new JSONArray();

        for (int i = 0; i < COMMENTS_SETED.length(); i++) {
            try {
                if (!item.equals(COMMENTS_SETED.getString(i))) {comments_seted.put(COMMENTS_SETED.getString(i));}
            } catch (JSONException e) {e.printStackTrace();}
        }
        COMMENTS_SETED = comments_seted;
    }




    //****************************************************************
    //********************************  Add_Sefaresh  ****************
    //****************************************************************
    public static void add_sefaresh(final String id_user_req, final String id_user, final String username_user,
                                    final String name_user, final String pic_user, final String id_post, final String link_post,
                                    final String text_post, final String darkhasti, final String part) {

        // Shows the blocking wait dialog first, which relies on wait having been built in
        // onCreateView.
        wait.show();
        // Posts a multipart form to add_sefaresh.php under the app's base URL, with a 40-second
        // timeout.
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl+"add_sefaresh.php");
        request.setTimeout(40000);
        final MultipartFormDataBody multipartBody = new MultipartFormDataBody();
        multipartBody.addStringPart("id_user_req", id_user_req);
        multipartBody.addStringPart("id_user", id_user);
        multipartBody.addStringPart("username_user", username_user);
        // Only part "2" carries the selected comments, as the JSON text of COMMENTS_SETED, for
        // example ["nice","great"]; other parts send an empty comments field.
        if ( part.equals("2") ) { multipartBody.addStringPart("comments", COMMENTS_SETED.toString()); }else{ multipartBody.addStringPart("comments", "");}
        multipartBody.addStringPart("pic_user", pic_user);
        multipartBody.addStringPart("id_post", id_post);
        multipartBody.addStringPart("link_post", link_post);
        // Part "0" sends the user name and an empty post text; any other part sends an empty name
        // and a shortened post text: a 25-character or 20-character text is cut to its first 19
        // characters, while a 19-character text is sent whole.
        if ( part.equals("0") ) {
            multipartBody.addStringPart("name_user", name_user);
            multipartBody.addStringPart("text_post","");
        }else {
            multipartBody.addStringPart("name_user","");
            if (text_post.length() >= 20) {
                multipartBody.addStringPart("text_post", text_post.substring(0, 19));
            }else {
                multipartBody.addStringPart("text_post", text_post);
            }
        }
        multipartBody.addStringPart("darkhasti", darkhasti);
        multipartBody.addStringPart("part", part);
        request.setBody(multipartBody);

        // The reply is read as one string; each branch below posts its toast and dialog work to
        // the main thread through runOnUiThread.
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse result, final String string) {

                // A transport failure, such as hitting the 40-second timeout, shows a connection
                // error and returns before any reply is read.
                if (e != null) {

                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity,"Error To Connect");
                            }else {
                                MainActivity.Toast(MainActivity.activity,"خطا در ارتباط با سرور جهت ثبت سفارش !");
                            }
                            wait.dismiss();

                        }
                    });

                    e.printStackTrace();
                    return;
                }

                // Logs the raw reply under this class's name. Replies are matched exactly, so one
                // with any extra character, such as a trailing newline, falls through to the final
                // branch.
                Log.i("Frag_Main_Sefaresh",string);
                // The server reply may start with a byte order mark
                if (string.equals("\ufeffok") || string.equals("ok")) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity,"Your order was successfully recorded and run");
                            }else {
                                MainActivity.Toast(MainActivity.activity,"سفارش شما با موفقیت ثبت و اجرا آن شروع شد");
                            }

                            // Lowers the local balance by twice the requested amount: darkhasti
                            // "50" takes 100 from COIN_FOLLOW for part "0", or from COIN_OTHER for
                            // any other part; both values are parsed as integers.
                            if ( part.equals("0") ) {
                                FuncDatabases.Update("COIN_FOLLOW", String.valueOf(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_FOLLOW()) - Integer.parseInt(darkhasti)*2));
                            }else {
                                FuncDatabases.Update("COIN_OTHER", String.valueOf(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_OTHER()) - Integer.parseInt(darkhasti)*2));
                            }


                            // Refreshes the coin display on all three pages after the balance
                            // update above.
                            Frag_Main_Sefaresh_Frag.UpdateCoin();
                            Frag_Main_Sefaresh_Frag2.UpdateCoin();
                            Frag_Main_Sefaresh_Frag3.UpdateCoin();

                            wait.dismiss();
                        }
                    });

                } else if (string.equals("\ufeffno") || string.equals("no")) {
                    // A "no" reply shows the same English text as a connection failure but its own
                    // non-English message.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity,"Error To Connect");
                            }else {
                                MainActivity.Toast(MainActivity.activity,"خطا در ثبت سفارش شما !");
                            }
                            wait.dismiss();

                        }
                    });

                } else if (string.equals("\ufeffno_coin") || string.equals("no_coin")) {
                    // A "no_coin" reply only shows a message; the local balance is left unchanged.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {



                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity,"You do not have enough coins");
                            }else {
                                MainActivity.Toast(MainActivity.activity,"سکه های شما جهت ثبت این سفارش کافی نیست !");
                            }

                            wait.dismiss();

                        }
                    });

                } else if (string.equals("\ufeffblock") || string.equals("block")) {
                    // A "block" reply closes the wait dialog before showing its message.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity,"You Are Block !");
                            }else {
                                MainActivity.Toast(MainActivity.activity,"حساب شما مسدود میباشد و اجازه هیچگونه فعالیتی را ندارید !");
                            }

                        }
                    });

                } else if (string.equals("\ufeffold") || string.equals("old")) {
                    // An "old" reply refuses the order while an earlier one is running; the
                    // balance is left unchanged.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity,"You have a running order, please wait until the end");
                            }else {
                                MainActivity.Toast(MainActivity.activity,"شما از قبل چنین سفارشی ثبت کرده اید ، لطفا تا تکمیل سفارش قبلی خود شکیبا باشید.");
                            }

                            wait.dismiss();

                        }
                    });

                } else if (string.equals("\ufeffexist") || string.equals("exist")) {
                    // An "exist" reply refuses a duplicate order with its own message; the balance
                    // is left unchanged.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity,"This is duplicate order. Please wait to get complete and submit again");
                            }else {
                                MainActivity.Toast(MainActivity.activity,"چنین سفارشی از قبل ثبت کرده اید لطفا تا تکمیل آن صبر کنید و مجددا اقدام کنید");
                            }


                            wait.dismiss();

                        }
                    });
                } else {
                    // Any other reply, such as an error page, is a failed order.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity,"Error To Connect");
                            }else {
                                MainActivity.Toast(MainActivity.activity,"خطا در ثبت سفارش شما !");
                            }
                            wait.dismiss();
                        }
                    });
                }

            }
        });



    }
}
