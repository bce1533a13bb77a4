/*
 * Slides a BottomNavigationView off the bottom of a CoordinatorLayout while the content scrolls
 * down, and back into place while it scrolls up. Only vertical nested scrolls are followed. The
 * behavior never writes to consumed, so the scrolling view still receives the whole scroll
 * distance.
 */
package xi.computer.notes;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class ScrollHandler extends CoordinatorLayout.Behavior<BottomNavigationView>
{

	public ScrollHandler(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, BottomNavigationView child, @NonNull View directTargetChild, @NonNull View target, int axes)
	{
		// Returning false for horizontal scrolls means onNestedPreScroll is never called for them.
		return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
	}

	@Override
	public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, BottomNavigationView child, @NonNull View target, int dx, int dy, int[] consumed)
	{
		// A negative dy means the content moves toward its top, so the bar comes back. A positive
		// dy hides it. A zero dy leaves it where it is.
		if (dy < 0)
		{
			showView(child);
		} else if (dy > 0)
		{
			hideView(child);
		}
	}

	private void hideView(BottomNavigationView view)
	{
		// Moving down by the view's own height places it fully below its resting position.
		view.animate().translationY(view.getHeight());
	}

	private void showView(BottomNavigationView view)
	{
		view.animate().translationY(0);
	}

	@Override
	public boolean layoutDependsOn(@NonNull CoordinatorLayout coordinatorLayout, BottomNavigationView child, @NonNull View dependency)
	{
		return (dependency instanceof FrameLayout);
	}

}
