/*
 * Drives the menu and the screens opened from it through Robolectric, using AppTestBase's helpers.
 * It checks the menu's buttons and default avatar, and that the menu still comes up when left
 * during loading. It checks the dialog shown on a 320x480 display and the info screen. It covers
 * level select, with its progress text, the start of Play and the handling of Play's result, and
 * category toggles stored through Dealer. Each test stores what it needs first, then opens screens
 * from the menu with follow.
 */
package com.selnenix.qubemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.qubemath.activity.CategoryConfig;
import com.selnenix.qubemath.activity.MainGame;
import com.selnenix.qubemath.activity.Play;
import com.selnenix.qubemath.activity.QubeStart;
import com.selnenix.qubemath.activity.Settings;
import com.selnenix.qubemath.activity.ShowInfo;
import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.model.Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class MenuTest extends AppTestBase {

    /**
     * Resource id the ImageView's drawable was made from, so the avatar can be compared by
     * resource.
     */
    private static int drawn(QubeStart menu, int id) {
        return shadowOf(((ImageView) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuComesUpWithButtonsAndAvatar() {
        QubeStart menu = startMenu();
        for (int id : new int[] {R.id.startbtn, R.id.myitembtn, R.id.settingbtn, R.id.info}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        // The avatar parts the menu shows for a fresh install.
        assertEquals(R.drawable.android_99_face_012_big, drawn(menu, R.id.userface));
        assertEquals(R.drawable.android_99_head_006_big, drawn(menu, R.id.userhead));
        assertEquals(R.drawable.android_99_wand_008_big, drawn(menu, R.id.userweapon));
    }

    /**
     * Leaves after 1 s of the 2 s loading, lets 3 s pass while stopped, then comes back and
     * expects the full menu.
     */
    @Test
    public void leavingDuringLoadingStillBuildsTheMenu() {
        menuController = Robolectric.buildActivity(QubeStart.class).setup();
        idle(1000);
        menuController.pause().stop();
        idle(3000);
        menuController.restart().resume();
        idle(1000);
        QubeStart menu = menuController.get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.startbtn).getVisibility());
        assertEquals(R.drawable.android_99_face_012_big, drawn(menu, R.id.userface));
    }

    /**
     * Overrides the base class's 480x800 qualifiers with a display the app does not lay out for.
     */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void otherDisplayShowsDialogWhoseButtonCloses() {
        QubeStart menu = startMenu();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // If the dialog's view is not a TextView, the comparison gets null and fails instead of
        // throwing a cast error.
        assertEquals(menu.getString(R.string.display_failed),
                shadowOf(dialog).getView() instanceof TextView
                        ? ((TextView) shadowOf(dialog).getView()).getText().toString() : null);
        // The positive button is expected to finish the menu.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void infoOpensAndTapCloses() {
        QubeStart menu = startMenu();
        menu.findViewById(R.id.info).performClick();
        ShowInfo info = follow(menu, ShowInfo.class).get();
        info.findViewById(R.id.infolayout).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void levelSelectShowsShareAndStartsPlay() {
        addPlayer();
        // Stores 6 for "D02" before the menu opens; level select shows it as 50% in the second
        // slot.
        new Dealer(RuntimeEnvironment.getApplication()).setCompleted("D02", 6);
        QubeStart menu = startMenu();
        menu.findViewById(R.id.startbtn).performClick();
        ActivityController<MainGame> controller = follow(menu, MainGame.class);
        MainGame levels = controller.get();
        assertEquals("0%", ((TextView) levels.findViewById(R.id.progress1)).getText().toString());
        assertEquals("50%", ((TextView) levels.findViewById(R.id.progress2)).getText().toString());

        levels.findViewById(R.id.map3).performClick();
        // Stops MainGame as Play would cover it, so the later restart and resume run init again.
        controller.pause().stop();
        Intent play = shadowOf(levels).getNextStartedActivity();
        assertEquals(Play.class.getName(), play.getComponent().getClassName());
        // The third map starts Play at level 2.
        assertEquals(2, play.getIntExtra(Constants.USER_LEVEL, -1));

        // Play ends with PLAY_CANCELED: MainGame stays for another pick; any other end goes home.
        shadowOf(levels).receiveResult(play, Constants.PLAY_CANCELED, null);
        // Resuming runs init, which re-enables the maps that the first tap disabled.
        controller.restart().resume();
        assertFalse(levels.isFinishing());
        assertTrue(levels.findViewById(R.id.map1).isEnabled());
        levels.findViewById(R.id.map1).performClick();
        // The test expects result code 0 to differ from PLAY_CANCELED, so MainGame finishes.
        shadowOf(levels).receiveResult(shadowOf(levels).getNextStartedActivity(), 0, null);
        assertTrue(levels.isFinishing());
    }

    @Test
    public void categoryToggleIsSaved() {
        addPlayer();
        QubeStart menu = startMenu();
        menu.findViewById(R.id.settingbtn).performClick();
        Settings settings = follow(menu, Settings.class).get();
        settings.findViewById(R.id.category).performClick();
        CategoryConfig config = follow(settings, CategoryConfig.class).get();
        // Titles appear in stored order; the second category is subtraction.
        assertEquals("뺄셈", ((TextView) config.findViewById(R.id.title_2)).getText().toString());
        View second = config.findViewById(R.id.category_2);
        // Every category starts on, so the second slot is selected.
        assertTrue(second.isSelected());
        second.performClick();
        assertFalse(second.isSelected());
        // The last category left on stays on: a level needs questions.
        for (int id : new int[] {R.id.category_1, R.id.category_3, R.id.category_4}) {
            config.findViewById(id).performClick();
        }
        // After categories 1 and 3 are turned off, category 4 is the only one on, so countUsed
        // refuses its tap.
        assertTrue(config.findViewById(R.id.category_4).isSelected());
        config.findViewById(R.id.savebtn).performClick();
        assertTrue(config.isFinishing());
        // A new Dealer reads the stored list back, so this checks storage, not the screen's own
        // copy.
        ArrayList<Category> saved = new Dealer(config).getCategoryMap();
        assertFalse(saved.get(0).getUseYN());
        assertFalse(saved.get(1).getUseYN());
        assertFalse(saved.get(2).getUseYN());
        assertTrue(saved.get(3).getUseYN());
    }
}
