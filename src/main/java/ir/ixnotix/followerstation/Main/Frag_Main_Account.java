/*
 * Account page that signs the user in. The button checks that both fields are filled, then Login
 * runs InstagramAPI.login on a worker thread while MainActivity's wait dialog shows. On success
 * the returned user is saved as the current account, its profile counts are fetched, and
 * MainActivity is restarted. Every failure path goes through Message, which closes the wait dialog
 * and shows a toast on the main thread.
 */
package ir.ixnotix.followerstation.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account page, MainActivity's page 0: signs in to the social network and stores the account as
 * the last user.
 */
public class Frag_Main_Account extends Fragment {
    EditText account_username, account_password;
    Button account_login;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_main_account, container, false);
        account_username = v.findViewById(R.id.account_username);
        account_password = v.findViewById(R.id.account_password);
        account_login = v.findViewById(R.id.account_login);
        // Hints and button text are set here only for English; other locales keep the layout's own
        // text.
        if (Application.isEnglish()) {
            account_username.setHint("Username");
            account_password.setHint("Password");
            account_login.setText("Sign in");
        }
        account_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = account_username.getText().toString();
                String password = account_password.getText().toString();
                // Only empty fields are rejected; whitespace-only input is sent as typed.
                if (username.equals("") || password.equals("")) {
                    if (Application.isEnglish()) {
                        MainActivity.Toast(MainActivity.activity, "Please Enter Username And Password");
                    } else {
                        MainActivity.Toast(MainActivity.activity, "وارد کردن نام کاربری و رمز عبور الزامیست !");
                    }
                } else {
                    Login(username, password);
                }
            }
        });
        return v;
    }

    private void Login(final String username, final String password) {
        // Shown on the main thread before the worker starts; each outcome below dismisses it,
        // either in Message or just before the restart.
        MainActivity.wait.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // login blocks and calls back on this worker thread. It has already stored the
                // session when Successful runs, so the nested usernameinfo call carries the
                // cookie.
                InstagramAPI.getInstagramAPi().login(Application.appContext, username, password, new ResAPI() {
                    @Override
                    public void Successful(final String result) {
                        String name;
                        try {
                            // The reply's logged_in_user must hold pk, username, full_name and
                            // profile_pic_url; pk becomes the row's USERID.
                            JSONObject user = new JSONObject(result).getJSONObject("logged_in_user");
                            name = user.getString("username");
                            FuncDatabases.AddAccount(user.getString("pk"), name, user.getString("full_name"), user.getString("profile_pic_url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply missing any of these fields goes through this object's own
                            // Exception, which shows the connection message and dismisses the wait
                            // dialog.
                            Exception();
                            return;
                        }
                        // The account's profile and counts are stored before the pages are built, so every
                        // page shows them; without an answer Home's refresh loads them later.
                        InstagramAPI.getInstagramAPi().usernameinfo(Application.appContext, name, new ResAPI() {
                            @Override
                            public void Successful(String info) {
                                try {
                                    Frag_Main_Home.SaveUserInfo(info);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The three failure callbacks are empty, so a failed profile request
                            // does not stop the restart below.
                            @Override
                            public void Fail(String info) {
                            }

                            @Override
                            public void Error() {
                            }

                            @Override
                            public void Exception() {
                            }
                        });
                        // Reached only after usernameinfo has returned, since that call blocks
                        // this thread, so any counts it saved are already in the table.
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.wait.dismiss();
                                // Passes false, whereas handleLoginRequired passes true to bring
                                // MainActivity back on its account page.
                                MainActivity.startAfresh(MainActivity.activity, false);
                            }
                        });
                    }

                    @Override
                    public void Fail(String result) {
                        // Any non-2xx reply from login is shown as wrong credentials, whatever the
                        // reply's body says.
                        Message(Application.isEnglish() ? "Wrong Username Or Password !" : "نام کاربری یا رمز عبور اشتباه است !");
                    }

                    @Override
                    public void Error() {
                        Message(Application.isEnglish() ? "Error To Connect" : "خطا در ارتباط با سرور !");
                    }

                    @Override
                    public void Exception() {
                        Message(Application.isEnglish() ? "Error To Connect" : "خطا در ارتباط با سرور !");
                    }
                });
            }
        }).start();
    }

    /**
     * Called from the worker thread, so the dismiss and the toast are posted to the main thread.
     */
    private void Message(final String text) {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.wait.dismiss();
                MainActivity.Toast(MainActivity.activity, text);
            }
        });
    }
}
