/*
 * Drives the app from its launcher activity, SplashActivity, through start-up against a content
 * server, and checks which screen start-up ends on. The happy path starts
 * OfflineBackgroundService, hands over to MainActivity and waits for the home fragment's cards.
 * Other tests change what the server serves: it is down, a required zip is missing, or config.json
 * asks for a newer version. Each of those tests checks that MainActivity stays shut or that an
 * update dialog appears. Tests that replace the server restore the default one with server() in a
 * finally block, so later tests see the usual content.
 */
package com.calnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnoria.AppTest;
import com.calnoria.core.home.HomeFragment;
import com.calnoria.core.update.ForceUpdateDialogFragment;
import com.calnoria.core.update.UpdateDialogFragment;
import com.calnoria.core.urlapi.CommonURLSchemeReceiverActivity;
import com.calnoria.services.implementations.OfflineBackgroundService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app from its launcher activity to the main screen. It is also the README's start
 * command, which saves a PNG of each screen it reached under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void launcherReachesMainScreenWithDefaultMenuItem() throws IOException {
        // The service assertion comes before startNext and the isAppRunning check sits between
        // them, so the flag is shown to stay false until MainActivity itself is built.
        server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        saveScreen(splash, "1-splash");
        waitFor("MainActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(OfflineBackgroundService.class.getName(),
                shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertFalse(CoreApplication.isAppRunning());
        MainActivity main = startNext(splash, MainActivity.class);
        assertTrue(CoreApplication.isAppRunning());
        // The cards container is looked up only once HomeFragment is in main_frame, because before
        // that findViewById finds no such view and the cast would hold null.
        waitFor("home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HomeFragment);
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.homescreen_view_articleview_cards);
        waitFor("home screen content", () -> cards.getChildCount() > 0);
        saveScreen(main, "2-main");
    }

    @Test
    public void serverDownShowsErrorViewAndRefreshReachesMainScreen() {
        // With no server, the splash must show its error layout with the network header, and the
        // app must not count as running.
        stopServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View errorView = splash.findViewById(R.id.error_layout);
        waitFor("error view", () -> errorView.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.error_view_network_main),
                ((TextView) splash.findViewById(R.id.error_layout_header)).getText().toString());
        assertFalse(CoreApplication.isAppRunning());

        // The server comes back before the refresh click, so the retry can load content and reach
        // MainActivity.
        server();
        splash.findViewById(R.id.error_layout_refresh_button).performClick();
        waitFor("MainActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        startNext(splash, MainActivity.class);
    }

    @Test
    public void missingRequiredZipShowsErrorViewAndKeepsMainScreenShut() throws IOException {
        Path content = contentCopy();
        // Renaming zips/paywall to zips/gone means the server no longer has that zip. The test
        // expects start-up to stop on the error view and start no activity.
        Files.move(content.resolve("zips/paywall"), content.resolve("zips/gone"));
        serverWith(content.toFile());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            View errorView = splash.findViewById(R.id.error_layout);
            waitFor("error view", () -> errorView.getVisibility() == View.VISIBLE);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            server();
        }
    }

    @Test
    public void forcedUpdateKeepsMainScreenShut() throws IOException {
        // A minimum version of 2.0.0 must bring a ForceUpdateDialogFragment that cannot be
        // cancelled, and neither the main activity nor the background service may start.
        serverWith(contentRequiring("minimum", "2.0.0"));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor("update dialog", () -> splash.getFragmentManager().findFragmentByTag("update") != null);
            DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("update");
            assertTrue(dialog instanceof ForceUpdateDialogFragment);
            assertFalse(dialog.isCancelable());
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertNull(shadowOf(splash).getNextStartedService());

            // A deep link while the dialog is up goes to the splash, which shows it again.
            Uri link = Uri.parse(splash.getString(R.string.appscheme_prefix) + "://open/publication/daily/issue/issue-1");
            // The receiver is built with an ACTION_VIEW intent for the app's own scheme. It must
            // forward to SplashActivity, not to the issue, while the forced update is pending.
            CommonURLSchemeReceiverActivity receiver = Robolectric.buildActivity(CommonURLSchemeReceiverActivity.class,
                    new Intent(Intent.ACTION_VIEW, link)).setup().get();
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server();
        }
    }

    @Test
    public void minimumVersionWithATrailingZeroIsMetByTheInstalledVersion() throws IOException {
        serverWith(contentRequiring("minimum", "1.0.0.0"));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor("MainActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
            assertNull(splash.getFragmentManager().findFragmentByTag("update"));
        } finally {
            server();
        }
    }

    @Test
    public void optionalUpdateShowsOnceInItsInterval() throws IOException {
        // A "latest" version of 2.0.0 gives an optional update: the dialog appears on
        // MainActivity, not on the splash, and is a plain UpdateDialogFragment.
        serverWith(contentRequiring("latest", "2.0.0"));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor("MainActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup();
            DialogFragment dialog = (DialogFragment) main.get().getFragmentManager().findFragmentByTag("update");
            assertTrue(dialog instanceof UpdateDialogFragment);
            assertFalse(dialog instanceof ForceUpdateDialogFragment);
            dialog.dismiss();

            // Pausing and resuming re-runs the resume path. After the dismiss, no new dialog may
            // come back within the same interval.
            main.pause().resume();
            idleFrame();
            assertNull(main.get().getFragmentManager().findFragmentByTag("update"));
        } finally {
            server();
        }
    }

    /** A copy of the sample content whose configuration's update spec asks for the given version. */
    private static File contentRequiring(String spec, String version) throws IOException {
        Path copy = contentCopy();
        Path config = copy.resolve("config.json");
        String json = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // Only the first match is rewritten. The match is the versionString value inside the
        // object keyed by spec, and [^}]* stops the search at that object's closing brace. For
        // example, with spec "minimum", the text "minimum": {"versionString": "1.0.0"} becomes
        // "minimum": {"versionString": "2.0.0"}, and a "latest" block is left alone. If nothing
        // matches, the file is written back unchanged.
        json = json.replaceFirst("(\"" + spec + "\"\\s*:\\s*\\{[^}]*\"versionString\"\\s*:\\s*)\"[^\"]*\"", "$1\"" + version + "\"");
        Files.write(config, json.getBytes(StandardCharsets.UTF_8));
        return copy.toFile();
    }

    private static void saveScreen(Activity activity, String name) throws IOException {
        // Idling first lets pending layout run, so the decor view has its final size before it is
        // measured. Bitmap.createBitmap throws when a width or height is zero.
        idleFrame();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The return value of mkdirs is ignored, because it is false when the directory already
        // exists. The path is relative to the test's working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
