/*
 * Static helpers for Korean text detection, the sound and music flags kept in the private
 * QUIZ_CONFIG preferences, drawable lookup by file name, a single reused toast and a memory report
 * through CLog. Both flags read as true until they are set. The setters write with commit and
 * return whether the write succeeded.
 */
package com.selnenix.qubemath.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.widget.Toast;

public class Util {

    private static final int MODE = Context.MODE_PRIVATE;
    private static final String CONFIG = "QUIZ_CONFIG";
    private static final String SOUND = "SOUND_SETTING";
    private static final String BGM = "BGM_SETTING";

    static Toast toast;
    private static final String IMAGE_FILE_HEADER = "android_";

    /**
     * True when at least one character is a Hangul syllable or compatibility jamo, so "abc가"
     * counts; an empty string gives false.
     */
    public static boolean checkKorean(String n) {
        // 유니코드 한글 음절/자모 범위로 한글체크.
        boolean isKorean = false;
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (('\uac00' <= c && c <= '\ud7a3') || ('\u3131' <= c && c <= '\u318e'))
                isKorean = true;
        }
        return isKorean;
    }


    public static boolean setBGMSetting(Context context, boolean set) {
        SharedPreferences pref = context.getSharedPreferences(CONFIG, MODE);
        return pref.edit().putBoolean(BGM, set).commit();
    }

    public static boolean getBGMSetting(Context context) {
        return context.getSharedPreferences(CONFIG, MODE).getBoolean(BGM, true);
    }

    public static boolean setSoundSetting(Context context, boolean set) {
        SharedPreferences pref = context.getSharedPreferences(CONFIG, MODE);
        return pref.edit().putBoolean(SOUND, set).commit();
    }

    public static boolean getSoundSetting(Context context) {
        return context.getSharedPreferences(CONFIG, MODE).getBoolean(SOUND, true);
    }

    /**
     * Drops the extension, lowercases the name, turns hyphens into underscores and adds the
     * android_ prefix, so "Star-Icon.png" looks up android_star_icon. getIdentifier returns 0 when
     * no such drawable exists. A name without a dot makes substring throw.
     */
    public static int getImageByName(Context context, String fileName) {

        String name = IMAGE_FILE_HEADER + fileName.substring(0, fileName.lastIndexOf(".")).toLowerCase().replaceAll("-", "_");
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Reuses one toast so a new message replaces the one on screen instead of stacking. It holds
     * the application context, so no screen is kept after it closes.
     */
    public static void Toast(Context context, String msg) {
        if (toast == null)
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        else {
            toast.cancel();
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Logs Java heap figures from Runtime and native heap figures from Debug, in bytes, at error
     * level, so they appear whenever CLog logging is on.
     */
    public static void memoryStatus() {
        CLog.e("\t\tVM freeMemory\t  " + Runtime.getRuntime().freeMemory());
        CLog.e("\t\tVM maxMemory\t  " + Runtime.getRuntime().maxMemory());
        CLog.e("\t\tVM totalMemory\t  " + Runtime.getRuntime().totalMemory());

        CLog.e("Native Heap Free Size\t  " + Debug.getNativeHeapFreeSize());
        CLog.e("Native Heap AllocatedSize " + Debug.getNativeHeapAllocatedSize());
        CLog.e("Native Heap Size \t\t  " + Debug.getNativeHeapSize());
    }

}
