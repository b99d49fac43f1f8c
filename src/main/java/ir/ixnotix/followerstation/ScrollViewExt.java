/*
 * Extends ScrollView so that each scroll offset change is passed on to one optional
 * ScrollChangeListener, set through setScrollViewListener; with no listener set, scrolling behaves
 * as in a plain ScrollView.
 */
package ir.ixnotix.followerstation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll offsets to a ScrollChangeListener.
 */
public class ScrollViewExt extends ScrollView {
    private ScrollChangeListener scrollViewListener = null;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollChangeListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Null until setScrollViewListener is called; passing null again stops the callbacks.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
