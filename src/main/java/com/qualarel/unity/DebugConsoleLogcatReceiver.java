package com.qualarel.unity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

/**
 * 运行环境检测，包含判断注入、反调试，以及退出应用的功能
 */
public class DebugConsoleLogcatReceiver {
    /**
     * countDots stops counting at maxDots + 1, so a result above maxDots means at least four dots.
     */
    private final int maxDots = 3;
    Activity activity;
    StringBuilder logBuilder;

    // 统计字符串中的点数，超过上限后停止计数
    private int countDots(String text) {
        int dots = 0;
        for (int i = 0; i < text.length() && dots <= maxDots; i++) {
            if (text.charAt(i) == '.')
                dots++;
        }

        return dots;
    }

    // 判断代码是否通过注入hook
    private boolean isHooked() {
        try {
            throw new Exception("");
        } catch (Exception ex) {
            StackTraceElement[] stackElements = ex.getStackTrace();
            int countHooks = 0;

            for (StackTraceElement element : stackElements) {
                if (element.getClassName().equals("com.android.internal.os.ZygoteInit"))
                    countHooks++;

                if (element.getClassName().equals("com.saurik.substrate.MS$2") && element.getMethodName().equals("invoked"))
                    countHooks++;

                if (element.getClassName().equals("de.robv.android.xposed.XposedBridge") && element.getMethodName().equals("main"))
                    countHooks++;

                if (element.getClassName().equals("de.robv.android.xposed.XposedBridge") && element.getMethodName().equals("handleHookedMethod"))
                    countHooks++;
            }

            // At least two matches are required, so a stack that matches only ZygoteInit returns
            // false.
            return countHooks > 1;
        }
    }

    private boolean isDebuggerAttached() {
        boolean debuggable = false;

        // If anything throws, the result is whatever was found before the throw.
        try {
            debuggable = Debug.isDebuggerConnected();

            if (!debuggable) {
                debuggable = (activity.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }

            if (!debuggable) {
                // 空循环耗时过长说明可能正在被单步调试
                long before = Debug.threadCpuTimeNanos();

                for (int i = 0; i <= 999999; i++) {

                }

                long after = Debug.threadCpuTimeNanos();
                // A million empty iterations using 10 ms (10,000,000 ns) or more of thread CPU
                // time counts as debugging.
                debuggable = (after - before) >= 10000000L;
            }
        } catch (Throwable ex) {
        }

        return debuggable;
    }

    public int checkEnvironment(Activity activity) {
        // exitApp uses this activity, so if this is never called it falls back to System.exit.
        this.activity = activity;

        logBuilder = new StringBuilder();

        boolean wrongEnvironment = false;

        String path = activity.getFilesDir().getPath();

        if (path.contains("999") || countDots(path) > maxDots) {
            wrongEnvironment = true;
        }

        // Every check runs even after an earlier one has tripped.
        if (isHooked()) {
            wrongEnvironment = true;
        }

        if (isDebuggerAttached()) {
            wrongEnvironment = true;
        }

        return wrongEnvironment ? 1 : 0;
    }

    // 退出应用
    public void exitApp() {
        if (activity == null) {
            System.exit(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAffinity();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        }
    }
}
