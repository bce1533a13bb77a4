/*
 * Runs under Robolectric to check two behaviours: the app's messaging service logs what a
 * delivered message carries, and the web screen's bottom bar slides by its own height as the page
 * scrolls vertically. deliver resolves the service from the manifest, fills the intent with
 * key/value extras, starts the service and returns the lines logged under TAG. The push tests
 * compare these lists whole, so the order and exact text of the lines matter. webScreen puts the
 * layout in a real window so the bar is measured, and scroll replays one touch nested-scroll
 * sequence, then idles the main looper so any slide finishes.
 */
package xi.computer.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages are logged, and the web screens' bottom bar follows vertical scrolls. */
@RunWith(RobolectricTestRunner.class)
public class PushAndBottomBarTest {

    /**
     * Must match the tag the service logs under; deliver filters the log by it, so a different tag
     * gives an empty list.
     */
    private static final String TAG = "MyFirebaseMsgService";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a message to the service the manifest registers for MESSAGING_EVENT; returns what it logged. */
    private List<String> deliver(String... extras) throws ClassNotFoundException {
        // Setting the package limits resolution to this app's own manifest entries.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        // Exactly one service must answer the action, since the class started below is taken from
        // the first match.
        assertEquals(1, services.size());
        // Extras come as alternating key, value pairs, e.g. ("from", "1234") becomes one extra
        // from=1234; an odd count throws on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            event.putExtra(extras[i], extras[i + 1]);
        }
        // Cleared before starting, so only this delivery's lines are returned and one test can
        // call deliver several times.
        ShadowLog.clear();
        // Loads the class the manifest names and requires it to extend MyFirebaseMessagingService;
        // otherwise asSubclass throws ClassCastException.
        Class<? extends MyFirebaseMessagingService> service =
                Class.forName(services.get(0).serviceInfo.name).asSubclass(MyFirebaseMessagingService.class);
        // startCommand hands the intent to the created service as one incoming message.
        Robolectric.buildService(service, event).create().startCommand(0, 1);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            logged.add(item.msg);
        }
        return logged;
    }

    @Test
    public void deliveredMessageLogsSenderDataAndNotificationBody() throws Exception {
        // google.message_id and gcm.notification.body are read as message fields, so only
        // chapter=7 is left in the data payload.
        List<String> logged = deliver("from", "/topics/notes", "google.message_id", "0:1",
                "chapter", "7", "gcm.notification.body", "New notes are out");
        assertEquals(List.of("From: /topics/notes", "Message data payload: {chapter=7}",
                "Message Notification Body: New notes are out"), logged);
    }

    @Test
    public void messageLogsOnlyThePartsItCarries() throws Exception {
        // A line appears only for a part the message has; a sender alone gives the single From
        // line.
        assertEquals(List.of("From: 1234"), deliver("from", "1234"));
        assertEquals(List.of("From: 1234", "Message data payload: {chapter=7}"), deliver("from", "1234", "chapter", "7"));
        assertEquals(List.of("From: 1234", "Message Notification Body: Hi"), deliver("from", "1234", "gcm.notification.body", "Hi"));
    }

    /** The web screens' layout, shown in a window. */
    private CoordinatorLayout webScreen() {
        // The themed wrapper gives the Material widgets the app theme they need to inflate.
        CoordinatorLayout screen = (CoordinatorLayout) LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme))
                .inflate(R.layout.activity_company, null);
        // Attaching the layout to an activity window and idling lets layout run, so the bar gets
        // the nonzero height the tests rely on.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static BottomNavigationView bar(CoordinatorLayout screen) {
        // Relies on the layout's child order: child 0 is the content, child 1 the bottom bar.
        return (BottomNavigationView) screen.getChildAt(1);
    }

    /** One nested scroll of the web page by dy, as the content's nested-scrolling parent reports it. */
    private static boolean scroll(CoordinatorLayout screen, int axes, int dy) {
        View content = screen.getChildAt(0);
        WebView page = screen.findViewById(R.id.webView);
        // Returns whether a child's behavior takes this axis; only then is the scroll accepted,
        // and the pre-scroll and stop are still sent either way.
        boolean followed = screen.onStartNestedScroll(content, page, axes, ViewCompat.TYPE_TOUCH);
        if (followed) {
            screen.onNestedScrollAccepted(content, page, axes, ViewCompat.TYPE_TOUCH);
        }
        screen.onNestedPreScroll(page, 0, dy, new int[2], ViewCompat.TYPE_TOUCH);
        screen.onStopNestedScroll(page, ViewCompat.TYPE_TOUCH);
        // Advancing the clock a second lets the bar's slide animation end before its translation
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return followed;
    }

    @Test
    public void bottomBarSlidesOutOnScrollDownAndBackOnScrollUp() {
        CoordinatorLayout screen = webScreen();
        BottomNavigationView bar = bar(screen);
        // The bar's behavior must come from the layout; without it the scroll calls would never
        // reach the bar.
        assertTrue(((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior() instanceof ScrollHandler);
        assertTrue(bar.getHeight() > 0);

        // A scroll of 40 moves the bar by its full height, not by 40, so it hides completely.
        assertTrue(scroll(screen, ViewCompat.SCROLL_AXIS_VERTICAL, 40));
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.01f);
        scroll(screen, ViewCompat.SCROLL_AXIS_VERTICAL, -40);
        assertEquals(0f, bar.getTranslationY(), 0.01f);
    }

    @Test
    public void barIgnoresSidewaysAndZeroScrollsAndDependsOnSnackbars() {
        CoordinatorLayout screen = webScreen();
        BottomNavigationView bar = bar(screen);
        // A sideways scroll is refused at the start, so the bar keeps its place.
        assertFalse(scroll(screen, ViewCompat.SCROLL_AXIS_HORIZONTAL, 40));
        assertEquals(0f, bar.getTranslationY(), 0.01f);
        scroll(screen, ViewCompat.SCROLL_AXIS_VERTICAL, 0);
        assertEquals(0f, bar.getTranslationY(), 0.01f);

        // Once hidden, a zero scroll leaves the bar hidden, because dy 0 counts as neither
        // direction.
        scroll(screen, ViewCompat.SCROLL_AXIS_VERTICAL, 40);
        scroll(screen, ViewCompat.SCROLL_AXIS_VERTICAL, 0);
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.01f);

        // The content is no dependency of the bar, but a shown snackbar becomes one, so the bar's
        // behavior is told about it.
        assertFalse(screen.getDependencies(bar).contains(screen.getChildAt(0)));
        Snackbar snackbar = Snackbar.make(screen, "Saved", Snackbar.LENGTH_LONG);
        snackbar.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getDependencies(bar).contains(snackbar.getView()));
    }
}
