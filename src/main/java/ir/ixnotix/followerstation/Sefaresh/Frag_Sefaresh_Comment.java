/*
 * Shows the comment orders, taken from Sefaresh.hash_sefaresh_comment, in a vertical RecyclerView
 * through Adapter_Sefaresh. Its views are published in static fields so that refresh listeners,
 * both its own and the follow fragment's, can switch them into a loading state. Pulling to refresh
 * empties all four shared order lists and item arrays on Sefaresh. It then puts the follow, like
 * and comment tabs into loading, calls Sefaresh.get(), and stops the pull indicator at once.
 */
package ir.ixnotix.followerstation.Sefaresh;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.R;
import ir.ixnotix.followerstation.pullrefreshlayout.PullRefreshLayout;

import java.util.ArrayList;

public class Frag_Sefaresh_Comment extends Fragment {

    Context context;
    View view;
    PullRefreshLayout refresh;
    /**
     * These statics are overwritten in every onCreateView, so they refer to the views of the most
     * recently created instance. They stay null until the first onCreateView.
     */
    public static TextView text_empty_comment;
    public static ProgressBar progressbar;
    public static RecyclerView list_sefaresh_comment;
    public static Adapter_Sefaresh adapter_sefaresh;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment machinery attaches the returned
        // view itself.
        rootView = inflater.inflate(2131427411, container, false);
        context = rootView.getContext();
        text_empty_comment = rootView.findViewById(R.id.text_empty_comment);
        // Only the message text is chosen here. Its visibility is switched by the refresh
        // listener.
        if (Application.isEnglish()) {
            text_empty_comment.setText("Empty List");
        } else {
            text_empty_comment.setText("\u0634\u0645\u0627 \u0647\u06cc\u0686 \u0633\u0641\u0627\u0631\u0634 \u06a9\u0627\u0645\u0646\u062a\u06cc \u062a\u0627 \u06a9\u0646\u0648\u0646 \u0646\u062f\u0627\u0634\u062a\u0647 \u0627\u06cc\u062f");
        }
        progressbar = rootView.findViewById(R.id.progressbar);

        // The adapter receives the list object that Sefaresh.hash_sefaresh_comment holds at this
        // moment, and it uses Sefaresh.activity as its context.
        adapter_sefaresh = new Adapter_Sefaresh(Sefaresh.activity, Sefaresh.hash_sefaresh_comment);
        list_sefaresh_comment = rootView.findViewById(R.id.list_sefaresh_comment);
        list_sefaresh_comment.setLayoutManager(new LinearLayoutManager(Sefaresh.activity, LinearLayoutManager.VERTICAL, false));
        list_sefaresh_comment.hasFixedSize();
        list_sefaresh_comment.setAdapter(adapter_sefaresh);

        refresh = rootView.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull on this one tab resets all four order categories, not just comments.
                Sefaresh.hash_sefaresh_follow = new ArrayList<>();
                Sefaresh.hash_sefaresh_like = new ArrayList<>();
                Sefaresh.hash_sefaresh_comment = new ArrayList<>();
                Sefaresh.hash_sefaresh_view = new ArrayList<>();

                // Each array is sized from a list that was just created, so every array has length
                // 0.
                Sefaresh.items_sefaresh_follow = new String[Sefaresh.hash_sefaresh_follow.size()];
                Sefaresh.items_sefaresh_like = new String[Sefaresh.hash_sefaresh_like.size()];
                Sefaresh.items_sefaresh_comment = new String[Sefaresh.hash_sefaresh_comment.size()];
                Sefaresh.items_sefaresh_view = new String[Sefaresh.hash_sefaresh_view.size()];

                Frag_Sefaresh_Follow.progressbar.setVisibility(View.VISIBLE);
                Frag_Sefaresh_Follow.list_sefaresh_follow.setVisibility(View.GONE);
                Frag_Sefaresh_Follow.text_empty.setVisibility(View.GONE);

                // The Follow and Like fragments' static views must already be created, or this
                // throws NullPointerException.
                Frag_Sefaresh_Like.progressbar.setVisibility(View.VISIBLE);
                Frag_Sefaresh_Like.list_sefaresh_like.setVisibility(View.GONE);
                Frag_Sefaresh_Like.text_empty_like.setVisibility(View.GONE);

                // These are this class's own statics, reached through the class name like the
                // siblings' fields. They point at the latest instance's views.
                Frag_Sefaresh_Comment.progressbar.setVisibility(View.VISIBLE);
                Frag_Sefaresh_Comment.list_sefaresh_comment.setVisibility(View.GONE);
                Frag_Sefaresh_Comment.text_empty_comment.setVisibility(View.GONE);

                // Called only after the lists are reset and the three tabs show their progress
                // bars.
                Sefaresh.get();

                // The pull indicator stops as soon as get() returns, and the progress bars remain
                // as the loading cue.
                refresh.setRefreshing(false);
            }
        });

        return rootView;
    }
}
