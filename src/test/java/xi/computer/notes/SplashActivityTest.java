/*
 * Checks SplashActivity with a 300 ms wait set before setup: it shows its progress bar, then
 * starts Dashboard and finishes, while leaving and destroying it early starts nothing; idleUntil
 * comes from AppTest.
 */
package xi.computer.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTest {

    @Test
    public void splashShowsProgressThenStartsDashboardAndCloses() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // Set on the not yet created activity, so onCreate uses the short wait.
        controller.get().splashDuration = 300;
        SplashActivity splash = controller.setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressbar_splash).getVisibility());

        assertTrue(idleUntil(splash::isFinishing));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheWaitEndsStartsNothing() throws InterruptedException {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        controller.get().splashDuration = 300;
        SplashActivity splash = controller.setup().get();
        splash.onBackPressed();
        controller.pause().stop().destroy();
        // A real sleep of twice the wait, so a timer that outlived destroy would have fired by
        // now.
        Thread.sleep(600);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
