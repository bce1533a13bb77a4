/*
 * Shows pages in a swipeable pager and offers three ways to jump to a page: a sessions dialog
 * built from a fixed list, a thumbnail grid opened for a result, and a start page passed in the
 * launching intent. Each route ends in goToPage, which turns a 1-based page number into a 0-based
 * pager index. Unless the saved "Disabled" flag is set, it also places an adaptive banner.
 * Interstitial ads are loaded into the static Dashboard.interstitialAd field at start and again on
 * every tenth selected page.
 */
package xi.computer.notes;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import utils.AdPrefs;
import pc.PageAdapter;
import common.SessionItem;

public class ViewerActivity extends AppCompatActivity {

    private WebViewPager viewPager;
    /**
     * The order of this list is the order of the dialog entries, because the tapped dialog index
     * is used directly as the list index in selectSession.
     */
    private ArrayList<SessionItem> sessions;
    AdView bannerAd;
    RelativeLayout adContainer;
    /**
     * Read only for the "Disabled" key, which turns off the banner.
     */
    AdPrefs settings;
    private FirebaseAnalytics analytics;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private AlertDialog sessionDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager);

        PageAdapter adapter = new PageAdapter(this);
        viewPager.setAdapter(adapter);

        analytics = FirebaseAnalytics.getInstance(this);
        settings = new AdPrefs(this);

        sessions = new ArrayList<SessionItem>();
        sessions.add(new SessionItem(1, getResources().getString(R.string.session_01), getResources().getString(R.string.chapter_01), 1, ContextCompat.getDrawable(this, R.drawable.a)));
        sessions.add(new SessionItem(2, getResources().getString(R.string.session_02), getResources().getString(R.string.chapter_02), 34, ContextCompat.getDrawable(this, R.drawable.ab)));
        sessions.add(new SessionItem(3, getResources().getString(R.string.session_03), getResources().getString(R.string.chapter_03), 41, ContextCompat.getDrawable(this, R.drawable.abc)));
        sessions.add(new SessionItem(4, getResources().getString(R.string.session_04), getResources().getString(R.string.chapter_04), 58, ContextCompat.getDrawable(this, R.drawable.abcd)));
        sessions.add(new SessionItem(5, getResources().getString(R.string.session_05), getResources().getString(R.string.chapter_05), 62, ContextCompat.getDrawable(this, R.drawable.a)));
        sessions.add(new SessionItem(6, getResources().getString(R.string.session_06), getResources().getString(R.string.chapter_06), 69, ContextCompat.getDrawable(this, R.drawable.ab)));
        sessions.add(new SessionItem(7, getResources().getString(R.string.session_07), getResources().getString(R.string.chapter_07), 75, ContextCompat.getDrawable(this, R.drawable.abc)));
        sessions.add(new SessionItem(8, getResources().getString(R.string.session_08), getResources().getString(R.string.chapter_08), 80, ContextCompat.getDrawable(this, R.drawable.abcd)));
        sessions.add(new SessionItem(9, getResources().getString(R.string.session_09), getResources().getString(R.string.chapter_09), 85, ContextCompat.getDrawable(this, R.drawable.a)));

        adContainer = findViewById(R.id.adRelative);

        // One request object serves both the banner load and the first interstitial load.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Prepare the Banner Settings
        bannerAd = new AdView(this);

        bannerAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        // The banner view is added even when ads are disabled, but then it gets no size and no
        // load, so it stays empty.
        adContainer.addView(bannerAd);

        if (!settings.getBoolean("Disabled")) {
            AdSize adSize = getAdSize();
            bannerAd.setAdSize(adSize);
            bannerAd.loadAd(adRequest);
            onBannerLoaded();
        }
        // Prepare the Interstitial Ad
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("ADMOBSID", loadAdError.getMessage());
                Dashboard.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Dashboard.interstitialAd = interstitialAd;
                Log.i("ADMOBSID", "onAdLoaded");
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                // Reload the interstitial ad on every tenth page
                if ((position + 1) % 10 == 0) {
                    // (position + 1) % 10 triggers a reload for indexes 9, 19, 29 and so on, which are
                    // the 10th, 20th and 30th 1-based positions.
                    reloadInterstitialAd();
                }
            }
        });

        // The "getInitialPage" extra is a 1-based page. The default of -1 marks the extra as
        // absent. A value of 0 passes the check and asks for index -1, which ViewPager clamps to
        // the first item.
        Intent intent = getIntent();
        if (intent != null){
            int page = intent.getIntExtra("getInitialPage", -1);
            if (page > -1){
                goToPage(page);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.viewer_menu, menu);
        
        // The sessions item is added in code, not from viewer_menu. It appears in the action bar
        // only when there is room, and in the overflow otherwise.
        MenuItem sessionsItem = menu.add(0, R.id.sessions, 0, getResources().getString(R.string.sessions));
        sessionsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        sessionsItem.setIcon(R.drawable.ic_class_white_24dp);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            System.gc();
            return true;
        }
        if (item.getItemId() == R.id.sessions) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.sessions));
            // The titles are copied in list order, so the index passed to onClick matches a
            // position in sessions.
            final CharSequence[] options = new CharSequence[sessions.size()];
            for (int i = 0; i < sessions.size(); i++) {
                options[i] = sessions.get(i).getTitle();
            }
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int index) {
                    selectSession(index);
                }
            });
            sessionDialog = builder.create();
            sessionDialog.show();
            return true;
        }
        // page_grid and about are not created here, so they are expected to come from the inflated
        // viewer_menu.
        if (item.getItemId() == R.id.page_grid) {
            openPageGrid();
            return true;
        }
        if (item.getItemId() == R.id.about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }

        return false;
    }

    private void onBannerLoaded() {
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner.
     * For example, 1080 px at density 2.75 gives 392.7, which the cast truncates to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Return the banner ad size using the adaptive width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds a fresh request each time. A successful load replaces Dashboard.interstitialAd, and a
     * failed one sets it to null.
     */
    private void reloadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("ADMOBSID", loadAdError.getMessage());
                Dashboard.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Dashboard.interstitialAd = interstitialAd;
                Log.i("ADMOBSID", "onAdLoaded");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The sessions dialog goes with the screen, so its window does not outlive it.
        if (sessionDialog != null) {
            sessionDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The title stays visible here, while PagesThumbsActivity hides it.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * The index comes from the sessions dialog, so it is always within the list. The page from
     * getPage is null-checked before it is unboxed for goToPage.
     */
    private boolean selectSession(int index) {
        SessionItem session = sessions.get(index);
        if (session != null) {
            if (session.getPage() != null) {
                goToPage(session.getPage());
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a 1-based page: page 1 becomes pager index 0.
     */
    private void goToPage(int page){

        viewPager.setCurrentItem(page - 1);
    }

    private void openPageGrid(){
        System.gc();
        Intent intent = new Intent(this, PagesThumbsActivity.class);
        // The request code 0 is not checked in onActivityResult, so any OK result with a "page"
        // extra moves the pager.
        startActivityForResult(intent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
            // getInt returns 0 when the key is absent, so the page > 0 check below also filters
            // out a result that has no page. For example, a returned page 5 selects pager index 4.
            int page = data.getExtras().getInt("page");
            if (page > 0){
                goToPage(page);
            }
        }
    }
}
