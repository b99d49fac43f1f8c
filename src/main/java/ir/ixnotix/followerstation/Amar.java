/*
 * Screen that reads the current account from the local table and prints its stored follower,
 * following and post counts, labelled in English or Persian. No network call is made, so the
 * figures are the ones last saved.
 */
package ir.ixnotix.followerstation;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.nivad.iab.Databases.ACCOUNTS;
import io.nivad.iab.Databases.FuncDatabases;

/**
 * The stored statistics of the current account: followers, following and posts.
 */
public class Amar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amar);
        TextView amar_followers = findViewById(R.id.amar_followers);
        TextView amar_followings = findViewById(R.id.amar_followings);
        TextView amar_posts = findViewById(R.id.amar_posts);
        // GetLastUser returns null when no account is flagged, so this screen expects to be opened
        // only after a sign-in.
        ACCOUNTS user = FuncDatabases.GetLastUser();
        if (Application.isEnglish()) {
            amar_followers.setText("Followers : " + user.getFOLLOWERS());
            amar_followings.setText("Following : " + user.getFOLLOWINGS());
            amar_posts.setText("Posts : " + user.getPOSTS());
        } else {
            amar_followers.setText("فالوئر ها : " + user.getFOLLOWERS());
            amar_followings.setText("فالوئینگ ها : " + user.getFOLLOWINGS());
            amar_posts.setText("پست ها : " + user.getPOSTS());
        }
    }
}
