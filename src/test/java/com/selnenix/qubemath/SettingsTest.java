/*
 * Drives the Settings screen from the start menu and checks what its controls save and do. The
 * music and sound switches are checked against the saved settings and the shared players, the
 * reset flow against the Dealer's stored points, coins, solved questions and finished levels, and
 * the button states against whether a player exists. Each test sets up Dealer state before opening
 * Settings, and waits after clicks so the screen's delayed and animated steps finish before the
 * assertions.
 */
package com.selnenix.qubemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.qubemath.activity.CategoryConfig;
import com.selnenix.qubemath.activity.QubeStart;
import com.selnenix.qubemath.activity.Settings;
import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.common.Util;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.manager.SoundManager;
import com.selnenix.qubemath.model.Board;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsTest extends AppTestBase {

    /**
     * Kept so a test can destroy the screen while work it started is still pending.
     */
    private ActivityController<Settings> screen;

    private Settings openSettings() {
        QubeStart menu = startMenu();
        menu.findViewById(R.id.settingbtn).performClick();
        screen = follow(menu, Settings.class);
        return screen.get();
    }

    /**
     * Sends a down and an up event through dispatchTouchEvent rather than calling performClick,
     * which would run a click listener directly, so the view's own touch handling decides whether
     * a disabled button reacts.
     */
    private static void touch(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
    }

    /** A player with 100 points and the whole first level solved and marked finished. */
    private Dealer playerWithProgress() {
        addPlayer();
        Dealer dealer = new Dealer(RuntimeEnvironment.getApplication());
        HashMap<Integer, Board> level = new HashMap<Integer, Board>();
        dealer.getBoard(0, level, null);
        // Records each of level 0's unsolved questions as answered with no points, which leaves
        // none unsolved for that level.
        for (int seq : level.keySet()) {
            dealer.addPoint(0, seq, 0, 0);
        }
        // Seq -1 ties these 100 points to no question; the cancel test reads them back as the
        // progress.
        dealer.addPoint(100, -1, 0, 5);
        dealer.setFinished(0);
        return dealer;
    }

    @Test
    public void switchesAreSavedAndObeyed() throws Exception {
        playableMedia();
        Settings settings = openSettings();
        MediaPlayer music = (MediaPlayer) field(MusicManager.class, "player");
        assertTrue(music.isPlaying());

        View bgm = settings.findViewById(R.id.bgm_checkbox);
        // Music starts on, so the first click turns it off and the second back on; each click must
        // both save the setting and stop or start the shared player.
        assertTrue(bgm.isSelected());
        bgm.performClick();
        assertFalse(Util.getBGMSetting(settings));
        assertFalse(bgm.isSelected());
        assertFalse(settings.findViewById(R.id.bgm).isEnabled());
        assertFalse(music.isPlaying());
        bgm.performClick();
        assertTrue(Util.getBGMSetting(settings));
        assertTrue(music.isPlaying());

        ShadowSoundPool pool = shadowOf((SoundPool) field(SoundManager.class, "soundPool"));
        View sound = settings.findViewById(R.id.sound_checkbox);
        sound.performClick();
        assertFalse(Util.getSoundSetting(settings));
        assertFalse(sound.isSelected());
        TextView label = settings.findViewById(R.id.sound);
        // With sound off and music on, the sound label's color must differ from the music label's.
        assertTrue(label.getCurrentTextColor() != ((TextView) settings.findViewById(R.id.bgm)).getCurrentTextColor());
        // Clears the record of played sounds so the check sees only what the two music clicks
        // play; with sound off they play no click, while turning sound back on plays one.
        pool.clearPlayed();
        bgm.performClick();
        bgm.performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.click_up));
        sound.performClick();
        assertTrue(Util.getSoundSetting(settings));
        assertTrue(pool.wasResourcePlayed(R.raw.click_down));
    }

    @Test
    public void resetConfirmedClearsPointsSolvedQuestionsAndFinishedLevels() {
        playerWithProgress();
        Settings settings = openSettings();
        settings.findViewById(R.id.reset).performClick();
        idle(1000);
        // Reset first shows a confirmation overlay; nothing is cleared until reset_ok.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.overlay_layout).getVisibility());
        settings.findViewById(R.id.reset_ok).performClick();
        idle(2000);

        Dealer dealer = new Dealer(settings);
        // After the reset, progress is 0, coins stand at 7, level 0 offers all 12 questions again
        // and is no longer finished, and the screen is usable again.
        assertEquals(0, dealer.getProgress());
        assertEquals(7, dealer.getCoin());
        HashMap<Integer, Board> level = new HashMap<Integer, Board>();
        dealer.getBoard(0, level, null);
        assertEquals(12, level.size());
        assertFalse(dealer.isFinished(Constants.DIFFICULTY_1));
        assertEquals(View.GONE, settings.findViewById(R.id.overlay_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.overlay_layout2).getVisibility());
        assertTrue(settings.findViewById(R.id.reset).isEnabled());
    }

    @Test
    public void backDuringResetStillClearsTheProgress() {
        playerWithProgress();
        Settings settings = openSettings();
        ArrayList<Runnable> resetting = new ArrayList<Runnable>();
        // Holds the reset's background task in a list instead of running it, so the screen can be
        // left and destroyed first; running the held tasks afterwards shows the reset completes
        // without a live screen.
        ShadowPausedAsyncTask.overrideExecutor(resetting::add);
        settings.findViewById(R.id.reset).performClick();
        idle(1000);
        settings.findViewById(R.id.reset_ok).performClick();
        idle(1000);
        settings.onBackPressed();
        screen.pause().stop().destroy();
        resetting.forEach(Runnable::run);
        idle(1000);
        assertEquals(0, new Dealer(settings).getProgress());
    }

    @Test
    public void resetCancelledChangesNothing() {
        playerWithProgress();
        Settings settings = openSettings();
        settings.findViewById(R.id.reset).performClick();
        idle(1000);
        settings.findViewById(R.id.reset_cancel).performClick();
        idle(1000);

        Dealer dealer = new Dealer(settings);
        // Cancelling keeps the 100 points and the finished mark from playerWithProgress.
        assertEquals(100, dealer.getProgress());
        assertTrue(dealer.isFinished(Constants.DIFFICULTY_1));
        assertEquals(View.GONE, settings.findViewById(R.id.overlay_layout).getVisibility());
        assertTrue(settings.findViewById(R.id.reset).isEnabled());

        settings.findViewById(R.id.category).performClick();
        follow(settings, CategoryConfig.class);
    }

    @Test
    public void categoryAndResetAreDimmedWithoutPlayer() {
        // No player was added, so both buttons start disabled and drawn at alpha 153 of 255, that
        // is 60 percent.
        Settings settings = openSettings();
        for (int id : new int[] {R.id.category, R.id.reset}) {
            ImageView button = settings.findViewById(id);
            assertFalse(button.isEnabled());
            assertEquals(153, button.getImageAlpha());
            touch(button);
        }
        // Touching the disabled buttons starts no screen and opens no overlay, while the save
        // button still closes Settings.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(View.GONE, settings.findViewById(R.id.overlay_layout).getVisibility());
        settings.findViewById(R.id.savebtn).performClick();
        assertTrue(settings.isFinishing());
    }
}
