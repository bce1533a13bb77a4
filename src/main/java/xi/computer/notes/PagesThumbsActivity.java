/*
 * Shows page thumbnails in a grid and returns the chosen page to the activity that started it. A
 * tap at grid position p sends back the 1-based page p + 1 under the "page" extra. If building the
 * adapter runs out of memory, it sends back page 1 instead. When paused or destroyed, it detaches
 * the thumbnail drawables from their views and drops its grid and adapter references.
 */
package xi.computer.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import pc.ThumbsAdapter;

public class PagesThumbsActivity extends AppCompatActivity {

    /**
     * Set in onCreate, then nulled in onPause or onDestroy, so the cleanup loop in those methods
     * runs at most once.
     */
    private GridView  gridView;
    private ThumbsAdapter thumbsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_thumbs);

        gridView  =  findViewById(R.id.gridview);
        gridView.setFastScrollEnabled(false);
        // ThumbsAdapter construction is the allocation that can throw OutOfMemoryError, so only it
        // is guarded.
        try {
            thumbsAdapter = new ThumbsAdapter(this);
        } catch (OutOfMemoryError e) {
            // Not enough memory for the thumbnails: fall back to the first page
            Intent intent = new Intent();
            // The page number is 1-based, so 1 is the first page.
            intent.putExtra("page", 1);
            // A child activity inside a parent must set the result on the parent, or the caller
            // never receives it.
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }
            finish();

        }
        gridView.setAdapter(thumbsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // Positions are 0-based and pages 1-based: tapping position 4 returns page 5,
                // which ViewerActivity turns back into pager index 4.
                intent.putExtra("page", position + 1);
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    getParent().setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (gridView != null)
        {
            // getCount is the adapter's item count, which can exceed the number of child views.
            // getChildAt returns null past the last child, so the null check below also covers
            // indexes with no view.
            int count = gridView.getCount();
            for (int i = 0; i < count; i++)
            {
                ImageView imageView = (ImageView) gridView.getChildAt(i);
                if (imageView != null && imageView.getDrawable() != null)
                {
                    // Clearing the callback stops the drawable from keeping a reference back to
                    // its view.
                    imageView.getDrawable().setCallback(null);
                }
            }
            // Nulling the fields means a second cleanup call skips the loop.
            gridView = null;
            thumbsAdapter = null;
        }
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (gridView != null)
        {
            // Same cleanup as onDestroy, run on pause as well.
            int count = gridView.getCount();
            for (int i = 0; i < count; i++)
            {
                ImageView imageView = (ImageView) gridView.getChildAt(i);
                if (imageView != null && imageView.getDrawable() != null)
                {
                    imageView.getDrawable().setCallback(null);
                }
            }
            gridView = null;
            thumbsAdapter = null;
        }
        System.gc();
    }
}
