/*
 * Launches the manifest's launcher activity with a fixed sugotoku ID of "S-123" and collects each
 * MediaPlayer created while the test runs. It splits the recorded native calls into two sets:
 * startCalls keeps what startup made, and calls() returns what happened after it.
 */
package org.RalveDex.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app from the manifest's launcher intent, as a device would, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningAppTest {
    protected Application app;
    protected Activity activity;
    protected final List<MediaPlayer> players = new ArrayList<>();
    protected List<List<Object>> startCalls;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The listener is installed before the activity is built, so players created during
        // startup are counted. It is static, so each test replaces it to point at its own list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra(RalveDexActivity.KEY_SUGOTOKU_ID, "S-123");
        // Clearing here drops calls left over from earlier tests, because no resetter empties the
        // list.
        NativeGameLibraryStandIn.CALLS.clear();
        activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // This snapshot keeps the startup calls, and the clear that follows leaves calls() holding
        // only what the test itself triggers.
        startCalls = new ArrayList<>(NativeGameLibraryStandIn.CALLS);
        NativeGameLibraryStandIn.CALLS.clear();
    }

    /** What reached the native side since the start. */
    static List<List<Object>> calls() {
        return NativeGameLibraryStandIn.CALLS;
    }

    /**
     * Builds an entry that equals a recorded one, for example call("setResourcePath", path)
     * matches a recorded [setResourcePath, path].
     */
    static List<Object> call(Object... nameAndArguments) {
        return Arrays.asList(nameAndArguments);
    }

    /**
     * Runs the tasks queued on the main looper, so work posted there takes effect before an
     * assertion.
     */
    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
