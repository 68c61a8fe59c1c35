/*
 * Checks rules that lie outside the screens. The first test stores a player through one Dealer and
 * checks that a new Dealer sees its name, zero coins and four categories. The second checks
 * MusicManager: it obeys the BGM setting, replaces the track when the channel changes, pauses on
 * focus loss and resumes when focus returns, and keeps playing while the popup flag is set.
 * clearPopup resets the flag after each test, because MusicManager's state is static and would
 * carry into the next test.
 */
package com.selnenix.qubemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;

import com.selnenix.qubemath.common.Util;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.model.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

public class RulesTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearPopup() {
        // popup left true would stop focus loss from pausing music in later tests.
        MusicManager.check("popup", false);
    }

    @Test
    public void firstUseCopyKeepsStoredPlayer() {
        Dealer first = new Dealer(app);
        assertFalse(first.isUserExist());
        UserInfo player = new UserInfo();
        player.setName("큐브왕");
        first.addUser(player);

        Dealer next = new Dealer(app);
        assertTrue(next.isUserExist());
        assertEquals("큐브왕", next.getUserName());
        assertEquals(0, next.getCoin());
        assertEquals(4, next.getCategoryMap().size());
    }

    /**
     * Reads MusicManager's private static player by reflection.
     */
    private static MediaPlayer player() throws Exception {
        return (MediaPlayer) field(MusicManager.class, "player");
    }

    private static boolean playing() throws Exception {
        return player() != null && player().isPlaying();
    }

    @Test
    public void musicObeysBgmSettingAndPopupRule() throws Exception {
        // Without a known length, MediaPlayer.create returns null and nothing would play.
        playableMedia();

        Util.setBGMSetting(app, false);
        // 300 is the MAIN channel; with BGM off, start only pauses.
        MusicManager.start(app, 300);
        assertFalse(playing());

        Util.setBGMSetting(app, true);
        MusicManager.start(app, 300);
        assertTrue(playing());
        MediaPlayer menu = player();

        // Another channel replaces the track: one plays at a time.
        MusicManager.restart(app, 301);
        assertTrue(playing());
        assertTrue(menu != player());
        // Changing channel releases the old player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(menu)).getState());

        // Losing focus pauses the track and marks it paused by focus, so regaining focus starts it
        // again.
        MusicManager.check(app, false);
        assertFalse(playing());
        MusicManager.check(app, true);
        assertTrue(playing());

        // With the popup flag set, focus loss leaves the track playing.
        MusicManager.check("popup", true);
        MusicManager.check(app, false);
        assertTrue(playing());
    }
}
