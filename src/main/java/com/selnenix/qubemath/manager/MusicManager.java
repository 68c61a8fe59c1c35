package com.selnenix.qubemath.manager;

import android.content.Context;
import android.media.MediaPlayer;

import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.Util;

/**
 * 배경음악을 관리합니다.<br>
 * 한번에 하나의 곡만 루프로 재생합니다. 채널 300은 메뉴 음악, 301은 게임 음악입니다.<br>
 * BGM 설정이 꺼져 있으면 아무것도 재생하지 않습니다.
 */
public class MusicManager {
    public static final int MAIN = 300;
    public static final int ROUND = 301;

    private static MediaPlayer player;
    /**
     * -1 means no player is loaded; release always puts it back.
     */
    private static int channel = -1;
    private static Context context;
    /** 팝업이 떠 있는 동안은 포커스를 잃어도 멈추지 않는다. */
    private static boolean popup = false;
    /** 포커스를 잃어서 멈춘 경우에만 포커스가 돌아올 때 다시 재생한다. */
    private static boolean pausedByFocus = false;

    public static void start(Context ctx, int ch) {
        start(ctx, ch, false);
    }

    /**
     * 해당 채널의 곡을 재생합니다.
     * 
     * @param fromStart - true면 같은 곡이 재생 중이어도 처음부터 다시 재생
     */
    public static synchronized void start(Context ctx, int ch, boolean fromStart) {
        // Keeps the application context, not the caller's, since this static field outlives any
        // one activity.
        context = ctx.getApplicationContext();
        if (!Util.getBGMSetting(context)) {
            // With BGM off, an existing player is only paused, not released.
            pause();
            return;
        }
        // A different channel releases the old player before creating the new one, so at most one
        // player exists.
        if (player == null || channel != ch) {
            release();
            // Every channel other than ROUND plays the menu track.
            player = MediaPlayer.create(context, ch == ROUND ? R.raw.ranking : R.raw.main);
            // 재생할 수 없는 환경에서는 create가 null을 반환한다.
            if (player == null)
                return;
            channel = ch;
            player.setLooping(true);
        } else if (fromStart) {
            player.seekTo(0);
        }
        // An explicit start clears the focus flag, so a later focus gain does not call resume for
        // a pause it did not cause.
        pausedByFocus = false;
        player.start();
    }

    /**
     * 해당 채널의 곡을 처음부터 다시 재생합니다.
     */
    public static void restart(Context ctx, int ch) {
        start(ctx, ch, true);
    }

    /**
     * 액티비티의 포커스에 따라 멈추거나 다시 재생합니다. 팝업 중에는 멈추지 않습니다.
     */
    public static synchronized void check(Context ctx, boolean hasFocus) {
        if (!hasFocus) {
            if (!popup && player != null && player.isPlaying()) {
                player.pause();
                pausedByFocus = true;
            }
        } else if (pausedByFocus) {
            // resume checks the BGM setting again, so music turned off meanwhile stays off.
            resume(channel);
        }
    }

    /**
     * "popup" 플래그를 설정합니다.
     */
    public static synchronized void check(String key, boolean value) {
        // Only the key "popup" is recognised; any other key is ignored.
        if ("popup".equals(key))
            popup = value;
    }

    public static synchronized void pause() {
        if (player != null && player.isPlaying())
            player.pause();
    }

    public static synchronized void pause(int ch) {
        // A pause for a channel that is not loaded does nothing.
        if (ch == channel)
            pause();
    }

    public static synchronized void resume(int ch) {
        pausedByFocus = false;
        if (player != null && ch == channel && Util.getBGMSetting(context) && !player.isPlaying())
            player.start();
    }

    public static synchronized void release() {
        if (player != null)
            player.release();
        player = null;
        channel = -1;
        pausedByFocus = false;
    }
}
