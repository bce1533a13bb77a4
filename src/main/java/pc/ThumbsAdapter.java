/*
 * Decodes every page image at reduced size in the constructor and keeps the bitmaps in a list, so
 * showing a row needs no further asset reads. getView reuses an ImageView when one is passed in
 * and sizes each view to full width and 200 high. A page that fails to open keeps a null entry, so
 * positions still match page numbers.
 */
package pc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Small thumbnails of every page, decoded once when the adapter is made.
 */
public class ThumbsAdapter extends BaseAdapter {

    private final Context context;
    private final List<Bitmap> thumbs = new ArrayList<>();

    public ThumbsAdapter(Context context) {
        this.context = context;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves both sides: a 1000x1400 page decodes to 500x700, which is a
        // quarter of the pixels.
        options.inSampleSize = 2;
        // The loop test calls Pages.count on every pass, and each call lists the asset directory
        // again.
        for (int i = 0; i < Pages.count(context); i++) {
            try (InputStream in = context.getAssets().open(Pages.path(i))) {
                thumbs.add(BitmapFactory.decodeStream(in, null, options));
            } catch (IOException e) {
                // The null entry keeps later positions aligned with their pages; the ImageView
                // then shows no image.
                thumbs.add(null);
            }
        }
    }

    @Override
    public int getCount() {
        return thumbs.size();
    }

    @Override
    public Object getItem(int position) {
        return thumbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // The height of 200 is in pixels, not dp, so it looks different across screen densities.
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(thumbs.get(position));
        return imageView;
    }
}
