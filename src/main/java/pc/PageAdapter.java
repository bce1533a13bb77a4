package pc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import xi.computer.notes.ExtendedWebView;

/**
 * One zoomable page each for the page images in assets pages/ (1.png, 2.png and on).
 */
public class PageAdapter extends PagerAdapter {

    private final Context context;
    private final int pageCount;

    public PageAdapter(Context context) {
        this.context = context;
        pageCount = Pages.count(context);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ExtendedWebView page = new ExtendedWebView(context, null);
        page.getSettings().setBuiltInZoomControls(true);
        // Built-in pinch zoom stays on while the on-screen zoom buttons are hidden.
        page.getSettings().setDisplayZoomControls(false);
        page.loadUrl("file:///android_asset/" + Pages.path(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This holds because instantiateItem returns the added view itself as the key for its
        // page.
        return view == object;
    }
}
