package com.calnoria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;
import com.calnoria.services.factories.ServiceFactory;
import com.schibsted.android.sdk.SPiDClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.ContentServer;

/**
 * Base of the app's tests: the stand-in content server runs on the port of the app's
 * config_endpoint resource, and each test starts from a fresh ServiceFactory and sign-in state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static ContentServer server;
    private static File serverContent;

    protected static synchronized ContentServer server() {
        // The default sample content. A test that passes the same folder again reuses the running
        // server.
        return serverWith(new File("stubs/content"));
    }

    /** (Re)starts the server on the config port with the given content folder, unless it already serves it. */
    protected static synchronized ContentServer serverWith(File content) {
        // The port is fixed by the config, so the old server has to stop before one with other
        // content can bind it.
        if (server != null && !serverContent.equals(content)) {
            stopServer();
        }
        if (server == null) {
            // The app sends its requests to config_endpoint, so the server has to listen on
            // exactly that port.
            Uri endpoint = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.config_endpoint));
            server = new ContentServer(endpoint.getPort(), content);
            serverContent = content;
            startOnFreedPort(server);
        }
        return server;
    }

    /** The port of a server just stopped is now and then still held for a moment: try again. */
    private static void startOnFreedPort(ContentServer server) {
        // Up to 50 tries, 100 ms apart: about 5 s before the IOException fails the test.
        for (int tries = 1; ; tries++) {
            try {
                server.start();
                return;
            } catch (IOException e) {
                if (tries == 50) {
                    throw new RuntimeException(e);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw new RuntimeException(interrupted);
                }
            }
        }
    }

    /** Each test class may run in its own sandbox, with its own copy of this class: stop its server. */
    @AfterClass
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            // Cleared so that the next serverWith starts a new server instead of returning a
            // stopped one.
            server = null;
        }
    }

    /**
     * Frames run only as waitFor advances the clock, so an endless animation (the image loading
     * spinner) can't keep the looper busy forever.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resetApp() throws ReflectiveOperationException {
        // Services, the access token and products are static, so each is cleared to keep one
        // test's state out of the next.
        ServiceFactory.clear();
        SPiDClient.getInstance().clearAccessToken();
        SPiDClient.clearProducts();
        // The support library's LocalBroadcastManager outlives the test in the sandbox; a fresh one
        // keeps the resumed activities of this test from getting the next test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A copy of the sample content, for a test that changes what the server holds. */
    protected static Path contentCopy() throws IOException {
        Path source = Paths.get("stubs/content");
        Path copy = Files.createTempDirectory("content");
        // Files.walk yields a folder before its contents, so each folder exists before files are
        // copied into it. The walk's first entry is the source itself; it maps onto the copy,
        // which createDirectories accepts as already there.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        return copy;
    }

    /** Makes the content's "daily" publication one that has no issues yet. */
    protected static void withoutIssues(Path content) throws IOException {
        Path publication = content.resolve("publications/daily.json");
        String json = new String(Files.readAllBytes(publication), StandardCharsets.UTF_8);
        // Keeps everything before the "issues" key and closes the object after an empty array.
        // This needs "issues" to be the last key of the top-level object. Without the key, indexOf
        // gives -1 and substring throws.
        Files.write(publication, json.substring(0, json.indexOf("\"issues\"")).concat("\"issues\": []}").getBytes(StandardCharsets.UTF_8));
    }

    /** The first view of the given type in the tree under view. */
    protected static <T> T find(View view, Class<T> type) {
        // Depth-first, with the view itself checked first. Returns null when nothing in the tree
        // matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while the services answer on their threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 20 s limit. The assertion fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each pass runs the main looper, so callbacks the service threads have posted get
            // handled. The sleep gives those threads real time to answer.
            idleFrame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more frame, so work posted together with the change that met the condition runs
        // before the test goes on.
        idleFrame();
    }

    /** Runs the main looper one frame on. */
    protected static void idleFrame() {
        // Frames are paused, so moving the clock 20 ms is what lets a frame run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Starts the activity that the last started intent of {@code from} names. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue. The waits use
        // peekNextStartedActivity so the intent is still here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + next,
                next != null && type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
