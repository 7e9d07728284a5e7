/*
 * Runs a check with one or two frames from this class on the stack.
 */
package de.robv.android.xposed;

/** Test helper: puts frames named as Xposed's on the stack while a check runs. */
public class XposedBridge {
    public static void main(Runnable check) {
        check.run();
    }

    /**
     * Calls main, so the stack shows two frames from this class.
     */
    public static void handleHookedMethod(Runnable check) {
        main(check);
    }
}
