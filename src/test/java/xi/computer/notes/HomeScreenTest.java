/*
 * Runs every test twice, once for Dashboard and once for NewChapters, so both screens must share
 * the view ids and static fields used here. The base class serves stubs/api/ and sets api.baseUrl.
 * Tests that need failures point that property at a closed or failing server before they build the
 * activity. Within a test, the ConfigStore and AdPrefs files, AdHelper's cached native ad and the
 * screen's static fields outlive each activity, and resetShared clears the statics first. open()
 * counts the fetches as done once all three lists are stored.
 */
package xi.computer.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storage.ConfigStore;
import utils.AdHelper;
import utils.AdPrefs;

/**
 * The jobs of both home screens, and the second one's menu to the index, against stubs/api/ served
 * on 127.0.0.1.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {

    /**
     * One hour in milliseconds, used to set times around the 24-hour switch interval and the
     * 2-hour ad-free window.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each name becomes a class in xi.computer.notes through the constructor, and it also
        // labels the run in reports.
        return Arrays.asList(new Object[]{"Dashboard"}, new Object[]{"NewChapters"});
    }

    private final Class<? extends Activity> screen;
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigStore store;
    private AdPrefs prefs;

    @SuppressWarnings("unchecked")
    public HomeScreenTest(String name) throws ClassNotFoundException {
        // Class.forName throws for a name with no class in that package, and the run for that
        // parameter then fails.
        screen = (Class<? extends Activity>) Class.forName("xi.computer.notes." + name);
    }

    @Before
    public void resetShared() throws Exception {
        // This is the same file name that ConfigChecker builds, so the test reads exactly what the
        // screens store.
        store = new ConfigStore(app, app.getString(R.string.app_name) + "pref");
        prefs = new AdPrefs(app);
        AdHelper.nativeAd = null;
        // The field is found by reflection, so each screen needs a public static interstitialAd;
        // the null target addresses the static field.
        screen.getField("interstitialAd").set(null, null);
        // The two screens name their ad counter differently. Resetting it to 0 keeps counts from
        // earlier tests in the same JVM from changing when ads load.
        screen.getField(screen == Dashboard.class ? "adLoadCount" : "adCounter").set(null, 0);
    }

    @After
    public void noReward() {
        // Clears the static watched-to-end switch, so a later test starts with the rewarded ad not
        // watched.
        RewardedAd.setWatchedToEnd(false);
    }

    /**
     * Each call builds a new activity, but the stored lists are shared, so a second open in the
     * same test reads them from the store.
     */
    private Activity open() {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // idleUntil gives up after five seconds without failing, and the assertions that follow
        // then report a fetch that never finished.
        idleUntil(() -> store.getEntries() != null && store.getLinks() != null && store.getFeaturedItems() != null);
        // One more idle runs view updates posted after the last store write.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView links(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rvLinks);
        // Lays the list out so child rows exist for getChildAt and clicks; 2000 tall leaves room
        // for the three served rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private void goOffline() {
        // With no active network info, AdHelper.isOnline returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Starts a server only to take a free local port and then shuts it, so every request to that
     * URL fails to connect.
     */
    private void apiDown() throws Exception {
        MockWebServer closed = new MockWebServer();
        closed.start();
        // The URL is read while the server is running; later activities fetch from this property.
        System.setProperty("api.baseUrl", closed.url("/api/").toString());
        closed.shutdown();
    }

    @Test
    public void featuredItemIsFetchedThenShownFromTheStoreByItsSlot() {
        Activity first = open();
        assertEquals("Class XI Physics Notes", text(first, R.id.tvName));
        assertEquals("Chapter-wise notes", text(first, R.id.tvDesc1));
        assertEquals("Works offline", text(first, R.id.tvDesc3));
        // The first fetch stores slot "1" and shows the first featured item.
        assertEquals("1", store.getCurrentSlot());
        // The second open must add no requests, which proves it reads the stored lists.
        int requests = server.getRequestCount();

        // Changing only the slot changes which stored featured item is shown.
        store.setCurrentSlot("2");
        Activity second = open();
        assertEquals("Class XI Maths Notes", text(second, R.id.tvName));
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void slotFlipsOnceTheSwitchTimeIsStale() {
        store.setCurrentSlot("1");
        // 25 hours ago is past the 24-hour interval, so open flips slot "1" to "2" and stores the
        // current time.
        store.setLastSwitchTime(Long.toString(System.currentTimeMillis() - 25 * HOUR));
        Activity activity = open();
        assertEquals("2", store.getCurrentSlot());
        assertEquals("Class XI Maths Notes", text(activity, R.id.tvName));
        // The new switch time must be recent, within an hour of now.
        assertTrue(System.currentTimeMillis() - Long.parseLong(store.getLastSwitchTime()) < HOUR);

        // 23 hours is inside the interval, so the slot stays at "2".
        store.setLastSwitchTime(Long.toString(System.currentTimeMillis() - 23 * HOUR));
        open();
        assertEquals("2", store.getCurrentSlot());
    }

    @Test
    public void failedFetchHidesTheFeaturedCardAndDisablesItemButtons() throws Exception {
        apiDown();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // A failed fetch hides the featured card and disables the item buttons, while share stays
        // enabled.
        assertTrue(idleUntil(() -> activity.findViewById(R.id.cvWeb).getVisibility() == View.GONE
                && !activity.findViewById(R.id.ivItem1).isEnabled()));
        assertFalse(activity.findViewById(R.id.cvAds3).isEnabled());
        assertTrue(activity.findViewById(R.id.cvShare).isEnabled());
        assertEquals("An error has occurred", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorStatusOrAShortFeaturedListCountsAsAFailedFetch() throws Exception {
        // The first pass answers 500 to every request. The second answers xiapp.json with a single
        // item and the other two files with 500.
        for (boolean shortList : new boolean[]{false, true}) {
            MockWebServer failing = new MockWebServer();
            failing.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // A featured list of one item is too short for the slots, and the screen
                    // treats it as it treats an error status.
                    return shortList && request.getPath().endsWith("xiapp.json")
                            ? new MockResponse().setBody("{\"items\": [{\"name\": \"Only one\"}]}")
                            : new MockResponse().setResponseCode(500);
                }
            });
            failing.start(InetAddress.getByName("127.0.0.1"), 0);
            System.setProperty("api.baseUrl", failing.url("/api/").toString());
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Three requests are expected even when some fail, so one failing file does not stop
            // the other two being fetched.
            assertTrue(idleUntil(() -> failing.getRequestCount() == 3
                    && activity.findViewById(R.id.cvWeb).getVisibility() == View.GONE
                    && !activity.findViewById(R.id.ivItem1).isEnabled()));
            // Nothing from a failed fetch is written to the store.
            assertNull(store.getFeaturedItems());
            assertEquals("An error has occurred", ShadowToast.getTextOfLatestToast());
            // Shutting each server before the next pass frees its port and stops it from answering
            // the next activity.
            failing.shutdown();
        }
    }

    @Test
    public void offlineWithNothingStoredOnlyToasts() {
        goOffline();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Offline with nothing stored, the screen makes no request and leaves the featured views
        // blank and hidden.
        assertEquals(0, server.getRequestCount());
        assertEquals("", text(activity, R.id.tvName));
        assertEquals(View.GONE, activity.findViewById(R.id.cvWeb).getVisibility());
    }

    @Test
    public void linkRowsOpenTheInstalledAppElseItsStorePage() {
        Activity activity = open();
        RecyclerView list = links(activity);
        // The served links file has three entries, and row 1 is an app that is not installed.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Class XI Biology Notes", ((TextView) list.getChildAt(1).findViewById(R.id.tvAppLinkName)).getText().toString());

        list.getChildAt(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // An app that is not installed opens its store page as a market URI built from the package
        // name.
        assertEquals("market://details?id=xi.biology.notes", store.getDataString());

        // Registers a package with a MAIN/LAUNCHER activity so that the screen can resolve a
        // launch intent for row 2.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "xi.english.notes";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName launcher = new ComponentName("xi.english.notes", "xi.english.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        list.getChildAt(2).performClick();
        // With the app installed, row 2 starts its launcher activity instead of the store page.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void webScreenConfigIsStoredAndReadByTheWebScreens() {
        Activity activity = open();
        // Entry 1 holds the class-trial URL, which ClassTrial reads through its entryIndex.
        assertEquals("https://www.appserver.example/web/class-trial.html", store.getEntries().get(1).getUrl());
        activity.findViewById(R.id.cvAds1).performClick();
        // cvAds1 opens the web screen that reads entry 1.
        assertEquals("xi.computer.notes.ui.ClassTrial", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshClearsAndFetchesAllThreeAgain() throws Exception {
        Activity activity = open();
        int requests = server.getRequestCount();
        // Every fetch after this fails, so the first refresh shows only the cleared state.
        apiDown();
        activity.findViewById(R.id.cvRefresh).performClick();
        // Refresh clears both the store and the list before any response arrives.
        assertNull(store.getLinks());
        assertEquals(0, links(activity).getAdapter().getItemCount());
        assertTrue(idleUntil(() -> !activity.findViewById(R.id.ivItemHandle).isEnabled()));
        assertFalse(activity.findViewById(R.id.cvAds1).isEnabled());

        // Points back at the live server, so the second refresh must add exactly three requests.
        System.setProperty("api.baseUrl", server.url("/api/").toString());
        activity.findViewById(R.id.cvRefresh).performClick();
        assertTrue(idleUntil(() -> store.getLinks() != null && store.getEntries() != null && store.getFeaturedItems() != null
                && activity.findViewById(R.id.ivItemHandle).isEnabled()));
        // One request each for the three JSON files; the failed refresh went to the closed port
        // and added nothing here.
        assertEquals(requests + 3, server.getRequestCount());
        assertEquals(3, links(activity).getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.cvAds1).isEnabled());
    }

    @Test
    public void featuredCardOpensTheStorePageOfTheCurrentSlotsItem() {
        store.setCurrentSlot("2");
        // A fresh switch time keeps open from flipping slot "2".
        store.setLastSwitchTime(Long.toString(System.currentTimeMillis()));
        Activity activity = open();
        activity.findViewById(R.id.cvWeb).performClick();
        // The featured card uses the item of slot "2" for its store URI.
        assertEquals("market://details?id=xi.maths.notes", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTextAndUpScrollsToTheTop() {
        Activity activity = open();
        activity.findViewById(R.id.cvShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text carries the app's own store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=xi.computer.notes"));

        NestedScrollView scroll = activity.findViewById(R.id.nsView);
        scroll.scrollTo(0, 300);
        assertEquals(300, scroll.getScrollY());
        activity.findViewById(R.id.cvUp).performClick();
        // Idling lets the posted scroll finish before the position is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void adFreeRewardIsGrantedOnlyForAnAdWatchedToTheEnd() {
        Activity activity = open();
        activity.findViewById(R.id.cvAdsFree).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer is accepted with watched-to-end off, so no reward is granted.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("Disabled"));

        // This time the ad counts as watched to the end, so accepting the offer grants the reward.
        RewardedAd.setWatchedToEnd(true);
        activity.findViewById(R.id.cvAdsFree).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("Disabled"));
        // The time left should be two hours from the grant. For example, 7,199,500 ms passes,
        // because it lies above 7,140,000 and does not exceed 7,200,000.
        long expiry = prefs.getLong("startTime", -1) - System.currentTimeMillis();
        assertTrue(expiry > 2 * HOUR - 60000 && expiry <= 2 * HOUR);

        // While the app is ad-free, tapping the offer shows a toast instead of a dialog.
        activity.findViewById(R.id.cvAdsFree).performClick();
        assertEquals(app.getString(R.string.enjoy_full_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adFreeOfferOfflineOnlyToasts() {
        Activity activity = open();
        goOffline();
        // Resetting the dialog record keeps an earlier dialog from spoiling the null check below.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.cvAdsFree).performClick();
        assertEquals(app.getString(R.string.connect_to_internet), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adFreeWindowIsClearedOnCreateOnlyOncePastItsExpiry() throws Exception {
        prefs.putBoolean("Disabled", true);
        // With the expiry an hour ahead, the flag stays set and no interstitial is preloaded.
        prefs.putLong("startTime", System.currentTimeMillis() + HOUR);
        open();
        assertTrue(prefs.getBoolean("Disabled"));
        assertNull(screen.getField("interstitialAd").get(null));

        // With the expiry 1 ms in the past, the next onCreate clears the flag.
        prefs.putLong("startTime", System.currentTimeMillis() - 1);
        open();
        assertFalse(prefs.getBoolean("Disabled"));
    }

    @Test
    public void exitDialogShowsTheCachedAdAndYesFinishesNoOnlyCloses() {
        Activity activity = open();
        // open() leaves a loaded native ad cached in AdHelper for the exit dialog.
        NativeAd cached = AdHelper.nativeAd;
        assertNotNull(cached);

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout banner = dialog.findViewById(R.id.linearAdsBanner);
        assertTrue(banner.getChildAt(0) instanceof NativeAdView);
        assertEquals("Test ad", ((TextView) banner.findViewById(R.id.ad_headline)).getText().toString());
        // For this ad the body is expected INVISIBLE, which keeps its space, and the icon GONE,
        // which removes it.
        assertEquals(View.INVISIBLE, banner.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.ad_icon).getVisibility());
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Opening the dialog again is expected to replace AdHelper's cached ad with a newly loaded
        // object.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertNotSame(cached, AdHelper.nativeAd);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // The positive button finishes the activity, while the negative one above only closed the
        // dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeChecksUpdatesAsksForStorageAndPreloadsTheInterstitial() throws Exception {
        Activity activity = open();
        assertNotNull(screen.getField("interstitialAd").get(null));
        // Only the second permission of the last request is checked, and it must be the storage
        // write permission.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void mainMenuOpensTheNextScreen() {
        Activity activity = open();
        activity.findViewById(R.id.mainMenu).performClick();
        // Dashboard's menu leads to NewChapters, and NewChapters' menu leads to IndexActivity.
        Class<?> next = screen == Dashboard.class ? NewChapters.class : IndexActivity.class;
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.qrCode).performClick();
        assertEquals(MyCompany.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
