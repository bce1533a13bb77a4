/*
 * Walks the launch path under Robolectric. It builds SplashActivity, waits until it finishes,
 * builds Dashboard from the intent the splash started, and prints what the home screen shows. The
 * waits use idleUntil from AppTest, which runs the main looper so the callbacks for the served
 * JSON reach the views. Nothing is asserted, so the run fails only on an exception such as a
 * missing view or a null next intent.
 */
package xi.computer.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: starts the app from its launcher activity against stubs/api/ and
 * prints what each screen shows. Run with: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ProgressBar progress = splash.findViewById(R.id.progressbar_splash);
        System.out.println("== SplashActivity: progress bar " + (progress.isShown() ? "shown" : "hidden")
                + (progress.isIndeterminate() ? ", indeterminate" : ""));
        // The splash finishes on its own schedule. idleUntil returns after five seconds whether or
        // not it has finished, and the next intent may then be null.
        idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("   splash closed, next: " + next.getComponent().getShortClassName());

        // Passing the splash's intent on keeps any extras it set for the home screen.
        Activity home = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        RecyclerView links = home.findViewById(R.id.rvLinks);
        // Waits for both the link rows and the featured name, because they come from separate
        // responses.
        idleUntil(() -> links.getAdapter().getItemCount() > 0 && text(home, R.id.tvName).length() > 0);
        // Under Robolectric a RecyclerView has no child rows until it is measured and laid out, so
        // it is laid out 480 wide and up to 2000 tall before its rows are read.
        links.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        links.layout(0, 0, 480, links.getMeasuredHeight());
        System.out.println("== Dashboard (" + text(home, R.id.tvAppName) + ")");
        System.out.println("   featured: " + text(home, R.id.tvName) + " | " + text(home, R.id.tvDesc1)
                + " | " + text(home, R.id.tvDesc2) + " | " + text(home, R.id.tvDesc3));
        // Only rows created in that layout are printed, so a list taller than 2000 would show only
        // part of its links.
        for (int i = 0; i < links.getChildCount(); i++) {
            System.out.println("   link row " + (i + 1) + ": " + text(links.getChildAt(i), R.id.tvAppLinkName));
        }
        printCards((ViewGroup) home.findViewById(R.id.nsView), "   card: ");
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void printCards(ViewGroup group, String prefix) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Every card is printed except cvWeb, whose featured texts are printed above. The
            // recursion skips RecyclerViews, so link rows are not taken for cards.
            if (child instanceof androidx.cardview.widget.CardView && child.getId() != R.id.cvWeb) {
                System.out.println(prefix + label(child));
            } else if (child instanceof ViewGroup && !(child instanceof RecyclerView)) {
                printCards((ViewGroup) child, prefix);
            }
        }
    }

    private static String label(View card) {
        View label = card instanceof ViewGroup ? ((ViewGroup) card).getChildAt(0) : null;
        // A card's label is the text of its first child. Otherwise it is the card's resource entry
        // name, and getResourceEntryName throws for a card with no id.
        return label instanceof TextView ? ((TextView) label).getText().toString() : card.getResources().getResourceEntryName(card.getId());
    }
}
