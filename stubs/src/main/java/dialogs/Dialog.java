// Stand-in for the outside dialog library (builder-style dialog with a positive-button callback),
// which has no served package.
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog built in code: optional title, optional progress row with the content text, optional
 * custom layout, and a positive button when a text or a callback was given. The button calls the
 * callback's onPositive and does not dismiss the dialog.
 */
public class Dialog extends AppCompatDialog {
    private Button positiveButton;

    Dialog(final DialogBuilder b) {
        super(b.context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(b.cancelable);
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        if (b.title != null) {
            TextView title = new TextView(c);
            title.setText(b.title);
            root.addView(title);
        }
        if (b.content != null || b.progress) {
            LinearLayout row = new LinearLayout(c);
            if (b.progress) {
                ProgressBar bar = b.indeterminate ? new ProgressBar(c)
                        : new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
                if (!b.indeterminate) bar.setMax(b.max);
                row.addView(bar);
            }
            if (b.content != null) {
                TextView content = new TextView(c);
                content.setText(b.content);
                row.addView(content);
            }
            root.addView(row);
        }
        if (b.layoutRes != 0) {
            if (b.wrapInScroll) {
                ScrollView scroll = new ScrollView(c);
                LayoutInflater.from(c).inflate(b.layoutRes, scroll, true);
                root.addView(scroll);
            } else {
                root.addView(LayoutInflater.from(c).inflate(b.layoutRes, root, false));
            }
        }
        if (b.positiveText != null || b.callback != null) {
            positiveButton = new Button(c);
            positiveButton.setText(b.positiveText != null ? b.positiveText : "OK");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (b.callback != null) b.callback.onPositive(Dialog.this);
                }
            });
            root.addView(positiveButton);
        }
        setContentView(root);
    }

    /** The positive button, or null when the dialog has none (tests click it). */
    public Button getPositiveButton() {
        return positiveButton;
    }

    public static abstract class DialogCallback {
        public void onPositive(Dialog dialog) {
        }
    }

    public static class DialogBuilder {
        final Context context;
        String title, content, positiveText;
        boolean progress, indeterminate, wrapInScroll, cancelable = true;
        int max, layoutRes;
        DialogCallback callback;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder title(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder content(String content) {
            this.content = content;
            return this;
        }

        public DialogBuilder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        public DialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder customView(int layoutRes, boolean wrapInScroll) {
            this.layoutRes = layoutRes;
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        public DialogBuilder positiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public DialogBuilder callback(DialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public Dialog build() {
            return new Dialog(this);
        }

        public Dialog show() {
            Dialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
