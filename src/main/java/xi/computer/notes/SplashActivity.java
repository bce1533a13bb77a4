/*
 * Shows an indeterminate progress bar while a background thread waits about three seconds, then
 * opens Dashboard and closes itself. The thread checks splashDuration in 100 ms steps, so an
 * interrupt from onDestroy ends the wait early. In that case Dashboard is not started, but the
 * splash still finishes.
 */
package xi.computer.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class SplashActivity extends Activity {

    /**
     * Set to false on the first touch-down.
     */
    protected boolean touchPending = true;

    /**
     * Wait time in milliseconds, compared against a counter that grows by 100 ms per sleep.
     */
    protected long splashDuration = 3000;

    private ProgressBar progressBar;

    private Thread splashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressbar_splash);
        progressBar.setIndeterminate(true);


        splashThread = new Thread(){
            @Override
            public void run(){
                try {
                    try {
                        // The counter starts at 100, so with 3000 the loop sleeps 29 times, about
                        // 2.9 seconds in total.
                        long ms = 100;
                        while (ms < splashDuration) {
                            sleep(100);
                            ms += 100;
                        }
                        Intent intent = new Intent(SplashActivity.this, Dashboard.class);
                        startActivity(intent);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Runs on both the normal and the interrupted path, so the splash never stays
                    // on screen once the thread ends.
                    finish();
                }

            }
        };

        splashThread.start();

    }

    /**
     * Leaving before the wait ends interrupts it, so Dashboard is not started after the user has
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashThread.interrupt();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPending = false;
        }
        // Returning true consumes every touch event.
        return true;
    }
}
