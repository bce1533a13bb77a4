/*
 * Robolectric tests that open each listed screen class and drive its WebView the way the platform
 * would. Each test builds the activity through setup(), then uses the WebView shadow to reach the
 * installed WebViewClient, WebChromeClient, download listener and JavaScript bridge. It calls
 * these directly and checks what the screen started, loaded, showed or stored. Preferences written
 * with commit() change only the screens opened after the write in the same test. The stub's static
 * reward flag is shared by all tests, so it is reset after each one.
 */
package xi.computer.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import utils.AdPrefs;
import utils.AppConfig;
import xi.computer.notes.ui.AptitudeTest;

/**
 * The web screens' rules, once for each of the three web screens' code (OnlineEdu and ClassTrial run
 * AptitudeTest's).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebScreenRulesTest extends AppTest {

    /**
     * Each array holds the arguments for one constructor call, and "{0}" puts the class name into
     * the test name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // The names are relative to xi.computer.notes, and the constructor prefixes the package to
        // each one.
        return Arrays.asList(new Object[]{"MyCompany"}, new Object[]{"ui.AptitudeTest"}, new Object[]{"ui.EducationCorner"});
    }

    /**
     * This is the activity class under test for this run, resolved once by name.
     */
    private final Class<? extends Activity> screen;
    /**
     * This is only the URL handed to onPageFinished, and no assertion checks it.
     */
    private final String pageUrl = "https://www.appserver.example/page.html";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write the loader and JavaScript settings here before they open a screen.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    @SuppressWarnings("unchecked")
    public WebScreenRulesTest(String name) throws ClassNotFoundException {
        // A renamed class makes Class.forName throw, which fails the run at construction. The
        // unchecked cast is checked only when buildActivity uses the class.
        screen = (Class<? extends Activity>) Class.forName("xi.computer.notes." + name);
    }

    @After
    public void noReward() {
        // The stub's watchedToEnd flag is static, so a reward enabled in one test would otherwise
        // carry into the next.
        RewardedAd.setWatchedToEnd(false);
    }

    private Activity open() {
        // setup() drives create, start, resume and visible, so the client, listeners and first
        // load set up during creation are in place before a test inspects them.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static WebViewClient client(Activity activity) {
        // The shadow returns the client the screen passed to setWebViewClient, and tests call its
        // callbacks directly as the WebView would.
        return shadowOf(web(activity)).getWebViewClient();
    }

    private static String loaded(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Every public method with this name is invoked. A misspelled name invokes nothing and passes
     * silently, and boxed arguments such as 300 unbox to int parameters.
     */
    private static void call(Object bridge, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.invoke(bridge, args);
            }
        }
    }

    @Test
    public void loaderFollowsThePreferenceAndPageFinishedClearsIt() {
        Activity activity = open();
        // No loader preference has been stored yet, so opening the screen shows a ProgressDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        client(activity).onPageFinished(web(activity), pageUrl);
        assertFalse(dialog.isShowing());
        // Links marked [external] and links to other hosts leave the WebView, so the dialog stays
        // hidden.
        for (String away : new String[]{"[external]https://other.example/a", "https://other.example/page"}) {
            client(activity).shouldOverrideUrlLoading(web(activity), away);
            assertFalse(away, dialog.isShowing());
        }
        // A link under AppConfig.fallbackUrl stays in the WebView, so the dialog shows again.
        client(activity).shouldOverrideUrlLoading(web(activity), AppConfig.fallbackUrl + "next/");
        assertTrue(dialog.isShowing());

        int dialogs = ShadowDialog.getShownDialogs().size();
        // commit() writes synchronously, so the open on the next line already reads "pull" and
        // shows the swipe spinner instead of a dialog.
        settings.edit().putString("pref_webview_loader_list", "pull").commit();
        activity = open();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        assertTrue(swipe.isRefreshing());
        client(activity).onPageFinished(web(activity), pageUrl);
        assertFalse(swipe.isRefreshing());

        // With "never", neither the spinner nor a dialog appears.
        settings.edit().putString("pref_webview_loader_list", "never").commit();
        activity = open();
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void linksAreRoutedDownloadsHandedOutAndErrorsShowTheAssetPage() throws Exception {
        Activity activity = open();
        WebView web = web(activity);
        WebViewClient client = client(activity);
        String[][] handedOut = {
                {"tel:0123", Intent.ACTION_DIAL, "tel:0123"},
                {"sms:0123", Intent.ACTION_SENDTO, "sms:0123"},
                {"[external]https://other.example/a", Intent.ACTION_VIEW, "https://other.example/a"},
                {"file:///android_asset/[external]https://other.example/b", Intent.ACTION_VIEW, "https://other.example/b"}};
        for (String[] link : handedOut) {
            // Returning true tells the WebView not to load the link itself.
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            Intent intent = started(activity);
            assertEquals(link[0], link[1], intent.getAction());
            assertEquals(link[2], intent.getDataString());
        }

        // The host is upper-case, so this shows that the own host matches regardless of case. The
        // URL is loaded in place and no intent is started.
        String own = "https://APPSERVER.example/own/";
        assertTrue(client.shouldOverrideUrlLoading(web, own));
        assertEquals(own, loaded(activity));
        assertNull(started(activity));
        String other = "https://other.example/page";
        // The other host is handed to an ACTION_VIEW intent, and the WebView keeps the own page
        // loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        assertEquals(other, started(activity).getDataString());
        assertEquals(own, loaded(activity));

        // The arguments are the URL, user agent, content disposition, MIME type and length. The
        // file is handed out as an ACTION_VIEW intent on its URL.
        shadowOf(web).getDownloadListener().onDownloadStart("https://other.example/f.pdf", "", "", "application/pdf", 1);
        Intent download = started(activity);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://other.example/f.pdf", download.getDataString());

        // A host-lookup failure replaces the page with the asset named by R.string.error_page.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", other);
        String page = app.getString(R.string.error_page);
        assertEquals("file:///android_asset/" + page, loaded(activity));
        // open() throws if the asset is missing, so this line proves the error page ships with the
        // app.
        app.getAssets().open(page).close(); // shipped

        // With checkActivities(true), startActivity throws when nothing resolves the intent. The
        // next two lines show that tel and sms links are still consumed without a crash when no
        // dialer or messaging app exists.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0123"));
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:0123"));
    }

    @Test
    public void scriptBridgeToastsSnacksVibratesAndNotifiesOnlyWithJavaScriptOn() throws Exception {
        Activity activity = open();
        // This is the object the screen registered under the name "WebAppInterface".
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("WebAppInterface");
        call(bridge, "showToast", "Toast from page");
        assertEquals("Toast from page", ShadowToast.getTextOfLatestToast());
        // The bridge method is spelled "snakBar".
        call(bridge, "snakBar", "Snack from page");
        // The Snackbar appears through posted work, so the main looper is idled before its text
        // view is read.
        shadowOf(activity.getMainLooper()).idle();
        TextView snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Snack from page", snack.getText().toString());
        call(bridge, "vibrate", 300);
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        call(bridge, "newNotification", "Title", "Body");
        // The bridge posts its notification with id 1.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Title", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notice.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens Dashboard.
        assertEquals(Dashboard.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        // With JavaScript off, the screen both disables it and registers no bridge.
        settings.edit().putBoolean("pref_webview_javascript", false).commit();
        WebView off = web(open());
        assertFalse(off.getSettings().getJavaScriptEnabled());
        assertNull(shadowOf(off).getJavascriptInterface("WebAppInterface"));
    }

    @Test
    public void fileChooserAnswersWithThePickedItemOrTheCameraFile() {
        // Public folders sit in external storage, as on a phone; one folder for all runs, as
        // FileProvider caches its roots.
        Path storage = Paths.get("target", "external-storage").toAbsolutePath();
        // Both the external root and the public folders point at the same directory.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        // A fake camera activity is registered for ACTION_IMAGE_CAPTURE with CATEGORY_DEFAULT, the
        // category implicit starts match on. Without it, the chooser tested below would carry no
        // camera intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        Activity activity = open();
        WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        // True means the screen takes the request and will answer the callback, and answers::add
        // records every answer, null included.
        assertTrue(chrome.onShowFileChooser(web(activity), answers::add, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri picked = Uri.parse("content://media/external/images/7");
        // A result that carries data answers with that Uri alone.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        // A null result intent and a result intent without data both count as a camera shot, so
        // the answer is the EXTRA_OUTPUT file, compared by file name only.
        for (Intent noData : new Intent[]{null, new Intent()}) {
            chrome.onShowFileChooser(web(activity), answers::add, null);
            chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The camera intent is the first of the chooser's initial intents.
            Intent shot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
            Uri file = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera gets a content Uri rather than a file path.
            assertEquals("content", file.getScheme());
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, noData);
            assertEquals(file.getLastPathSegment(), answers.get(answers.size() - 1)[0].getLastPathSegment());
        }

        chrome.onShowFileChooser(web(activity), answers::add, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // One pick and two shots give three answers, so the cancel is the fourth answer, and it is
        // null.
        assertEquals(4, answers.size());
        assertNull(answers.get(3));

        // A second request while one is pending answers the earlier callback with null, so the
        // count goes from 4 to 5 with answers[4] null.
        chrome.onShowFileChooser(web(activity), answers::add, null);
        chrome.onShowFileChooser(web(activity), answers::add, null);
        assertEquals(5, answers.size());
        assertNull(answers.get(4));
    }

    @Test
    public void backWalksWebHistoryThenClosesAndDashboardButtonCloses() {
        Activity activity = open();
        // With two history entries canGoBack is true, so the first back press calls goBack. The
        // shadow then drops an entry and the second press finishes the screen.
        shadowOf(web(activity)).pushEntryToHistory(loaded(activity));
        shadowOf(web(activity)).pushEntryToHistory(AppConfig.fallbackUrl + "next/");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = open();
        // The dashboard button finishes the screen instead of starting Dashboard.
        activity.findViewById(R.id.ll_dahboard).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsButtonOffersTheAdFreeRewardByTheHomeScreenRules() {
        // AdPrefs reads the "Disabled" and "startTime" values the screen writes when a reward is
        // granted.
        AdPrefs prefs = new AdPrefs(app);
        Activity activity = open();
        View ads = activity.findViewById(R.id.ll_ads);
        // Without a full watch the stub grants nothing and "Disabled" stays false. With a full
        // watch it becomes true.
        for (boolean watched : new boolean[]{false, true}) {
            RewardedAd.setWatchedToEnd(watched);
            ads.performClick();
            // Accepting the offer loads the rewarded ad, which the stub delivers through the main
            // looper, hence the idle.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(watched, prefs.getBoolean("Disabled"));
        }
        // startTime holds the end of the ad-free window. For example, 7,200,000 ms is 2 hours, and
        // the lower bound of 7,140,000 allows one minute for the test to run.
        long left = prefs.getLong("startTime", 0) - System.currentTimeMillis();
        assertTrue(left > 7_140_000 && left <= 7_200_000);

        // While ad-free is active, the button only toasts enjoy_full_app.
        ads.performClick();
        assertEquals(app.getString(R.string.enjoy_full_app), ShadowToast.getTextOfLatestToast());
        // The network check comes first, so even while ad-free, no active network gives
        // connect_to_internet and no dialog. The reset clears the earlier dialog so that
        // assertNull sees only this click.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowAlertDialog.reset();
        ads.performClick();
        assertEquals(app.getString(R.string.connect_to_internet), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
