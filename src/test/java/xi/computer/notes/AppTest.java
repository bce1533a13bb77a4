package xi.computer.notes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Serves stubs/api/ on 127.0.0.1 and points ApiClient at it. Retrofit hands its callbacks to the
 * main looper only on an Android VM, so the VM name is set as a phone reports it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MockWebServer server;

    @Before
    public void startApi() throws IOException {
        System.setProperty("java.vm.name", "Dalvik");
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String file = Paths.get(request.getPath()).getFileName().toString();
                    return new MockResponse().setBody(new String(Files.readAllBytes(Paths.get("stubs/api", file))));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("api.baseUrl", server.url("/api/").toString());
    }

    @After
    public void stopApi() throws IOException {
        server.shutdown();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
