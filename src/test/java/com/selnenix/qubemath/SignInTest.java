/*
 * Drives the sign-in screen opened from the menu's start button. It checks which names the Dealer
 * stores and the delayed move on to CategoryConfig. It also checks that a second tap, an early
 * exit or a rejected name stores or starts nothing extra.
 */
package com.selnenix.qubemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenix.qubemath.activity.CategoryConfig;
import com.selnenix.qubemath.activity.MainGame;
import com.selnenix.qubemath.activity.QubeStart;
import com.selnenix.qubemath.activity.SignIn;
import com.selnenix.qubemath.manager.Dealer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTestBase {

    /**
     * Kept so a test can destroy the screen while its delayed step is still waiting.
     */
    private ActivityController<SignIn> screen;

    private SignIn openSignIn(QubeStart menu) {
        menu.findViewById(R.id.startbtn).performClick();
        screen = follow(menu, SignIn.class);
        return screen.get();
    }

    @Test
    public void validNameIsStoredAndOpensCategories() {
        QubeStart menu = startMenu();
        SignIn signIn = openSignIn(menu);
        assertEquals(View.INVISIBLE, signIn.findViewById(R.id.after_signin).getVisibility());

        EditText name = signIn.findViewById(R.id.name);
        // The surrounding spaces must be trimmed before storing, while Hangul, Latin letters and
        // digits are all accepted; the keyboard's done action acts as the OK button.
        name.setText("  큐브Kim7 ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(600);
        // After 600 ms the signed-in view shows but no screen has started; only 2 seconds later
        // does SignIn finish and open CategoryConfig.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.after_signin).getVisibility());
        assertEquals("큐브Kim7", new Dealer(signIn).getUserName());
        assertNull(shadowOf(signIn).getNextStartedActivity());

        idle(2000);
        assertTrue(signIn.isFinishing());
        follow(signIn, CategoryConfig.class);

        // With a player now stored, the menu's start button leads to MainGame instead of SignIn.
        menu = backToMenu();
        menu.findViewById(R.id.startbtn).performClick();
        follow(menu, MainGame.class);
    }

    @Test
    public void secondTapOnOkStoresNothingMore() {
        SignIn signIn = openSignIn(startMenu());
        ((EditText) signIn.findViewById(R.id.name)).setText("kim77");
        touchOnScreen(signIn, R.id.ok_btn);
        idle(1000);
        touchOnScreen(signIn, R.id.ok_btn);
        idle(3000);
        // getNextStartedActivity takes one started screen off the record, so the null that follows
        // proves the second OK started no second CategoryConfig.
        assertEquals(CategoryConfig.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void homeRightAfterOkDropsTheStepStillWaiting() {
        SignIn signIn = openSignIn(startMenu());
        ((EditText) signIn.findViewById(R.id.name)).setText("kim77");
        touchOnScreen(signIn, R.id.ok_btn);
        touchOnScreen(signIn, R.id.homebtn);
        // Home is touched before the step that follows OK runs, and the screen is destroyed; 3
        // seconds later neither a stored player nor a started screen exists.
        screen.pause().stop().destroy();
        idle(3000);
        assertFalse(new Dealer(signIn).isUserExist());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void rejectedNamesShowAlertAndStoreNothing() {
        SignIn signIn = openSignIn(startMenu());
        EditText name = signIn.findViewById(R.id.name);
        // Rejected here: 2 characters, a space, a punctuation mark and 11 characters; the accepted
        // names in the other tests have 5 and 6 characters.
        for (String bad : new String[] {"ab", "ab c", "abc!", "abcdefghijk"}) {
            name.setText(bad);
            signIn.findViewById(R.id.ok_btn).performClick();
            idle(3000);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(bad, alert.isShowing());
            assertEquals(signIn.getString(R.string.input_alert),
                    ((TextView) shadowOf(alert).getView()).getText().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(100);
            assertFalse(alert.isShowing());
            assertFalse(bad, new Dealer(signIn).isUserExist());
            assertFalse(signIn.isFinishing());
        }
        signIn.findViewById(R.id.homebtn).performClick();
        assertTrue(signIn.isFinishing());
    }
}
