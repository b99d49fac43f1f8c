/*
 * Screen that shows a fixed about text, in English or Persian according to Application.isEnglish,
 * which treats every locale other than "fa" as English.
 */
package ir.ixnotix.followerstation;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's about text.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a TextView with id about_text, since its text is set without a
        // null check.
        setContentView(R.layout.about);
        TextView about_text = findViewById(R.id.about_text);
        if (Application.isEnglish()) {
            about_text.setText("Follower Station gets followers, likes and comments for your account. Earn coins by doing other users' orders, then spend them on your own orders. For support, use the messages of the system administrator.");
        } else {
            about_text.setText("فالوئر استیشن برای حساب شما فالوئر، لایک و کامنت می گیرد. با انجام سفارش های دیگران سکه جمع کنید و آن را برای سفارش های خود خرج کنید. برای پشتیبانی از پیام های مدیر سیستم استفاده کنید.");
        }
    }
}
