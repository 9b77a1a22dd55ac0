/*
 * Base class for the Robolectric UI tests. Before each test it starts an AppServer from the stubs
 * folder, points the App's host at that server, reports WIFI as connected, clears FileProvider's
 * static cache, connects MusicService bindings and grants storage permissions. After each test it
 * stops the server. Subclasses call start() to launch MainActivity the way the launcher does and
 * wait for Home. They then drive the screen with content(), idle() and waitUntil(). The activity
 * field holds the activity from the latest start(), so content() only works after start().
 */
package com.mitebex.den.denschulstart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mitebex.den.denschulstart.fragments.HomeFragment;
import com.mitebex.den.denschulstart.services.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** Starts the server stand-in and points the app at it; start() launches the app as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public abstract class AppTest {
    protected AppServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0, "stubs/server/store");
        // The host is read from the running server after it starts, so the app talks to whatever
        // address the server reports rather than to a fixed one.
        App.getInstance().host = server.url();
        // WIFI is marked connected before any launch, so the app sees a network on its very first
        // start.
        online(true);
        // Robolectric keeps statics between tests, each with new folders: FileProvider's cached roots go
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Registers a binder from a freshly created MusicService for this intent, so a bindService
        // call with a matching intent connects to a working service instead of getting no
        // connection.
        Application app = RuntimeEnvironment.getApplication();
        Intent music = new Intent(app, MusicService.class).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(music, new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(music));
        // Storage permissions are granted up front, so permission checks pass without a request
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Stops this test's server, so the next test's startServer can start its own.
        server.stop();
    }

    /** The device's WIFI and MOBILE networks as the system reports them: WIFI connected or not. */
    protected static void online(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    /**
     * Builds a NetworkInfo in the CONNECTED or DISCONNECTED state with subtype 0 and marked
     * available. newInstance takes no name, so mTypeName is set by reflection to make getTypeName
     * return the given name.
     */
    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Launches MainActivity; on the first start its content update restarts it once; waits for Home. */
    protected MainActivity start() {
        // Uses the package's launch intent, so MainActivity gets the same intent the launcher
        // would send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Stops waiting as soon as Home is shown or MainActivity has started another activity,
        // which is the restart after a first content update.
        waitUntil(() -> content() instanceof HomeFragment || shadowOf(activity).peekNextStartedActivity() != null);
        if (!(content() instanceof HomeFragment)) {
            // getNextStartedActivity removes the restart intent from the queue, and the new
            // activity replaces the old one in the activity field.
            activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            waitUntil(() -> content() instanceof HomeFragment);
        }
        return activity;
    }

    /**
     * Returns the fragment now in content_frame, or null if the frame is empty.
     */
    protected Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Runs every task queued on the main looper up to the current clock time.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep each, so it gives up after about 10 seconds. The
     * sleep lets background threads such as server requests make progress, and idle() then runs
     * the callbacks they posted. If the condition is already true, it returns without sleeping.
     * The final assert fails the test if the condition is still false.
     */
    protected static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
