/*
 * Shows order rows in a list. Each row is a HashMap<String, Object>, keyed by "ID", "part",
 * "status", "darkhasti", "daryafti" and others. onCreateViewHolder picks one of two layouts by
 * Application.isEnglish(). contentViewHolder looks up the row's views once. onBindViewHolder then
 * fills them: a label chosen by "part", a status chosen by "status", and a progress bar built from
 * the two counts. Tapping "Show post" on a post row calls AlertDetailMedia, which opens a dialog
 * through the static Sefaresh.activity. The dialog shows the post image and its text.
 */
package ir.ixnotix.followerstation.Sefaresh;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dialogs.Dialog;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.R;

import java.util.HashMap;
import java.util.List;

public class Adapter_Sefaresh extends RecyclerView.Adapter<Adapter_Sefaresh.contentViewHolder> {
    Context context;
    /**
     * These dialog view fields are reassigned on every AlertDetailMedia call, so they only ever
     * point at the views of the most recently opened dialog.
     */
    ImageView alert_detail_media_img;
    ImageView alert_detail_media_is_video;
    TextView alert_detail_media_text;
    Button alert_detail_media_copy;
    Button alert_detail_media_dl;
    Dialog alert_detail_media;
    List<HashMap<String, Object>> items;
    /**
     * The caller's list reference is stored as is, so getItemCount and onBindViewHolder read
     * whatever that same list object holds at the time.
     */
    public Adapter_Sefaresh(Context context, List<HashMap<String, Object>> results) {
        this.context = context;
        items = results;
    }
    /**
     * Builds and shows the dialog first, then looks up its views, because findViewById on the
     * dialog needs its custom view to be in place. img is passed straight to Picasso as the image
     * source, and text fills the caption.
     */
    private void AlertDetailMedia(String img, String text) {

        alert_detail_media = new Dialog.DialogBuilder(Sefaresh.activity).customView(2131427361, true).show();
        alert_detail_media_img = alert_detail_media.findViewById(R.id.alert_detail_media_img);
        alert_detail_media_is_video = alert_detail_media.findViewById(R.id.alert_detail_media_is_video);
        alert_detail_media_text = alert_detail_media.findViewById(R.id.alert_detail_media_text);
        alert_detail_media_copy = alert_detail_media.findViewById(R.id.alert_detail_media_copy);
        alert_detail_media_dl = alert_detail_media.findViewById(R.id.alert_detail_media_dl);

        // Hides the copy button, the download button and the video marker, so this dialog shows
        // only the image and the caption.
        alert_detail_media_copy.setVisibility(View.GONE);
        alert_detail_media_dl.setVisibility(View.GONE);
        alert_detail_media_is_video.setVisibility(View.GONE);

        alert_detail_media_text.setText(text);
        try {
            // Any exception thrown by this call is printed and swallowed, so the dialog still
            // shows its caption and the image view stays as it was.
            Picasso.get().load(img).into(alert_detail_media_img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBindViewHolder(contentViewHolder holder, int position) {

        // The row is final so the click listeners below can capture it. Every lookup calls
        // toString() on the value, so a missing key throws NullPointerException. Comparing the
        // text also makes an Integer 0 and a String "0" match the same branch.
        final HashMap row = items.get(position);

        // For example, an "ID" value of 57 shows as "#57".
        holder.row_my_sefaresh_follow_id.setText("#" + row.get("ID").toString());

        if (Application.isEnglish()) {
            // Part "0" shows the user's picture and "@username". Every other part shows the post
            // image and a clickable "Show post" link.
            if (row.get("part").toString().equals("0")) {
                try {
                    Picasso.get().load(row.get("pic_user").toString()).into(holder.row_my_sefaresh_follow_avatar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.row_my_sefaresh_follow_username_txt.setText("ID : ");
                holder.row_my_sefaresh_follow_username.setText("@" + row.get("username_user").toString());
                // Both the colour and the listener are reset here because holders are recycled. A
                // holder last bound to a post row would otherwise keep the blue colour and the
                // click handler.
                holder.row_my_sefaresh_follow_username.setTextColor(Color.parseColor("#3b3b3b"));
                holder.row_my_sefaresh_follow_username.setOnClickListener(null);
            } else {
                try {
                    Picasso.get().load(row.get("link_post").toString()).into(holder.row_my_sefaresh_follow_avatar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.row_my_sefaresh_follow_username_txt.setText("Post : ");
                holder.row_my_sefaresh_follow_username.setText("Show post");
                holder.row_my_sefaresh_follow_username.setTextColor(Color.parseColor("#26a1e9"));
                // The listener captures this row. "link_post" serves both as the thumbnail here
                // and as the image in the dialog.
                holder.row_my_sefaresh_follow_username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDetailMedia(row.get("link_post").toString(), row.get("text_post").toString());
                    }
                });
            }

            // For example, part "1" with darkhasti "500" shows the label "Order 500 Likes" with
            // the second icon.
            if (row.get("part").toString().equals("0")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(2131165504);
                holder.row_my_sefaresh_follow_darkhasti.setText("Order " + row.get("darkhasti").toString() + " Followers");
            } else if (row.get("part").toString().equals("1")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(2131165509);
                holder.row_my_sefaresh_follow_darkhasti.setText("Order " + row.get("darkhasti").toString() + " Likes");
            } else if (row.get("part").toString().equals("2")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(2131165503);
                holder.row_my_sefaresh_follow_darkhasti.setText("Order " + row.get("darkhasti").toString() + " Comments");
            }

            // Status "0", "1" and "2" have their own text, colour and icon. Every other value
            // falls to the fallback here.
            if (row.get("status").toString().equals("0")) {
                holder.row_my_sefaresh_follow_status.setText("doing");
                // The colour comes from Sefaresh.activity's resources, not the holder's context.
                // "doing", "deleted" and the fallback share one colour resource, while "done" uses
                // another.
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(2131034117));

                try {
                    // Picasso loads a drawable resource id here. "doing" and the fallback share
                    // this icon.
                    Picasso.get().load(2131165492).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (row.get("status").toString().equals("1")) {
                holder.row_my_sefaresh_follow_status.setText("done");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(2131034116));

                try {
                    Picasso.get().load(2131165490).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (row.get("status").toString().equals("2")) {
                holder.row_my_sefaresh_follow_status.setText("deleted");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(2131034117));

                try {
                    Picasso.get().load(2131165493).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.row_my_sefaresh_follow_status.setText("Unknown!");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(2131034117));

                try {
                    Picasso.get().load(2131165492).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // This mirrors the English branch with different strings and status icon resources.
            if (row.get("part").toString().equals("0")) {
                // In this branch, status "0", "2" and the fallback all use the same status icon,
                // and only "1" has its own icon.
                try {
                    Picasso.get().load(row.get("pic_user").toString()).into(holder.row_my_sefaresh_follow_avatar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.row_my_sefaresh_follow_username_txt.setText("\u0622\u06cc\u062f\u06cc : ");
                holder.row_my_sefaresh_follow_username.setText("@" + row.get("username_user").toString());
                holder.row_my_sefaresh_follow_username.setTextColor(Color.parseColor("#3b3b3b"));
                holder.row_my_sefaresh_follow_username.setOnClickListener(null);
            } else {
                try {
                    Picasso.get().load(row.get("link_post").toString()).into(holder.row_my_sefaresh_follow_avatar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.row_my_sefaresh_follow_username_txt.setText("\u067e\u0633\u062a : ");
                holder.row_my_sefaresh_follow_username.setText("\u0645\u0634\u0627\u0647\u062f\u0647 \u067e\u0633\u062a");
                holder.row_my_sefaresh_follow_username.setTextColor(Color.parseColor("#26a1e9"));
                holder.row_my_sefaresh_follow_username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDetailMedia(row.get("link_post").toString(), row.get("text_post").toString());
                    }
                });
            }

            if (row.get("part").toString().equals("0")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(2131165504);
                holder.row_my_sefaresh_follow_darkhasti.setText("\u0633\u0641\u0627\u0631\u0634 " + row.get("darkhasti").toString() + " \u0641\u0627\u0644\u0648\u0626\u0631");
            } else if (row.get("part").toString().equals("1")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(2131165509);
                holder.row_my_sefaresh_follow_darkhasti.setText("\u0633\u0641\u0627\u0631\u0634 " + row.get("darkhasti").toString() + " \u0644\u0627\u06cc\u06a9");
            } else if (row.get("part").toString().equals("2")) {
                holder.row_my_sefaresh_follow_darkhasti_ic.setImageResource(2131165503);
                holder.row_my_sefaresh_follow_darkhasti.setText("\u0633\u0641\u0627\u0631\u0634 " + row.get("darkhasti").toString() + " \u06a9\u0627\u0645\u0646\u062a");
            }

            if (row.get("status").toString().equals("0")) {
                holder.row_my_sefaresh_follow_status.setText("\u062f\u0631\u062d\u0627\u0644 \u0627\u0646\u062c\u0627\u0645");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(2131034117));

                try {
                    Picasso.get().load(2131165493).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (row.get("status").toString().equals("1")) {
                holder.row_my_sefaresh_follow_status.setText("\u062a\u06a9\u0645\u06cc\u0644 \u0634\u062f\u0647");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(2131034116));

                try {
                    Picasso.get().load(2131165491).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (row.get("status").toString().equals("2")) {
                holder.row_my_sefaresh_follow_status.setText("\u062d\u0630\u0641 \u0634\u062f\u0647");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(2131034117));

                try {
                    Picasso.get().load(2131165493).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.row_my_sefaresh_follow_status.setText("\u0646\u0627\u0645\u0634\u062e\u0635!");
                holder.row_my_sefaresh_follow_status.setTextColor(Sefaresh.activity.getResources().getColor(2131034117));

                try {
                    Picasso.get().load(2131165493).into(holder.row_my_sefaresh_follow_roman);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Both counts are shown as text beside the bar. Integer.parseInt below throws
        // NumberFormatException on text such as "12.0", and nothing catches it.
        holder.row_my_sefaresh_follow_prog_min.setText(row.get("daryafti").toString());
        holder.row_my_sefaresh_follow_prog_max.setText(row.get("darkhasti").toString());

        // The max is set before the progress because ProgressBar clamps progress to the current
        // max. With darkhasti "200" and daryafti "150", the bar ends 75% full. If the order were
        // reversed on a recycled bar whose max was 100, the 150 would be clamped to 100, and the
        // bar would show only 50%.
        holder.row_my_sefaresh_follow_prog.setMax(Integer.parseInt(row.get("darkhasti").toString()));
        holder.row_my_sefaresh_follow_prog.setProgress(Integer.parseInt(row.get("daryafti").toString()));
    }
    @Override
    public contentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (Application.isEnglish()) {
            view = LayoutInflater.from(parent.getContext()).inflate(2131427506, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(2131427505, parent, false);
        }

        return new contentViewHolder(view);
    }
    @Override
    public int getItemCount() {
        // The count is the size of the stored list, so the list must not be null.
        return items.size();
    }

    /**
     * Finds every row view once per inflated layout, so binding a recycled holder makes no
     * findViewById calls. Both layouts must contain all of these ids.
     */
    public class contentViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView row_my_sefaresh_follow_avatar;
        ImageView row_my_sefaresh_follow_darkhasti_ic;
        ImageView row_my_sefaresh_follow_roman;
        TextView row_my_sefaresh_follow_id;
        TextView row_my_sefaresh_follow_username;
        TextView row_my_sefaresh_follow_username_txt;
        TextView row_my_sefaresh_follow_darkhasti;
        TextView row_my_sefaresh_follow_status;
        TextView row_my_sefaresh_follow_prog_min;
        TextView row_my_sefaresh_follow_prog_max;
        ProgressBar row_my_sefaresh_follow_prog;

        public contentViewHolder(View itemView) {
            super(itemView);
            row_my_sefaresh_follow_avatar = itemView.findViewById(R.id.row_my_sefaresh_follow_avatar);
            row_my_sefaresh_follow_roman = itemView.findViewById(R.id.row_my_sefaresh_follow_roman);
            row_my_sefaresh_follow_darkhasti_ic = itemView.findViewById(R.id.row_my_sefaresh_follow_darkhasti_ic);
            row_my_sefaresh_follow_id = itemView.findViewById(R.id.row_my_sefaresh_follow_id);
            row_my_sefaresh_follow_username = itemView.findViewById(R.id.row_my_sefaresh_follow_username);
            row_my_sefaresh_follow_username_txt = itemView.findViewById(R.id.row_my_sefaresh_follow_username_txt);
            row_my_sefaresh_follow_darkhasti = itemView.findViewById(R.id.row_my_sefaresh_follow_darkhasti);
            row_my_sefaresh_follow_status = itemView.findViewById(R.id.row_my_sefaresh_follow_status);
            row_my_sefaresh_follow_prog_min = itemView.findViewById(R.id.row_my_sefaresh_follow_prog_min);
            row_my_sefaresh_follow_prog_max = itemView.findViewById(R.id.row_my_sefaresh_follow_prog_max);
            row_my_sefaresh_follow_prog = itemView.findViewById(R.id.row_my_sefaresh_follow_prog);
        }
    }


}
