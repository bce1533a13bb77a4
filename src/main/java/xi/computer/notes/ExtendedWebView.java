package xi.computer.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A direction of zero or more is treated as rightward; only negative values check the left edge.
 */
public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Implemented by checking if there are any scroll-able space on the horizontal axis.
    public boolean canScrollInDirection(int direction) {
        // Get the current scroll position
        int currentPosition = computeHorizontalScrollOffset();
        // Get the scroll range which is the scrollable space (when zoomed, the content is bigger than the space available)
        // Subtract the extent. Extent is the "print area"
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // If range is 0, we have no scrollable space
        if (range == 0) return false;
        // if direction is < 0 then we are checking if it is possible to scroll to the left
        if (direction < 0) {
            return currentPosition > 0;
        } else {
            // This leaves one pixel of slack at the right edge. With a range of 500, offset 498
            // gives true and 499 gives false.
            return currentPosition < range - 1;
        }
    }
}
