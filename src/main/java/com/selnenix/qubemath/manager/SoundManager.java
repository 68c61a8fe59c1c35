package com.selnenix.qubemath.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.Util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 공통으로 사용하는 사운드를 관리하기 위해 만들었습니다.<br>
 * 모든 리소스들은 생성시 전역변수 static으로 선언해 두고 static SoundPool로 한번만 로드됩니다.<br>
 * 혼자서 중복되서 불리지만 않도록 로직만 조심해 주시면 될듯 합니다.
 * 
 */
public class SoundManager {
    /** ------파일에 접근하는 리소스 선언------ */
    public static final int DINGDONG = R.raw.dingdong;
    public static final int DRIPS = R.raw.drips;
    public static final int EGYPT = R.raw.egypt;
    public static final int WOOOOO = R.raw.woooooooo;
    public static final int BELL_UP = R.raw.bell_up;
    public static final int BELL_DOWN = R.raw.bell_down;
    public static final int CLICK_UP = R.raw.click_up;
    public static final int CLICK_DOWN = R.raw.click_down;
    public static final int DDENG = R.raw.ddeng;
    public static final int DROPS = R.raw.drops;
    public static final int WATERDROP = R.raw.waterdrop;
    public static final int FLOOP = R.raw.floop;
    public static final int BUZZER = R.raw.buzzer;
    public static final int CLOCK = R.raw.clock;
    public static final int HONG = R.raw.hong;
    public static final int AH = R.raw.ah;
    public static final int CLAPS = R.raw.claps;
    public static final int BEEP = R.raw.beep;
    public static final int COUNT = R.raw.count;

    // sound pool은 한개만 만든다. 오디오 리소스를 여러번 로드하는 일을 막기 위해
    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundMap;
    private static HashMap<Integer, Integer> playMap;
    static float volume;

    public static void init(Context context) {
        // The pool is created only once per process. Volume is sampled at that moment and is not
        // updated if the user changes the media volume later.
        if (soundPool == null) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = actualVolume / maxVolume;
            // At most two streams play at the same time. When a third sound starts, one already
            // playing is stopped.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
            soundMap = new HashMap<Integer, Integer>();
            playMap = new HashMap<Integer, Integer>();
        }
    }

    /**
     * 전달받은 사운드들을 모두 로드합니다.
     * 
     * @param context
     * @param sounds
     */
    public static void initSounds(Context context, int[] sounds) {
        init(context);
        for (int sound : sounds) {
            // SoundPool.load is asynchronous, so playing a sound immediately after it is loaded
            // can produce silence.
            soundMap.put(sound, soundPool.load(context, sound, 1));
        }
    }

    public static boolean haveSounds(int[] sounds) {
        if (soundMap != null) {
            boolean haveall = true;
            for (int sound : sounds) {
                // The loop does not exit on the first missing sound. The result is the same, and
                // the loop just keeps checking the rest.
                if (!soundMap.containsKey(sound)) {
                    haveall = false;
                }
            }
            return haveall;
        }
        return false;
    }

    /**
     * 지정한 하나의 사운드를 로드합니다.
     * 
     * @param context
     * @param sound
     */
    public static void initSound(Context context, int sound) {
        init(context);
        soundMap.put(sound, soundPool.load(context, sound, 1));
    }

    /**
     * 현재 로드된 사운드를 재생합니다.
     * 
     * @param context
     * @param sound
     */
    public static void playSound(Context context, int sound) {
        if (Util.getSoundSetting(context))
            playMap.put(sound, soundPool.play(soundMap.get(sound), volume, volume, 1, 0, 1.0f));
    }

    /**
     * 재생 리스트에 현재 사운드를 루프로 재생합니다.
     * 
     * @param context
     * @param sound
     */
    public static void playLoopSound(Context context, int sound) {
        if (Util.getSoundSetting(context))
            playMap.put(sound, soundPool.play(soundMap.get(sound), volume, volume, 1, -1, 1.0f));
    }

    /**
     * 지정한 사운드를 멈춥니다.
     * 
     * @param sound
     */
    public static void stopSound(int sound) {
        if (playMap.get(sound) != null)
            soundPool.stop(playMap.get(sound));
    }

    public static void release() {
        // playMap is emptied too, so stop and stopSound find nothing of the released pool.
        // Calling release twice, or calling it before init, throws NullPointerException.
        soundPool.release();
        playMap.clear();
        soundPool = null;
        soundMap = null;
    }

    /**
     * 전체 사운드를 멈춥니다.
     */
    public static void stop() {
        // 재생 리스트에 있는 모든 사운드를 멈춤
        Iterator<Integer> itr = playMap.values().iterator();
        while (itr.hasNext()) {
            soundPool.stop(itr.next());
        }
    }
}
