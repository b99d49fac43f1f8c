/*
 * Shows the signed-in user's messages from the backend in a vertical list. onCreate builds the
 * wait dialog and the list, then Get posts the user id to get_messages.php. The reply is read as a
 * JSON array of objects with title and text, which are appended as maps to hash before the adapter
 * is told to refresh. A network error and a parse error end in the same toast.
 */
package ir.ixnotix.followerstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import dialogs.Dialog;

import form.FormParams;

import io.nivad.iab.Databases.FuncDatabases;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the messages of the system administrator (title and text) from the backend.
 */
public class My_Messages extends AppCompatActivity {
    RecyclerView list_messages;
    Adapter adapter;
    Dialog wait;
    /**
     * Backing list of the adapter; each map holds "title" and "text" strings.
     */
    List<HashMap<String, Object>> hash = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_messages);
        if (Application.isEnglish()) {
            wait = new Dialog.DialogBuilder(My_Messages.this).content("Please Wait ...").progress(true, 0).cancelable(false).build();
        } else {
            wait = new Dialog.DialogBuilder(My_Messages.this).content("لطفا صبر کنید ...").progress(true, 0).cancelable(false).build();
        }
        adapter = new Adapter();
        list_messages = findViewById(R.id.list_messages);
        list_messages.setLayoutManager(new LinearLayoutManager(My_Messages.this, LinearLayoutManager.VERTICAL, false));
        list_messages.setAdapter(adapter);
        Get();
    }

    /**
     * Needs a stored account for the user id; the wait dialog stays up until the reply arrives.
     */
    private void Get() {
        wait.show();
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "get_messages.php");
        request.setTimeout(20000);
        FormParams params = new FormParams();
        params.put("id", FuncDatabases.GetLastUser().getUSERID());
        request.setBody(params);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse response, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wait.dismiss();
                        try {
                            if (e != null) {
                                // Rethrowing sends a network failure into the same catch as a bad
                                // reply, so one toast covers both.
                                throw e;
                            }
                            JSONArray jsonArray = new JSONArray(result);
                            // A missing key throws part way; maps added before it stay in hash,
                            // but the adapter is not notified.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                HashMap<String, Object> content = new HashMap<>();
                                content.put("title", object.getString("title"));
                                content.put("text", object.getString("text"));
                                hash.add(content);
                            }
                            // The list refreshes only after the whole array has been read.
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(My_Messages.this, "Error To Get Messages !");
                            } else {
                                MainActivity.Toast(My_Messages.this, "خطا در دریافت پیام ها !");
                            }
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
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_message, viewGroup, false);
            return new contentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull contentViewHolder holder, int i) {
            // Values are stored as Object, so toString gives back the original strings.
            holder.row_message_title.setText(hash.get(i).get("title").toString());
            holder.row_message_text.setText(hash.get(i).get("text").toString());
        }

        @Override
        public int getItemCount() {
            return hash.size();
        }

        public class contentViewHolder extends RecyclerView.ViewHolder {
            TextView row_message_title, row_message_text;

            public contentViewHolder(View itemView) {
                super(itemView);
                row_message_title = itemView.findViewById(R.id.row_message_title);
                row_message_text = itemView.findViewById(R.id.row_message_text);
            }
        }
    }
}
