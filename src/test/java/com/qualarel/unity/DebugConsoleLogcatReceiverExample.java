/*
 * Runs the environment check once against a Robolectric activity, then calls exitApp and prints
 * whether that activity is now finishing, so both results can be read from the console.
 */
package com.qualarel.unity;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: does the Unity script's part, with Robolectric standing in for Unity and the device.
 * Run it with: mvn -q test -Dtest=DebugConsoleLogcatReceiverExample
 */
@RunWith(RobolectricTestRunner.class)
public class DebugConsoleLogcatReceiverExample {
    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so the receiver sees a
        // running activity rather than a bare instance.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DebugConsoleLogcatReceiver receiver = new DebugConsoleLogcatReceiver();
        System.out.println("checkEnvironment: " + receiver.checkEnvironment(activity));
        // This is called after checkEnvironment, so exitApp acts on the activity that was just
        // checked.
        receiver.exitApp();
        System.out.println("after exitApp, activity finishing: " + activity.isFinishing());
    }
}
