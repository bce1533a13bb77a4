/*
 * For each screen, opens Dashboard and waits until it has stored its config, then clicks each
 * home-screen card that leads to the screen. For every click it checks that the started intent
 * targets the screen, and that a screen built from that intent loads the URL from the stored
 * config. After the store is cleared, the same intent must load the screen's default URL instead.
 */
package xi.computer.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import models.AdConfigResponse;
import storage.ConfigStore;
import utils.AppConfig;

/**
 * Each web screen opens from its home-screen card and loads its URL.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebScreensTest extends AppTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(
                new Object[]{"MyCompany", new int[]{R.id.qrCode}, -1, AppConfig.fallbackUrl},
                new Object[]{"ui.OnlineEdu", new int[]{R.id.ivItem1, R.id.ivItemHandle}, 0, AppConfig.onlineEduUrl},
                new Object[]{"ui.ClassTrial", new int[]{R.id.cvAds1}, 1, AppConfig.classTrialUrl},
                new Object[]{"ui.AptitudeTest", new int[]{R.id.cvAds2}, 2, AppConfig.aptitudeTestUrl},
                new Object[]{"ui.EducationCorner", new int[]{R.id.cvAds3}, 3, AppConfig.EDUCATION_CORNER_URL});
    }

    private final Class<? extends Activity> screen;
    private final int[] cards;
    /**
     * This is the offer index, and a negative value means the screen loads AppConfig.primaryUrl.
     */
    private final int entry;
    private final String defaultUrl;
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    public WebScreensTest(String name, int[] cards, int entry, String defaultUrl) throws ClassNotFoundException {
        screen = (Class<? extends Activity>) Class.forName("xi.computer.notes." + name);
        this.cards = cards;
        this.entry = entry;
        this.defaultUrl = defaultUrl;
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static String loaded(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensFromItsCardAndLoadsItsUrlWithAndWithoutStoredConfig() throws Exception {
        // This opens the same store the app uses, named app_name followed by "pref".
        ConfigStore store = new ConfigStore(app, app.getString(R.string.app_name) + "pref");
        Activity home = Robolectric.buildActivity(Dashboard.class).setup().get();
        // The test fails if Dashboard never fills the store while the looper is idled.
        assertTrue(idleUntil(() -> store.getEntries() != null));
        // The expected URL is read from the same JSON file, resolved against the working
        // directory, at this row's offer index.
        String configured = entry < 0 ? AppConfig.primaryUrl
                : new Gson().fromJson(new FileReader("stubs/api/xilinks.json"), AdConfigResponse.class).getOffers().get(entry).getUrl();
        Intent intent = null;
        for (int card : cards) {
            // OnlineEdu has two cards, and each one must start the same screen with the same URL.
            home.findViewById(card).performClick();
            intent = started(home);
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            assertEquals(configured, loaded(Robolectric.buildActivity(screen, intent).setup().get()));
        }
        // With the store emptied, the last card's intent must now give the screen's default URL.
        store.clear();
        assertEquals(defaultUrl, loaded(Robolectric.buildActivity(screen, intent).setup().get()));
    }
}
