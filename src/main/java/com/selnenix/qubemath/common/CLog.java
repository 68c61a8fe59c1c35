/*
 * Wraps android.util.Log behind the global log_on switch, prefixes every line with the calling
 * file and line, and splits long messages into 128-character pieces. setContext logs the package
 * name and version and replaces the default tag, which is "hak.Log" until then. e and the
 * two-argument println both pass a null tag to the three-argument println, which does the work.
 */
package com.selnenix.qubemath.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class CLog {
    public static Context appContext;
    // 디버깅할 때 로그를 찍으려면 log_on값을 true로, 배포 시 로그를 안 찍으려면 false로 바꿔주시면 됩니다.
    public static boolean log_on = true;

    /**
     * Longest piece of a message written per Log call; a longer message spans several log lines.
     */
    static final int BUF_MAXLENGTH = 128;
    static final String BUF_HEADER = "[HAK] ";
    static final String TAG = "hak.Log";
    /**
     * Default tag for calls without one, replaced by setContext.
     */
    static String TAG_APP = "hak.Log";

    private static String null_message = "the message is 'null'";

    public static int e(String msg) {
        return println(Log.ERROR, null, msg);
    }

    /**
     * Logs the package name and version and uses the last segment of the package name as the
     * default tag, so com.selnenix.qubemath gives "qubemath".
     */
    public static void setContext(Context context) {
        appContext = context;
        PackageManager pm = appContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            Log.e(TAG,
                    "[HAK] ====================================================================================================================");
            Log.e(TAG, BUF_HEADER + "PackageName : " + pi.packageName + " [Version : " + pi.versionName + " ] [ " + pi.versionCode + " ] ");
            String str[] = pi.packageName.split("[.]");
            TAG_APP = str[str.length - 1];
            Log.e(TAG, BUF_HEADER + "Header set to : ===> \"" + TAG_APP + "\" <===");
            Log.e(TAG,
                    "[HAK] ====================================================================================================================");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int println(int priority, String msg) {
        return println(priority, null, msg);
    }

    /**
     * Returns 0 without logging when log_on is false; otherwise it returns the full message
     * length. A null msg becomes null_message and a null tag becomes TAG_APP.
     */
    public static int println(int priority, String tag, String msg) {
        if (log_on) {
            if (msg == null) {
                msg = null_message;
            }
            int max_length, length = msg.length();
            int cnt = 0;
            tag = tag != null ? tag : TAG_APP;

            // Frame 0 is this method and frame 1 is the e or two-argument println wrapper, so
            // frame 2 is the code that called the wrapper.
            Exception exc = new Exception();
            StackTraceElement[] stacks = exc.getStackTrace();
            StackTraceElement stack = stacks[2];
            String header_temp = BUF_HEADER + stack.getFileName() + ":" + stack.getLineNumber();
            // A 300-character message goes out as pieces at offsets 0, 128 and 256 with lengths
            // 128, 128 and 44, labelled [0:0], [1:128] and [2:256].
            for (int offset = 0; length > offset; offset += BUF_MAXLENGTH) {
                max_length = Math.min(length - offset, BUF_MAXLENGTH);
                Log.println(priority, tag, header_temp + " [" + cnt++ + ":" + offset + "] "
                        + msg.substring(offset, max_length + offset));
            }
            return length;
        }
        return 0;
    }
}
