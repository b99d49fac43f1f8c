/*
 * Wraps SeekBar so callers configure range, start value, colours and key step through a builder
 * and receive progress through three listener callbacks. The constructor registers its own SeekBar
 * listener, which forwards each progress change and each end of a drag to the listener set later,
 * if any. Settings from a ConfigBuilder take effect only when build() is called.
 */
package ir.ixnotix.followerstation.signseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The order pages' count slider: a SeekBar set up through getConfigBuilder() and reporting to an
 * OnProgressChangedListener. Progress stays within min..max.
 */
public class SignSeekBar extends SeekBar {
    private OnProgressChangedListener listener;

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // The value is passed both as int and as float, and onFinally follows
                    // onProgressChanged on every change, whether from the user or from code.
                    listener.onProgressChanged(SignSeekBar.this, progress, progress, fromUser);
                    listener.onFinally(SignSeekBar.this, progress, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Called once per end of a touch drag, with the progress at release.
                    listener.onActionUp(SignSeekBar.this, getProgress(), getProgress());
                }
            }
        });
    }

    public ConfigBuilder getConfigBuilder() {
        // Each call returns a fresh builder with every field 0 and sectionCount 1, so unset values
        // do not carry over from an earlier build.
        return new ConfigBuilder();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public class ConfigBuilder {
        int min, max, progress, secondTrackColor, trackColor, sectionCount = 1;

        public ConfigBuilder min(int min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(int max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(int progress) {
            this.progress = progress;
            return this;
        }

        /** The colour of the filled part. */
        public ConfigBuilder secondTrackColor(int color) {
            this.secondTrackColor = color;
            return this;
        }

        /** The colour of the unfilled part. */
        public ConfigBuilder trackColor(int color) {
            this.trackColor = color;
            return this;
        }

        /** Splits the range into this many steps for the keyboard. */
        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        public void build() {
            setMax(max);
            setMin(min);
            // Example: min 100, max 1000, sectionCount 9 gives a step of 900 / 9 = 100; a range of
            // 5 over 10 sections gives 0, raised to 1.
            setKeyProgressIncrement(Math.max(1, (max - min) / sectionCount));
            setProgressTintList(ColorStateList.valueOf(secondTrackColor));
            setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
            // Progress is set last, after the new range, so the SeekBar clamps it into min..max.
            setProgress(progress);
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void onActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void onFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
