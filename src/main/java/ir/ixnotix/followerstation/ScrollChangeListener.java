/*
 * Callback taking a ScrollViewExt with current and old x and y positions.
 */
package ir.ixnotix.followerstation;

public interface ScrollChangeListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY);
}
