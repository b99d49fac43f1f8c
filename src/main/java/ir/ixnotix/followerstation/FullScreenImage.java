/*
 * Screen that loads the image at the URL passed in the "Img" extra into its single ImageView
 * through the shared Picasso instance that Application sets up.
 */
package ir.ixnotix.followerstation;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Shows the image whose URL comes as the extra "Img", full screen.
 */
public class FullScreenImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image);
        ImageView full_screen_image_img = findViewById(R.id.full_screen_image_img);
        Picasso.get().load(getIntent().getStringExtra("Img")).into(full_screen_image_img);
    }
}
