/*
 * Sign-in screen where the player types a name that is checked, stored through Dealer, greeted
 * with a fading image and applause, and followed by a move to CategoryConfig. The OK button and
 * the keyboard's Done action run the same steps: play a click, lock both inputs, validate with
 * checkInput, then either unlock and show an alert, or hide the keyboard and call actionDone 500
 * ms later. Every delayed step goes through one Handler, which cleanResource empties before it
 * nulls the views. The home button plays a sound and closes the screen.
 */
package com.selnenix.qubemath.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.CommonDialog;
import com.selnenix.qubemath.common.DialogInteraction;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.manager.SoundManager;
import com.selnenix.qubemath.model.UserInfo;

public class SignIn extends Activity {

    EditText name;
    ImageView after_signin;
    ImageView homebtn;
    ImageView ok_btn;
    boolean inEdit = false;
    Handler handler;

    Dealer dealer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.signin);
        handler = new Handler();
        dealer = new Dealer(this);
        // Prepares the three raw sounds this screen later passes to playSound: drops for the home
        // button, click_up for confirming and claps after sign-in.
        SoundManager.initSound(this, R.raw.claps);
        SoundManager.initSound(this, R.raw.click_up);
        SoundManager.initSound(this, R.raw.drops);
        after_signin = (ImageView) findViewById(R.id.after_signin);
        homebtn = (ImageView) findViewById(R.id.homebtn);
        ok_btn = (ImageView) findViewById(R.id.ok_btn);
        name = (EditText) findViewById(R.id.name);

        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        homebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundManager.playSound(SignIn.this, R.raw.drops);
                finish();
            }
        });

        // Turns off the platform click sound so only the game's own sound plays; ok_btn gets the
        // same treatment.
        homebtn.setSoundEffectsEnabled(false);

        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundManager.playSound(SignIn.this, R.raw.click_up);
                // Disables input while the name is checked; both controls are enabled again only
                // when the check fails, so a valid name is stored once.
                ok_btn.setEnabled(false);
                name.setEnabled(false);
                if (checkInput()) {
                    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            actionDone();
                        }
                    }, 500);
                } else {
                    ok_btn.setEnabled(true);
                    name.setEnabled(true);
                }
            }

        });
        ok_btn.setSoundEffectsEnabled(false);

        // Runs the OK button's lock, check and delayed actionDone when the keyboard's Done action
        // fires; any other action id does nothing.
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        SoundManager.playSound(SignIn.this, R.raw.click_up);
                        ok_btn.setEnabled(false);
                        name.setEnabled(false);
                        if (checkInput()) {
                            imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    actionDone();
                                }
                            }, 500);
                        } else {
                            ok_btn.setEnabled(true);
                            name.setEnabled(true);
                        }
                        break;
                }
                // Returning false leaves the action unconsumed, so the framework's default
                // handling for it still runs.
                return false;
            }
        });

        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the trimmed name that checkInput has already accepted. It then fades after_signin in
     * over one second with the claps sound. Two seconds later it opens CategoryConfig and finishes
     * this screen, so back does not return here.
     */
    private void actionDone() {
        UserInfo info = new UserInfo();
        info.setName(name.getText().toString().trim());
        dealer.addUser(info);
        Animation fadeout = new AlphaAnimation(1.00f, 0.00f);
        fadeout.setDuration(1000);

        Animation fadein = new AlphaAnimation(0.00f, 1.00f);
        fadein.setDuration(1000);

        after_signin.startAnimation(fadein);
        after_signin.setVisibility(View.VISIBLE);
        SoundManager.playSound(SignIn.this, R.raw.claps);

        handler.postDelayed(new Runnable() {
            public void run() {
                Intent category = new Intent(SignIn.this, CategoryConfig.class);
                startActivity(category);
                finish();

            }
        }, 2000);
    }

    /**
     * Accepts the trimmed name only if it has 3 to 10 characters, each one a Hangul syllable
     * (U+AC00 to U+D7A3), a Hangul compatibility jamo (U+3131 to U+318E), an ASCII letter or a
     * digit. For example "ab" fails on length, "Kim7" passes, and "ab cd" fails because trim keeps
     * inner spaces.
     */
    protected boolean checkInput() {
        // 한글 모음/자음/영문/숫자 3~10자
        String n = name.getText().toString().trim();
        boolean check = false;
        if (n.length() > 2 && n.length() < 11) {
            // 3~10자리 맞음, 나머지 인자 모두 국문/영문/숫자 중에 있는지 체크..
            boolean bOK = true;
            for (int i = 0; i < n.length(); i++) {
                char c = n.charAt(i);
                if (!(('\uac00' <= c && c <= '\ud7a3') || ('\u3131' <= c && c <= '\u318e')
                        || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9'))) {
                    bOK = false;
                }
            }
            if (bOK)
                check = true;
        }
        // On failure it shows a one-button input_alert dialog and calls MusicManager.check with
        // "popup", passing true as the dialog opens and false when its button is pressed. It
        // returns false so the caller unlocks the inputs.
        if (!check) {
            // 한글 모음/자음/영문/숫자 3~10자 가능
            MusicManager.check("popup", true);
            CommonDialog.showDialog(this, CommonDialog.ONE_BUTTON_DIALOG, R.string.input_alert,
                    new DialogInteraction() {

                        @Override
                        public void click(int buttonType) {
                            MusicManager.check("popup", false);
                        }
                    });
            return false;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        MusicManager.check(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        // Sets the transition animation used when this screen is left.
        overridePendingTransition(R.anim.from_left_in, R.anim.to_right_out);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Starts the MAIN music every time the screen comes to the front.
        MusicManager.start(this, MusicManager.MAIN);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        cleanResource();
        super.onDestroy();
    }

    private void cleanResource() {
        // Steps still waiting on the handler would reach the views cleared below.
        handler.removeCallbacksAndMessages(null);
        name = null;
        after_signin = null;
        homebtn = null;
        ok_btn = null;
        dealer = null;
        handler = null;
    }

}
