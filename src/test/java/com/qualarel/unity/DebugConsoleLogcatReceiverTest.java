/*
 * Checks which environments make checkEnvironment return 1 instead of 0: an unusual
 * files-directory path, the debuggable flag, or stacked Xposed-named frames. It also checks that
 * exitApp finishes the activity that was checked.
 */
package com.qualarel.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import de.robv.android.xposed.XposedBridge;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugConsoleLogcatReceiverTest {
    /**
     * Overrides getFilesDir so a test can set any path through the mutable field, and the check
     * reads it instead of Robolectric's default directory.
     */
    public static class PathActivity extends Activity {
        String path = "/data/user/0/com.example.game/files";

        @Override
        public File getFilesDir() {
            return new File(path);
        }
    }

    /**
     * JUnit builds a new instance for each test, so the path and flag changes made in one test
     * never carry over to another.
     */
    private final PathActivity activity = Robolectric.buildActivity(PathActivity.class).create().get();
    private final DebugConsoleLogcatReceiver receiver = new DebugConsoleLogcatReceiver();

    private int checkWithPath(String path) {
        activity.path = path;
        return receiver.checkEnvironment(activity);
    }

    @Test
    public void plainEnvironmentPasses() {
        assertEquals(0, receiver.checkEnvironment(activity));
    }

    @Test
    public void clonedOrVirtualPathsTrip() {
        // User id 999 trips the check; one extra dotted segment after the package name still
        // passes, and two extra segments trip it.
        assertEquals(1, checkWithPath("/data/user/999/com.example.game/files"));
        assertEquals(0, checkWithPath("/data/user/0/com.example.game.x/files"));
        assertEquals(1, checkWithPath("/data/user/0/com.example.game.x.y/files"));
    }

    @Test
    public void debuggableAppTrips() {
        // The change is made on the shared ApplicationInfo, so the receiver sees the flag when it
        // reads it through the activity.
        activity.getApplicationContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(1, receiver.checkEnvironment(activity));
    }

    @Test
    public void twoHookFramesTripAndOneDoesNot() {
        // A one-slot array lets the lambda store its result, because a captured local must be
        // effectively final.
        int[] result = new int[1];
        XposedBridge.main(() -> result[0] = receiver.checkEnvironment(activity));
        assertEquals(0, result[0]);
        // handleHookedMethod calls main, so the check runs under two XposedBridge frames, whereas
        // main alone adds one.
        XposedBridge.handleHookedMethod(() -> result[0] = receiver.checkEnvironment(activity));
        assertEquals(1, result[0]);
    }

    @Test
    public void exitAppFinishesTheCheckedActivity() {
        // The check is run first so that exitApp has an activity to finish.
        receiver.checkEnvironment(activity);
        receiver.exitApp();
        assertTrue(activity.isFinishing());
    }
}
