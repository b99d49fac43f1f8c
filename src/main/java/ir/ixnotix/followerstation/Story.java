/*
 * Lists the stories held in Frag_Main_Home.hash_story, one row each with its picture and a mark
 * for videos, and downloads an item's media when its row is tapped. The adapter reads that shared
 * list on every count and bind rather than copying it, and each row's click passes one URL to
 * Download, which saves it into a folder named after the app in the download directory and reports
 * the outcome in a localized toast.
 */
package ir.ixnotix.followerstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import download.DownloadManager;
import download.TaskCallback;
import download.TaskException;

import ir.ixnotix.followerstation.Main.Frag_Main_Home;

import java.io.File;
import java.util.HashMap;

/**
 * Shows the stories in Frag_Main_Home.hash_story; a tap downloads the item's media (the video for
 * a video, else the picture) into the app-named folder under the download directory.
 */
public class Story extends AppCompatActivity {
    RecyclerView list_story;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story);
        list_story = findViewById(R.id.list_story);
        list_story.setLayoutManager(new LinearLayoutManager(Story.this, LinearLayoutManager.VERTICAL, false));
        list_story.setAdapter(new Adapter());
    }

    private void Download(String url) {
        // The target folder is the download directory's absolute path, then the app_name string
        // between slashes; it is final so the callbacks can name it in the toast.
        final File existPath = new File(Application.getDownloadDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/");
        DownloadManager.download(url, String.valueOf(existPath), PostViewer.getFileName(url)).build().start(new TaskCallback() {
            @Override
            public void onComplete() {
                // Posted with runOnUiThread so the toast is shown on the UI thread whichever
                // thread the download library completes on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Application.isEnglish()) {
                            MainActivity.Toast(Story.this, "Media download successfully in folder : " + existPath.getAbsolutePath());
                        } else {
                            MainActivity.Toast(Story.this, "دانلود مدیا با موفقیت انجام و در آدرس " + existPath.getAbsolutePath() + " ذخیره شد");
                        }
                    }
                });
            }

            @Override
            public void onError(TaskException error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Application.isEnglish()) {
                            MainActivity.Toast(Story.this, "Error To Download Media !");
                        } else {
                            MainActivity.Toast(Story.this, "خطا در دانلود مدیا !");
                        }
                    }
                });
            }
        });
    }

    class Adapter extends RecyclerView.Adapter<Adapter.contentViewHolder> {

        @NonNull
        @Override
        public contentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_story, viewGroup, false);
            return new contentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull contentViewHolder holder, int i) {
            // The row is read from the shared list by position at bind time; content is final so
            // the click listener below uses this row's values.
            final HashMap<String, Object> content = Frag_Main_Home.hash_story.get(i);
            // UrlHD is the picture shown in the row; UrlFullHD is what a tap downloads for a
            // picture.
            Picasso.get().load(content.get("UrlHD").toString()).into(holder.row_story_img);
            // media_type 2 = video
            final boolean video = content.get("Model").equals(2);
            // The flag is true only when Model equals the Integer 2; it sets the video mark and
            // chooses which URL a tap downloads.
            holder.row_story_video.setVisibility(video ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Download(content.get(video ? "Video" : "UrlFullHD").toString());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is read from the shared list on each call, matching the positions
            // onBindViewHolder reads.
            return Frag_Main_Home.hash_story.size();
        }

        public class contentViewHolder extends RecyclerView.ViewHolder {
            ImageView row_story_img, row_story_video;

            public contentViewHolder(View itemView) {
                super(itemView);
                row_story_img = itemView.findViewById(R.id.row_story_img);
                row_story_video = itemView.findViewById(R.id.row_story_video);
            }
        }
    }
}
