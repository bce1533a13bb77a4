/*
 * Shows a single-column list of sessions and, unless ads are disabled, requests an interstitial ad
 * for the list's adapter to use. onCreate binds the views, creates AdPrefs, starts the
 * asynchronous ad load, then calls loadSessions. The loaded ad lands in a static field that every
 * instance shares. The action bar's up arrow behaves like back.
 */
package xi.computer.notes;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import utils.AdPrefs;
import common.SessionAdapter;
import common.SessionItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class IndexActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    private SessionAdapter adapter;
    private ArrayList<SessionItem> items;

    /**
     * Static, so a loaded ad outlives this activity instance and is visible to other classes; only
     * the load callbacks below assign it.
     */
    public static InterstitialAd interstitialAd;
    AdPrefs prefs;
    TextView okTextView;
    LinearLayout noInternetLayout;


    /**
     * Rebuilds the list from string and drawable resources and attaches a new adapter. It reads
     * recyclerView, interstitialAd and prefs, so onCreate must assign them before calling it.
     */
    private void loadSessions() {
        items = new ArrayList<>();
        items.add(new SessionItem(1, getResources().getString(R.string.session_01),getResources().getString(R.string.chapter_01), 1, ContextCompat.getDrawable(this, R.drawable.a)));
        items.add(new SessionItem(2, getResources().getString(R.string.session_02),getResources().getString(R.string.chapter_02), 34, ContextCompat.getDrawable(this, R.drawable.ab)));
        items.add(new SessionItem(3, getResources().getString(R.string.session_03),getResources().getString(R.string.chapter_03), 41, ContextCompat.getDrawable(this, R.drawable.abc)));
        // The argument-less items sit between sessions 3 and 4 and between 6 and 7, at list
        // indices 3 and 7; how they render is up to SessionAdapter.
        items.add(new SessionItem());

        items.add(new SessionItem(4, getResources().getString(R.string.session_04),getResources().getString(R.string.chapter_04), 58, ContextCompat.getDrawable(this, R.drawable.abcd)));
        items.add(new SessionItem(5, getResources().getString(R.string.session_05),getResources().getString(R.string.chapter_05), 62, ContextCompat.getDrawable(this, R.drawable.a)));
        items.add(new SessionItem(6, getResources().getString(R.string.session_06),getResources().getString(R.string.chapter_06), 69, ContextCompat.getDrawable(this, R.drawable.ab)));
        items.add(new SessionItem());

        items.add(new SessionItem(7, getResources().getString(R.string.session_07),getResources().getString(R.string.chapter_07), 75, ContextCompat.getDrawable(this, R.drawable.abc)));
        items.add(new SessionItem(8, getResources().getString(R.string.session_08),getResources().getString(R.string.chapter_08), 80, ContextCompat.getDrawable(this, R.drawable.abcd)));
        items.add(new SessionItem(9, getResources().getString(R.string.session_09),getResources().getString(R.string.chapter_09), 85, ContextCompat.getDrawable(this, R.drawable.a)));



        // Initialize GridLayoutManager with spanCount = 1
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        // interstitialAd is passed by value, so the adapter keeps what the field holds right now,
        // which is null unless an earlier load already set it. A later assignment in the load
        // callback changes only the static field.
        adapter = new SessionAdapter(this, items, interstitialAd,prefs);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        okTextView = findViewById(R.id.tv_ok);
        noInternetLayout = findViewById(R.id.ll_no_internet);
        // prefs must exist before the ad check and loadSessions below, since both read it.
        prefs = new AdPrefs(this);

        recyclerView = findViewById(R.id.listView);

        // Load the interstitial ad (ad unit id defined in values/strings.xml).



        if (!prefs.getBoolean("Disabled")) {
            // This is the same "Disabled" key that MyCompany sets after a rewarded ad. While it is
            // true, no request is made and interstitialAd keeps its previous value.
            AdRequest adRequest = new AdRequest.Builder().build();


            InterstitialAd.load(
                    IndexActivity.this,
                    getResources().getString(R.string.interstitial_ad_unit_id),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // The interstitialAd reference will be null until
                            // an ad is loaded.
                            interstitialAd = ad;

                            Log.i("ADMOBSID", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                            // Handle the error
                            Log.i("ADMOBSID", loadAdError.getMessage());
                            // Clearing the field on failure drops any ad left from an earlier
                            // load, so readers of interstitialAd see null.
                            interstitialAd = null;
                        }
                    });
        }

        // This runs as soon as the load has started, not after it finishes, so the list appears
        // without waiting for the ad.
        loadSessions();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate and is handled as back; every
        // other item goes to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
