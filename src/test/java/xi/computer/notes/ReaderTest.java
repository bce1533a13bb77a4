/*
 * Drives the index, page viewer, thumbnail grid and about screens under Robolectric the way a user
 * reaches them. The index list starts the viewer with an initial page, the viewer's menu opens the
 * sessions dialog, the grid and the about screen, and the grid's pick comes back through
 * receiveResult. Two shadows observe ads and zoom: ShownInterstitial records the activity an
 * interstitial is shown on, and ZoomedPage gives pages a horizontal scroll range for the
 * sideways-drag test. The interstitial fields of IndexActivity, Dashboard and the shadow are
 * static and outlive a test, so reset clears them before each one.
 */
package xi.computer.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import utils.AdPrefs;

/** The index, page viewer, thumbnails and about screen, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTest.ShownInterstitial.class)
public class ReaderTest {

    /** Records the activity an interstitial is shown on (the stand-in's show does nothing). */
    @Implements(InterstitialAd.class)
    public static class ShownInterstitial {
        /**
         * Static so a test can read it after the activity has called show; reset nulls it before
         * each test.
         */
        static Activity shownOn;

        @Implementation
        protected void show(Activity activity) {
            shownOn = activity;
        }
    }

    /** A page zoomed to contentWidth (Robolectric's WebView has no scroll range of its own). */
    @Implements(WebView.class)
    public static class ZoomedPage extends ShadowWebView {
        /**
         * Set by the test before each check; 0 gives the page no sideways range at all.
         */
        static int contentWidth;
        @RealObject WebView page;

        @Implementation
        protected int computeHorizontalScrollRange() {
            // Lets canScroll see a page wider than its view.
            return contentWidth;
        }

        @Implementation
        protected int computeHorizontalScrollOffset() {
            // The offset follows the real scroll position, so scrollTo moves the page inside
            // contentWidth.
            return page.getScrollX();
        }
    }

    /** Session s sits in index row ROWS[s] (rows 3 and 7 are empty) and starts at page PAGES[s]. */
    private static final int[] ROWS = {0, 1, 2, 4, 5, 6, 8, 9, 10};
    /**
     * Page numbers are 1-based; the viewer's pager item is PAGES[s] - 1, e.g. page 85 is item 84.
     */
    private static final int[] PAGES = {1, 34, 41, 58, 62, 69, 75, 80, 85};
    /**
     * Session s shows IMAGES[s % 4], so images repeat every four sessions: s = 4 reuses a.
     */
    private static final int[] IMAGES = {R.drawable.a, R.drawable.ab, R.drawable.abc, R.drawable.abcd};

    @Before
    public void reset() {
        // Cleared so an ad loaded or shown by an earlier test can't satisfy this test's checks.
        ShownInterstitial.shownOn = null;
        IndexActivity.interstitialAd = null;
        Dashboard.interstitialAd = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IndexActivity openIndex() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        RecyclerView list = index.findViewById(R.id.listView);
        // The list has no window, so it is measured and laid out by hand, 480 wide and up to 4000
        // tall, enough for all 11 rows to exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return index;
    }

    private static View row(IndexActivity index, int position) {
        // getChildAt stands for the adapter position only while every row is laid out from the
        // top, as openIndex arranges.
        return ((RecyclerView) index.findViewById(R.id.listView)).getChildAt(position);
    }

    private static ViewerActivity viewerFrom(IndexActivity index, int position) {
        row(index, position).performClick();
        // Builds the viewer from the intent the index started, so it gets that intent's extras.
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        idle();
        return viewer;
    }

    private static ViewerActivity viewerAtPage85() { // session 9
        // Row 10 holds the last session (ROWS[8]), which starts at page 85.
        return viewerFrom(openIndex(), 10);
    }

    /** Picks an item of the viewer's own options menu. */
    private static void pick(ViewerActivity viewer, int id) {
        // The PopupMenu only supplies an empty Menu for the activity to fill;
        // onOptionsItemSelected must return true for a handled item.
        Menu menu = new PopupMenu(viewer, pager(viewer)).getMenu();
        viewer.onCreateOptionsMenu(menu);
        assertTrue(viewer.onOptionsItemSelected(menu.findItem(id)));
        idle();
    }

    private static ShadowAlertDialog sessionsDialog(ViewerActivity viewer) {
        pick(viewer, R.id.sessions);
        // Reads the most recently shown dialog, which is the one the sessions item just opened.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static AdView banner(ViewerActivity viewer) {
        // The banner must be the first child of the ad container.
        return (AdView) ((RelativeLayout) viewer.findViewById(R.id.adRelative)).getChildAt(0);
    }

    private static WebViewPager pager(ViewerActivity viewer) {
        return viewer.findViewById(R.id.viewpager);
    }

    /** The pager's page showing pages/N.png for its current item N-1. */
    private static ExtendedWebView shownPage(WebViewPager pager) {
        // Page files are 1-based, so item 84 maps to pages/85.png.
        String url = "file:///android_asset/pages/" + (pager.getCurrentItem() + 1) + ".png";
        // The pager keeps several page views at once, so the shown one is found by its loaded URL,
        // not by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (url.equals(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl())) {
                return (ExtendedWebView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page loads " + url);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void indexListsTheSessionsAndOpensTheViewerAtTheTappedOneAfterTheInterstitial() {
        // The first open loads the interstitial into the static field; the second gives the index
        // checked below.
        openIndex();
        idle();
        assertNotNull(IndexActivity.interstitialAd);

        IndexActivity index = openIndex();
        // 11 rows: 9 sessions plus the two untitled rows at positions 3 and 7.
        assertEquals(11, ((RecyclerView) index.findViewById(R.id.listView)).getAdapter().getItemCount());
        assertNull(row(index, 3).findViewById(R.id.tvSessionTitle));
        assertNull(row(index, 7).findViewById(R.id.tvSessionTitle));
        for (int s = 0; s < 9; s++) {
            View row = row(index, ROWS[s]);
            // Titles are looked up by name, session_01 to session_09; s + 1 stays one digit
            // because s < 9.
            int title = index.getResources().getIdentifier("session_0" + (s + 1), "string", index.getPackageName());
            assertEquals(index.getString(title), text(row, R.id.tvSessionTitle));
            assertEquals("Chapter " + (s + 1), text(row, R.id.tvSessionChapter));
            BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(R.id.ivSessionImage)).getDrawable();
            // The drawables are separate objects, so they are compared by their first pixel.
            assertEquals(((BitmapDrawable) ContextCompat.getDrawable(index, IMAGES[s % 4])).getBitmap().getPixel(0, 0), image.getBitmap().getPixel(0, 0));
        }

        // Row 4 is session 4 (s = 3) at page 58; the click shows the interstitial on the index
        // before starting the viewer.
        row(index, 4).performClick();
        assertSame(index, ShownInterstitial.shownOn);
        Intent viewer = shadowOf(index).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(58, viewer.getIntExtra("getInitialPage", -1));

        shadowOf(index).clickMenuItem(android.R.id.home);
        assertTrue(index.isFinishing());
    }

    @Test
    public void viewerOpensAtTheSessionsPageAndTheSessionsMenuJumps() {
        ViewerActivity viewer = viewerAtPage85();
        WebViewPager pager = pager(viewer);
        // 90 pages, and item 84 is page 85.
        assertEquals(90, pager.getAdapter().getCount());
        assertEquals(84, pager.getCurrentItem());
        assertNotNull(shownPage(pager));

        ShadowAlertDialog sessions = sessionsDialog(viewer);
        assertEquals(9, sessions.getItems().length);
        assertEquals("Session 2: Number Systems", sessions.getItems()[1].toString());
        // Item 1 is session 2, page 34, so the pager moves to item 33.
        sessions.clickOnItem(1);
        idle();
        assertEquals(33, pager.getCurrentItem());

        assertNotNull(banner(viewer).getAdSize());
        assertEquals(viewer.getString(R.string.banner_ad_unit_id), banner(viewer).getAdUnitId());
    }

    @Test
    public void pageGridReturnsThePickedPageAndTheViewerJumpsToIt() {
        ViewerActivity viewer = viewerAtPage85();
        pick(viewer, R.id.page_grid);
        IntentForResult opened = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(PagesThumbsActivity.class.getName(), opened.intent.getComponent().getClassName());

        PagesThumbsActivity thumbs = Robolectric.buildActivity(PagesThumbsActivity.class, opened.intent).setup().get();
        GridView grid = thumbs.findViewById(R.id.gridview);
        assertEquals(90, grid.getAdapter().getCount());
        // Position 9 is page 10, since the grid reports pages 1-based in its result.
        ImageView thumb = (ImageView) grid.getAdapter().getView(9, null, grid);
        assertNotNull(thumb.getDrawable());
        grid.performItemClick(thumb, 9, 9);
        assertTrue(thumbs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(thumbs).getResultCode());
        Intent result = shadowOf(thumbs).getResultIntent();
        assertEquals(10, result.getIntExtra("page", -1));

        // Feeding the result back moves the pager to page 10, which is item 9.
        shadowOf(viewer).receiveResult(opened.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(9, pager(viewer).getCurrentItem());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersionAndUpClosesIt() {
        ViewerActivity viewer = viewerAtPage85();
        pick(viewer, R.id.about);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("XI Computer Notes\nVersion 1.0", text(about.findViewById(android.R.id.content), R.id.tvAbout));
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void eachSessionOpensTheSamePageFromTheIndexAndFromTheViewersMenu() {
        // Without the initial-page extra the viewer starts at item 0.
        ViewerActivity plain = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        assertEquals(0, pager(plain).getCurrentItem());

        IndexActivity index = openIndex();
        ViewerActivity viewer = viewerAtPage85();
        // For each session, the index sends PAGES[s] and the sessions menu jumps to item PAGES[s]
        // - 1, and both show the same title.
        for (int s = 0; s < 9; s++) {
            row(index, ROWS[s]).performClick();
            assertEquals(PAGES[s], shadowOf(index).getNextStartedActivity().getIntExtra("getInitialPage", -1));
            ShadowAlertDialog sessions = sessionsDialog(viewer);
            assertEquals(text(row(index, ROWS[s]), R.id.tvSessionTitle), sessions.getItems()[s].toString());
            sessions.clickOnItem(s);
            idle();
            assertEquals(PAGES[s] - 1, pager(viewer).getCurrentItem());
        }
    }

    @Test
    public void everyTenthSelectedPageReloadsTheInterstitial() {
        ViewerActivity viewer = viewerAtPage85();
        assertNotNull(Dashboard.interstitialAd);
        // The field is nulled before each move, so a reload shows as non-null; only item 9 (page
        // 10) of items 8 to 10 reloads it.
        for (int item = 8; item <= 10; item++) {
            Dashboard.interstitialAd = null;
            pager(viewer).setCurrentItem(item);
            idle();
            assertEquals("item " + item, item == 9, Dashboard.interstitialAd != null);
        }
    }

    @Test
    public void resultWithoutAPageLeavesTheViewerWhereItIs() {
        ViewerActivity viewer = viewerAtPage85();
        pick(viewer, R.id.page_grid);
        Intent request = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // Three results without a page extra (empty, another key, cancelled with null data); none
        // may move the pager from item 84.
        shadowOf(viewer).receiveResult(request, Activity.RESULT_OK, new Intent());
        shadowOf(viewer).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("other", 3));
        shadowOf(viewer).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(84, pager(viewer).getCurrentItem());
    }

    @Test
    @Config(shadows = ZoomedPage.class)
    public void zoomedPageScrollsSidewaysUntilItsEdgeBeforeThePagerSwipes() {
        WebViewPager pager = pager(viewerAtPage85());
        ExtendedWebView page = shownPage(pager);

        // With zero range the page can scroll neither way, so both drags go to the pager.
        ZoomedPage.contentWidth = 0;
        assertScrolls(pager, page, false, false);
        ZoomedPage.contentWidth = 1000;
        // At offset 0 only a drag with negative dx can move the page; positive dx goes to the
        // pager.
        page.scrollTo(0, 0);
        assertScrolls(pager, page, false, true);
        // Midway in the range the page takes drags in both directions.
        page.scrollTo(500, 0);
        assertScrolls(pager, page, true, true);
        // At 999 the page is at its far edge, so only positive dx still scrolls it.
        page.scrollTo(999, 0);
        assertScrolls(pager, page, true, false);
    }

    /** Whether a drag right (dx > 0) / left scrolls the page sideways rather than swiping the pager. */
    private static void assertScrolls(WebViewPager pager, ExtendedWebView page, boolean left, boolean right) {
        // canScroll with checkV true asks whether the page can take a drag of dx at point (5, 5);
        // true stops the pager from swiping.
        assertEquals("to the left at " + page.getScrollX(), left, pager.canScroll(page, true, 10, 5, 5));
        assertEquals("to the right at " + page.getScrollX(), right, pager.canScroll(page, true, -10, 5, 5));
    }

    @Test
    public void disabledAdsSkipTheIndexInterstitialAndTheViewerBanner() {
        openIndex();
        idle();
        InterstitialAd loaded = IndexActivity.interstitialAd;
        // Sets the Disabled flag in AdPrefs, which the screens opened after it read.
        new AdPrefs(RuntimeEnvironment.getApplication()).putBoolean("Disabled", true);

        IndexActivity index = openIndex();
        idle();
        // With ads disabled the index loads no new interstitial, so the field still holds the
        // earlier one.
        assertSame(loaded, IndexActivity.interstitialAd);
        ViewerActivity viewer = viewerFrom(index, 0);
        assertNull(ShownInterstitial.shownOn);
        // With no interstitial shown, the viewer still opens at row 0, session 1 at page 1, item
        // 0.
        assertEquals(0, pager(viewer).getCurrentItem());
        // No ad size means the banner was never set up.
        assertNull(banner(viewer).getAdSize());
    }
}
