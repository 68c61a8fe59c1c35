/*
 * Runs one quiz session for a level: a background task loads the sounds, the worn items, the
 * categories and the level's boards, and after a loading overlay playHandler shows each board with
 * its question and either four choices or O and X. The first board waits for a four-frame ready
 * countdown from timer, and each board then runs a Counter of 20 seconds with the ROUND music.
 * Touches on a choice go to onTouch, which compares the view id with right_answer and leads to
 * showRight or showWrong; a Counter that runs out leads to showTimeup or showEnd. The overlays
 * offer retry, skip or next and feed back into playHandler through START_PLAY. Lives, combo,
 * points, coins, the current board and the lists of remaining boards are fields shared by all
 * these steps, and a board leaves the lists only when answered right, so an empty list ends the
 * session through showComplete.
 */
package com.selnenix.qubemath.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.CLog;
import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.common.Util;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.manager.SoundManager;
import com.selnenix.qubemath.model.Board;
import com.selnenix.qubemath.model.ComboItem;
import com.selnenix.qubemath.model.ItemInfo;
import com.selnenix.qubemath.model.UserItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Play extends Activity implements OnClickListener, OnTouchListener {

    /**
     * Points for one right answer, indexed by diff: level 0 earns 100 and level 3 earns 500. diff
     * must stay within 0 to 3, or points[diff] throws in the scoring task.
     */
    final int[] points = {100, 200, 300, 500};
    /**
     * Maps a category code to its display name and is filled by init from the dealer. UNVAIL looks
     * up the current board's category here and shows it in quotes; a code with no entry shows as
     * null in quotes.
     */
    protected HashMap<String, String> categories;
    /**
     * Boards of this level keyed by their seq, filled in init. A board is removed only after a
     * right answer, so boards answered wrong or skipped stay and can be picked again.
     */
    HashMap<Integer, Board> boardlist;
    /**
     * Board on screen. UNVAIL, the choice handlers and the retry paths all read it, and pickOne
     * replaces it on skip or next.
     */
    Board current;
    /**
     * The seq keys still to play, kept in step with boardlist. pickOne draws an index from this
     * list, and an empty list means the level is done.
     */
    ArrayList<Integer> seqlist;
    /**
     * Message codes for playHandler. START_PLAY begins a board, UNVAIL shows its question and
     * starts the clock, and SHOW_4EX and SHOW_OX stage the choices.
     */
    private final int START_PLAY = 100;
    private final int UNVAIL = 101;
    private final int SHOW_4EX = 102;
    private final int SHOW_OX = 103;
    /**
     * View id of the correct choice for the current board. setRightAnswer sets it and onTouch
     * compares the touched view's id with it; -1 matches no view until the first question.
     */
    private int right_answer = -1;
    /**
     * True from onCreate until the first onPause, so the onResume that follows creation does not
     * start a round; init starts the first one itself.
     */
    private boolean isCreating = false;
    ImageView pause;
    ImageView userhead;
    ImageView userface;
    ImageView userweapon;
    ImageView ready;
    ImageView o_example;
    ImageView x_example;
    ImageView example1_img;
    ImageView example2_img;
    ImageView example3_img;
    ImageView example4_img;
    ImageView heartimg;
    ImageView comboimg;
    ImageView timeimg;
    ImageView overlay_top;
    ImageView continue_play;
    ImageView gohome;
    ImageView retry;
    ImageView skip;
    ImageView wretry;
    ImageView wskip;
    ImageView next;
    ImageView next_dummy;
    ImageView mouth;
    ImageView level;
    ImageView select_other_level;
    RelativeLayout example1;
    RelativeLayout example2;
    RelativeLayout example3;
    RelativeLayout example4;
    RelativeLayout overlay_layout;
    RelativeLayout ending_layout;
    RelativeLayout overlay_inflate;
    RelativeLayout four_example;
    LinearLayout ox_example;
    LinearLayout pause_buttons;
    LinearLayout continue_buttons;
    LinearLayout wrong_buttons;
    TextView character_name;
    TextView gram;
    TextView coin;
    TextView quiz;
    TextView example1_text;
    TextView example2_text;
    TextView example3_text;
    TextView example4_text;
    TextView heart;
    TextView time;
    TextView combo;
    TextView o_num;
    TextView x_num;
    TextView category;
    TextView total_point;
    TextView total_coin;
    TextView combo_bonus;
    TextView total_right;
    TextView max_combo;
    ProgressBar progress;
    Dealer dealer;
    /**
     * Sound ids preloaded by SoundManager.initSounds in init and played by index. For example,
     * sounds[0] plays on a right answer, sounds[1] on a wrong one, sounds[2] with the ready
     * countdown and sounds[4] on overlay buttons.
     */
    int[] sounds = {R.raw.dingdong, R.raw.buzzer, R.raw.count, R.raw.ah,
            R.raw.click_up, R.raw.woooooooo, R.raw.claps, R.raw.drops, R.raw.drips};
    /**
     * Lives left. It starts at 0 and init adds the life ability of each worn item, so with no such
     * item the first wrong answer or timeout ends the game.
     */
    int userlife = 0;
    /**
     * Run of right answers in a row. A wrong answer or a timeout first stores it into maxcombo if
     * it is larger, then resets it to 0.
     */
    int usercombo = 0;
    int maxcombo = 0;
    int rightnum = 0;
    int wrongnum = 0;
    /**
     * userpoint sums points[diff] over right answers and combopoint sums the combo bonuses, and
     * their total picks the star image at the end. usercoin gets point / 50 per right answer, and
     * combocoin collects the combo coins.
     */
    int userpoint = 0;
    int combopoint = 0;
    int usercoin = 0;
    int combocoin = 0;
    /**
     * Used only for the delayed end step after the last life is lost; onDestroy clears it.
     */
    Handler handler = new Handler();
    boolean overriding = false;
    /**
     * Level index from the intent extra USER_LEVEL, default 0. It selects points[diff], the level
     * image and the combo table the dealer checks.
     */
    int diff;
    /**
     * Gate for the ready countdown. onTick advances only while it is true, and the last frame
     * clears it so later ticks do nothing.
     */
    boolean timer_enabled = false;
    /**
     * Ready countdown shown once before the first board. Ticks come 500 ms apart within 5000 ms,
     * and the first four enabled ticks show frames 0 to 3 of timer_animation on ready. The fourth
     * tick hands over to UNVAIL and cancels the timer.
     */
    CountDownTimer timer = new CountDownTimer(5000, 500) {
        AnimationDrawable ad;
        // Next frame to show; reset to 0 at the last frame.
        int num = 0;

        @Override
        public void onTick(long millisUntilFinished) {
            switch (num) {
                // The first tick loads the animation drawable from ready's background and plays
                // the count sound. The later cases only select the next frame of that same
                // drawable.
                case 0:
                    if (timer_enabled) {
                        SoundManager.playSound(Play.this, sounds[2]);
                        ready.setBackgroundResource(R.drawable.timer_animation);
                        ad = (AnimationDrawable) ready.getBackground();
                        ad.selectDrawable(0);
                        num++;
                    }

                    break;
                case 1:
                    if (timer_enabled) {
                        ad.selectDrawable(1);
                        num++;
                    }

                    break;
                case 2:
                    if (timer_enabled) {
                        ad.selectDrawable(2);
                        num++;
                    }

                    break;
                // Last frame: UNVAIL is sent 375 ms later to reveal the question. At 400 ms the
                // ready image is cleared and ready set to null, and UNVAIL checks ready for null
                // before hiding it on every later board.
                case 3:
                    if (timer_enabled) {
                        timer_enabled = false;
                        ad.selectDrawable(3);
                        num = 0;
                        playHandler.sendEmptyMessageDelayed(UNVAIL, 375);
                        playHandler.postDelayed(new Runnable() {
                            public void run() {
                                ad = null;
                                if (ready != null)
                                    ready.setBackgroundResource(0);
                                ready = null;
                            }
                        }, 400);
                        cancel();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFinish() {
        }
    };
    AsyncTask initTask;
    AsyncTask<Object, Object, Object> rightTask;
    /**
     * Drives each board. START_PLAY either starts the ready countdown or goes straight to UNVAIL,
     * and UNVAIL fills in the board, arms the clock and queues the choices.
     */
    Handler playHandler = new Handler() {
        // Counts START_PLAY messages. Only the first, at index 0, runs the ready countdown,
        // because the countdown sets ready to null when it ends.
        int index = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAY:
                    if (index == 0) {
                        timer_enabled = true;
                        timer.start();
                        index++;
                    } else {
                        // Later boards skip the countdown and reveal after the same 375 ms the
                        // countdown waits before UNVAIL.
                        sendEmptyMessageDelayed(UNVAIL, 375);
                    }
                    break;
                case UNVAIL:
                    if (ready != null) {
                        ready.setVisibility(View.GONE);
                    }
                    // Html.fromHtml turns the markup into plain text, and any literal <br> still
                    // left in that text then becomes a line break.
                    quiz.setText(Html.fromHtml(current.getQuestion())
                            .toString().replaceAll("<br>", "\n"));
                    category.setText("\"" + categories.get(current.getCategory())
                            + "\"");
                    // A QUIZ_4EX board takes its answer from answer_1 and shows four choices. Any
                    // other type takes answer_2 and shows O and X.
                    if (current.getQuestion_type().equals(Constants.QUIZ_4EX)) {
                        setRightAnswer(current.getAnswer_1());
                        sendEmptyMessageDelayed(SHOW_4EX, 150);
                    } else {
                        setRightAnswer(current.getAnswer_2());
                        sendEmptyMessageDelayed(SHOW_OX, 150);
                    }
                    // With fewer than 2 lives, the heart warning animation starts.
                    if (userlife < 2) {
                        ((AnimationDrawable) heartimg.getBackground()).start();
                    }
                    // One Counter serves the whole session. On later boards, stop cancels it and
                    // resets its count to 20 before the restart below, so each board gets the full
                    // 20 seconds.
                    if (counter == null) {
                        counter = new Counter(20500, 1000);
                    } else {
                        counter.stop();
                    }
                    // ROUND is the round music channel. Counter.pause, resume and stop drive the
                    // same channel.
                    MusicManager.restart(Play.this, MusicManager.ROUND);
                    counter.start();
                    enablePause();
                    break;
                case SHOW_4EX:
                    // The four choices slide in 180 ms apart, from 100 ms to 640 ms. Touch
                    // listeners are set only when the fourth slide-in ends, so taps during the
                    // staging are not judged.
                    four_example.setVisibility(View.VISIBLE);
                    ex4handler.sendEmptyMessageDelayed(0, 100);
                    ex4handler.sendEmptyMessageDelayed(1, 280);
                    ex4handler.sendEmptyMessageDelayed(2, 460);
                    ex4handler.sendEmptyMessageDelayed(3, 640);
                    break;
                case SHOW_OX:
                    // X slides in first at 150 ms, and the end of its animation arms touch for
                    // both. O follows at 250 ms and also resets the choices' alpha and enabled
                    // state.
                    ox_example.setVisibility(View.VISIBLE);
                    oxhandler.sendEmptyMessageDelayed(1, 150);
                    oxhandler.sendEmptyMessageDelayed(0, 250);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Round clock; null until the first UNVAIL. onPause and onResume use null to tell that no
     * round has started yet.
     */
    Counter counter = null;
    /**
     * Item details and the user's items, both loaded in init. onPostExecute uses them to dress the
     * character and add lives.
     */
    private HashMap<String, ItemInfo> allitems;
    private HashMap<String, UserItem> useritem;
    /**
     * Slides in the O and X choices. Message 1 animates X and arms touch handling when it ends;
     * message 0 animates O and re-enables and brightens all choices through selectExamples.
     */
    Handler oxhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    selectExamples();
                    Animation anim4 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in);
                    o_example.startAnimation(anim4);
                    o_example.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    Animation anim5 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in);
                    anim5.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            register2Examples();
                        }
                    });
                    x_example.startAnimation(anim5);
                    x_example.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Slides in the four choices. Messages 0 to 3 are a first showing, with 0 also filling the
     * texts and re-enabling all choices. Messages 5 to 8 each re-show one choice with the half
     * animation on a retry and arm touch when it ends. Message 10 only re-enables and brightens
     * the choices.
     */
    Handler ex4handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Restores the full alpha and enabled state that unSelectExamples left dimmed
                    // on the previous answer.
                    selectExamples();
                    example1_text.setText(Html.fromHtml(current.getExample_1()));
                    example2_text.setText(Html.fromHtml(current.getExample_2()));
                    example3_text.setText(Html.fromHtml(current.getExample_3()));
                    example4_text.setText(Html.fromHtml(current.getExample_4()));
                    Animation anim0 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in);
                    example1.startAnimation(anim0);
                    example1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    Animation anim1 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in);
                    example2.startAnimation(anim1);
                    example2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Animation anim2 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in);
                    example3.startAnimation(anim2);
                    example3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    Animation anim3 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in);
                    anim3.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            register4Examples();
                        }
                    });
                    example4.startAnimation(anim3);
                    example4.setVisibility(View.VISIBLE);
                    break;
                // Retry cases: each may arm touch handling again, which only sets the same
                // listener on the four choice images once more.
                case 5:
                    Animation anim10 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in_half);
                    anim10.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            register4Examples();
                        }
                    });
                    example1.startAnimation(anim10);
                    example1.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    Animation anim11 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in_half);
                    anim11.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            register4Examples();
                        }
                    });
                    example2.startAnimation(anim11);
                    example2.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    Animation anim12 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in_half);
                    anim12.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            register4Examples();
                        }
                    });
                    example3.startAnimation(anim12);
                    example3.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    Animation anim13 = AnimationUtils.loadAnimation(Play.this,
                            R.anim.from_right_in_half);
                    anim13.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            register4Examples();
                        }
                    });
                    example4.startAnimation(anim13);
                    example4.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    selectExamples();
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Counts MOVE events since the last DOWN on a choice. More than 20 makes onTouch treat the
     * gesture as a drag and ignore the UP.
     */
    int movecounter = 0;
    /**
     * Combo bonus for the latest right answer. checkCombo sets it, and scoring passes it to
     * dealer.addPoint along with that answer.
     */
    int currentpoint = 0;
    int currentcoin = 0;
    /**
     * Set from dealer.getBoard in init. It decides which branch the completion screen's button
     * takes.
     */
    Boolean all_category;

    /**
     * Pauses the round behind an overlay with continue and home buttons. The Counter is paused,
     * which keeps its remaining count, and choice touches are removed. The buttons get fresh
     * listeners and are enabled only when the fade-in ends.
     */
    private void showPause() {
        if (counter != null) {
            counter.pause();
        }

        disablePause();
        disableExamples();
        overlay_layout.setBackgroundResource(R.drawable.android_07_basic);
        overlay_top.setVisibility(View.GONE);
        pause_buttons.setVisibility(View.VISIBLE);
        continue_buttons.setVisibility(View.GONE);
        next_dummy.setVisibility(View.GONE);
        wrong_buttons.setVisibility(View.GONE);

        AlphaAnimation fadein = new AlphaAnimation(0.1f, 1.0f);
        fadein.setDuration(400);
        fadein.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                continue_play.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both buttons are disabled first so that a second tap during the fade-out
                        // cannot run the step twice.
                        continue_play.setEnabled(false);
                        gohome.setEnabled(false);
                        SoundManager.playSound(Play.this, sounds[4]);
                        AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
                        fadeout.setDuration(300);
                        fadeout.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Resuming restarts the CountDownTimer, but Counter keeps its own
                                // count, so the shown seconds carry on from where the pause left
                                // them. Touch is then re-armed for the board's type.
                                if (counter != null) {
                                    counter.resume();
                                    if (current.getQuestion_type().equals(Constants.QUIZ_4EX)) {
                                        register4Examples();
                                    } else {
                                        register2Examples();
                                    }
                                }
                                overlay_layout.setVisibility(View.GONE);
                                enablePause();
                            }
                        });
                        overlay_layout.startAnimation(fadeout);
                    }
                });
                gohome.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        continue_play.setEnabled(false);
                        gohome.setEnabled(false);
                        SoundManager.playSound(Play.this, sounds[4]);
                        // finish leads to onPause with isFinishing true, which stops the Counter
                        // and plays the exit transition.
                        finish();
                    }
                });
                continue_play.setEnabled(true);
                gohome.setEnabled(true);
            }
        });
        overlay_layout.startAnimation(fadein);
        overlay_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a wrong answer, where pressedid is the view id of the touched choice. With lives
     * left, the overlay offers retry, which re-shows the same board, and skip, which moves to
     * another. With none left, it passes to the result screen after a second.
     */
    private void showWrong(final int pressedid) {
        if (counter != null) {
            // stop resets the count to 20, so a retry gets the full time again.
            counter.stop();
        }

        disablePause();
        disableExamples();
        hideExamples();
        overlay_layout.setBackgroundResource(R.drawable.android_05_back1);
        overlay_top.setBackgroundResource(R.drawable.wrong_animation);
        overlay_top.setVisibility(View.VISIBLE);
        AnimationDrawable ad = (AnimationDrawable) overlay_top.getBackground();
        // The wrong animation plays only while a life is left. Otherwise it rests on its first
        // frame, and the two buttons are dimmed to 153 of 255 alpha.
        if (userlife > 0) {
            ad.start();
        } else {
            ad.stop();
            ad.selectDrawable(0);
        }
        wrong_buttons.setVisibility(View.VISIBLE);
        pause_buttons.setVisibility(View.GONE);
        if (userlife <= 0) {
            wretry.setAlpha(153);
            wskip.setAlpha(153);
        }

        next_dummy.setVisibility(View.GONE);
        // Every button stays disabled until the fade-in ends, where this path enables again only
        // the ones it needs.
        continue_play.setEnabled(false);
        gohome.setEnabled(false);
        wretry.setEnabled(false);
        wskip.setEnabled(false);
        next.setEnabled(false);

        AlphaAnimation fadein = new AlphaAnimation(0.1f, 1.0f);
        fadein.setDuration(300);
        fadein.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (userlife > 0) {
                    wretry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wretry.setEnabled(false);
                            wskip.setEnabled(false);
                            SoundManager.playSound(Play.this, sounds[4]);
                            AlphaAnimation fadeout = new AlphaAnimation(1.0f,
                                    0.0f);
                            fadeout.setDuration(300);
                            fadeout.setAnimationListener(new AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (counter != null) {
                                        // The board keeps its question and answer, so only the
                                        // clock and music are restarted here.
                                        MusicManager.restart(Play.this, MusicManager.ROUND);
                                        counter.start();
                                        if (current.getQuestion_type().equals(
                                                Constants.QUIZ_4EX)) {
                                            four_example
                                                    .setVisibility(View.VISIBLE);
                                            // On retry the pressed choice shows at once, still
                                            // dimmed and disabled by unSelectExamples. The other
                                            // three slide in with the half animation at 150, 200
                                            // and 250 ms, and message 10 at 600 ms re-enables all
                                            // of them. For example, with example2 pressed,
                                            // messages 5, 7 and 8 bring back choices 1, 3 and 4.
                                            if (pressedid == example1_img
                                                    .getId()) {
                                                example1.setVisibility(View.VISIBLE);
                                                ex4handler.sendEmptyMessageDelayed(6, 150);
                                                ex4handler.sendEmptyMessageDelayed(7, 200);
                                                ex4handler.sendEmptyMessageDelayed(8, 250);
                                                ex4handler.sendEmptyMessageDelayed(10, 600);
                                            } else if (pressedid == example2_img
                                                    .getId()) {
                                                example2.setVisibility(View.VISIBLE);
                                                ex4handler.sendEmptyMessageDelayed(5, 150);
                                                ex4handler.sendEmptyMessageDelayed(7, 200);
                                                ex4handler.sendEmptyMessageDelayed(8, 250);
                                                ex4handler.sendEmptyMessageDelayed(10, 600);
                                            } else if (pressedid == example3_img
                                                    .getId()) {
                                                example3.setVisibility(View.VISIBLE);
                                                ex4handler.sendEmptyMessageDelayed(5, 150);
                                                ex4handler.sendEmptyMessageDelayed(6, 200);
                                                ex4handler.sendEmptyMessageDelayed(8, 250);
                                                ex4handler.sendEmptyMessageDelayed(10, 600);
                                            } else if (pressedid == example4_img
                                                    .getId()) {
                                                example4.setVisibility(View.VISIBLE);
                                                ex4handler.sendEmptyMessageDelayed(5, 150);
                                                ex4handler.sendEmptyMessageDelayed(6, 200);
                                                ex4handler.sendEmptyMessageDelayed(7, 250);
                                                ex4handler.sendEmptyMessageDelayed(10, 600);
                                            }

                                        } else {
                                            // O and X are slid in again with the same timings as a
                                            // first showing.
                                            oxhandler.sendEmptyMessageDelayed(1, 150);
                                            oxhandler.sendEmptyMessageDelayed(0, 250);
                                        }
                                    }
                                    overlay_layout.setVisibility(View.GONE);
                                    enablePause();
                                }
                            });
                            overlay_layout.startAnimation(fadeout);

                        }
                    });
                    wskip.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            wretry.setEnabled(false);
                            wskip.setEnabled(false);

                            // Skip clears the texts and picks another board, while the board
                            // answered wrong stays in the lists and may come back. A null from
                            // pickOne means it has already shown the completion screen, so nothing
                            // more is done here.
                            quiz.setText("");
                            category.setText("");
                            current = pickOne();
                            if (current == null) {
                                return;
                            }

                            SoundManager.playSound(Play.this, sounds[4]);
                            AlphaAnimation fadeout = new AlphaAnimation(1.0f,
                                    0.0f);
                            fadeout.setDuration(300);
                            fadeout.setAnimationListener(new AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // START_PLAY, now that the countdown is used up, goes to
                                    // UNVAIL after 375 ms.
                                    playHandler.sendEmptyMessageDelayed(START_PLAY, 0);
                                    overlay_layout.setVisibility(View.GONE);
                                    enablePause();
                                }
                            });
                            overlay_layout.startAnimation(fadeout);
                        }
                    });
                    wretry.setEnabled(true);
                    wskip.setEnabled(true);
                } else {
                    // The activity's handler, so that onDestroy drops this step with the views.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // One second after the fade-in, the wrong overlay fades out and the
                            // result screen appears with its sound, drawn as not completed.
                            AlphaAnimation fadeout = new AlphaAnimation(1.0f,
                                    0.0f);
                            fadeout.setDuration(500);
                            overlay_layout.startAnimation(fadeout);
                            overlay_layout.setVisibility(View.GONE);
                            showAfterEnd(true,false);
                        }
                    }, 1000);

                }
            }
        });
        overlay_layout.startAnimation(fadein);
        overlay_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Shown by Counter.onFinish when time ran out and a life is left. It offers a retry of the
     * same board or a skip, and both buttons get listeners only when the fade-in ends.
     */
    private void showTimeup() {
        SoundManager.playSound(this, sounds[5]);

        disablePause();
        disableExamples();
        hideExamples();
        // The second background call replaces the first, so the time-up image is the one shown.
        overlay_layout.setBackgroundResource(R.drawable.android_05_back1);
        overlay_layout
                .setBackgroundResource(R.drawable.android_05_basic_newtime);
        overlay_top.setVisibility(View.GONE);
        pause_buttons.setVisibility(View.GONE);
        continue_buttons.setVisibility(View.VISIBLE);
        next_dummy.setVisibility(View.GONE);
        wrong_buttons.setVisibility(View.GONE);
        continue_play.setEnabled(false);
        gohome.setEnabled(false);
        retry.setEnabled(false);
        skip.setEnabled(false);
        next.setEnabled(false);
        AlphaAnimation fadein = new AlphaAnimation(0.1f, 1.0f);
        fadein.setDuration(300);
        fadein.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                retry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retry.setEnabled(false);
                        skip.setEnabled(false);
                        SoundManager.playSound(Play.this, sounds[4]);
                        AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
                        fadeout.setDuration(300);
                        fadeout.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // onFinish already reset the count to 20, and a timeout leaves the
                                // choices' alpha and enabled state untouched. So all four slide in
                                // again at 150 to 300 ms without the re-enabling message that a
                                // wrong answer needs.
                                if (counter != null) {
                                    MusicManager.restart(Play.this, MusicManager.ROUND);
                                    counter.start();
                                    if (current.getQuestion_type().equals(Constants.QUIZ_4EX)) {
                                        four_example
                                                .setVisibility(View.VISIBLE);
                                        ex4handler.sendEmptyMessageDelayed(5, 150);
                                        ex4handler.sendEmptyMessageDelayed(6, 200);
                                        ex4handler.sendEmptyMessageDelayed(7, 250);
                                        ex4handler.sendEmptyMessageDelayed(8, 300);
                                    } else {
                                        oxhandler.sendEmptyMessageDelayed(1, 150);
                                        oxhandler.sendEmptyMessageDelayed(0, 250);
                                    }
                                }
                                overlay_layout.setVisibility(View.GONE);
                                enablePause();
                            }
                        });
                        overlay_layout.startAnimation(fadeout);
                    }
                });
                skip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retry.setEnabled(false);
                        skip.setEnabled(false);
                        // Same skip path as after a wrong answer. A null from pickOne means the
                        // completion screen is already up.
                        quiz.setText("");
                        category.setText("");
                        current = pickOne();
                        if (current == null) {
                            return;
                        }
                        SoundManager.playSound(Play.this, sounds[4]);
                        AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
                        fadeout.setDuration(300);
                        fadeout.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playHandler.sendEmptyMessageDelayed(START_PLAY, 0);
                                overlay_layout.setVisibility(View.GONE);
                                enablePause();
                            }
                        });
                        overlay_layout.startAnimation(fadeout);
                    }
                });

                retry.setEnabled(true);
                skip.setEnabled(true);
            }

        });
        overlay_layout.startAnimation(fadein);
        overlay_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Shown when pickOne finds no boards left. It marks the level finished in the dealer and,
     * after the fade-in, offers a single button whose action depends on all_category and
     * dealer.isAllFinished.
     */
    private void showComplete() {
        if (counter != null) {
            counter.stop();
        }

        SoundManager.playSound(this, sounds[6]);
        dealer.setFinished(diff);
        disablePause();
        disableExamples();
        hideExamples();
        overlay_layout
                .setBackgroundResource(R.drawable.android_13_basic_end1);
        overlay_top.setVisibility(View.GONE);
        pause_buttons.setVisibility(View.GONE);
        continue_buttons.setVisibility(View.GONE);
        wrong_buttons.setVisibility(View.GONE);
        next_dummy.setVisibility(View.GONE);
        continue_play.setEnabled(false);
        gohome.setEnabled(false);
        retry.setEnabled(false);
        skip.setEnabled(false);
        next.setEnabled(false);

        AlphaAnimation fadein = new AlphaAnimation(0.1f, 1.0f);
        fadein.setDuration(300);
        fadein.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                select_other_level.setVisibility(View.VISIBLE);
                select_other_level
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setEnabled(false);
                                SoundManager.playSound(Play.this, sounds[4]);
                                // The three branches differ only in the result the middle one
                                // sets. In each, a session with no answers at all closes at once,
                                // and any other fades out to the result screen drawn as completed.
                                if (!all_category) {
                                    if (rightnum <= 0 && wrongnum <= 0) {
                                        finish();
                                    } else {
                                        AlphaAnimation fadeout = new AlphaAnimation(
                                                1.0f, 0.0f);
                                        fadeout.setDuration(300);
                                        fadeout.setAnimationListener(new AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                showAfterEnd(false,true);
                                            }
                                        });
                                        overlay_layout.startAnimation(fadeout);
                                        overlay_layout
                                                .setVisibility(View.GONE);
                                    }
                                } else if (!dealer.isAllFinished()) {
                                    // PLAY_CANCELED is set only when all categories are played
                                    // and some level is unfinished. onPause uses the same code
                                    // when no round has started.
                                    setResult(Constants.PLAY_CANCELED);
                                    if (rightnum <= 0 && wrongnum <= 0) {
                                        finish();
                                    } else {
                                        AlphaAnimation fadeout = new AlphaAnimation(
                                                1.0f, 0.0f);
                                        fadeout.setDuration(300);
                                        fadeout.setAnimationListener(new AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                showAfterEnd(false,true);
                                            }
                                        });
                                        overlay_layout.startAnimation(fadeout);
                                        overlay_layout
                                                .setVisibility(View.GONE);
                                    }
                                } else {
                                    if (rightnum <= 0 && wrongnum <= 0) {
                                        finish();
                                    } else {
                                        AlphaAnimation fadeout = new AlphaAnimation(
                                                1.0f, 0.0f);
                                        fadeout.setDuration(300);
                                        fadeout.setAnimationListener(new AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                showAfterEnd(false,true);
                                            }
                                        });
                                        overlay_layout.startAnimation(fadeout);
                                        overlay_layout
                                                .setVisibility(View.GONE);
                                    }
                                }

                            }
                        });
                select_other_level.setEnabled(true);
            }
        });
        overlay_layout.startAnimation(fadein);
        overlay_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the result screen in overlay_inflate from a freshly inflated layout. If completed is
     * true it shows the top star image; otherwise the image follows userpoint + combopoint, and
     * sound says whether to play the result sound. The ok button finishes the activity when
     * released.
     */
    private void showAfterEnd(boolean sound,boolean completed) {
        View inflate = View.inflate(Play.this, R.layout.play_inflate, null);
        overlay_inflate.addView(inflate);
        int img=0;
        if(completed){
           img = R.drawable.android_05_basic_star5;
        }else{
            // Star scale on the total: 0 gives star1_1 and always plays sounds[5]. Below 600 gives
            // star1, 600 to 1599 star2 and 1600 to 2599 star3, each with sounds[5]. 2600 to 3599
            // gives star4 and 3600 or more star5, each with sounds[6]. For example, 1500 points
            // and a 200 bonus make 1700, which is star3.
            if (userpoint + combopoint == 0) {
                img = R.drawable.android_05_basic_star1_1;
                SoundManager.playSound(Play.this, sounds[5]);
            } else if (userpoint + combopoint < 600) {
                img = R.drawable.android_05_basic_star1;
                if (sound) {
                    SoundManager.playSound(Play.this, sounds[5]);
                }
            } else if (userpoint + combopoint >= 600
                    && userpoint + combopoint < 1600) {
                img = R.drawable.android_05_basic_star2;
                if (sound) {
                    SoundManager.playSound(Play.this, sounds[5]);
                }
            } else if (userpoint + combopoint >= 1600
                    && userpoint + combopoint < 2600) {
                img = R.drawable.android_05_basic_star3;
                if (sound) {
                    SoundManager.playSound(Play.this, sounds[5]);
                }
            } else if (userpoint + combopoint >= 2600
                    && userpoint + combopoint < 3600) {
                img = R.drawable.android_05_basic_star4;
                if (sound) {
                    SoundManager.playSound(Play.this, sounds[6]);
                }
            } else if (userpoint + combopoint >= 3600) {
                img = R.drawable.android_05_basic_star5;
                if (sound) {
                    SoundManager.playSound(Play.this, sounds[6]);
                }
            }
        }

        // The view fields are pointed at the inflated copies, so the code below and any later use
        // reach the result screen's views. wrong_buttons is not rebound, and the one in the main
        // layout is hidden instead.
        overlay_top = (ImageView) overlay_inflate.findViewById(R.id.overlay_top);
        pause_buttons = (LinearLayout) overlay_inflate.findViewById(R.id.pause_buttons);
        continue_buttons = (LinearLayout) overlay_inflate.findViewById(R.id.continue_buttons);
        wrong_buttons.setVisibility(View.GONE);
        next = (ImageView) overlay_inflate.findViewById(R.id.next);
        next_dummy = (ImageView) overlay_inflate.findViewById(R.id.next_dummy);
        // The touch listener stays off until the ok button has slid in.
        next.setOnTouchListener(null);
        continue_play = (ImageView) overlay_inflate.findViewById(R.id.continue_play);
        gohome = (ImageView) overlay_inflate.findViewById(R.id.gohome);
        retry = (ImageView) overlay_inflate.findViewById(R.id.retry);
        skip = (ImageView) overlay_inflate.findViewById(R.id.skip);
        ending_layout = (RelativeLayout) overlay_inflate.findViewById(R.id.ending_layout);

        total_point = (TextView) overlay_inflate.findViewById(R.id.total_point);
        total_coin = (TextView) overlay_inflate.findViewById(R.id.total_coin);
        total_right = (TextView) overlay_inflate.findViewById(R.id.total_right);
        combo_bonus = (TextView) overlay_inflate.findViewById(R.id.combo_bonus);
        max_combo = (TextView) overlay_inflate.findViewById(R.id.max_combo);
        overlay_inflate.setBackgroundResource(img);
        overlay_top.setVisibility(View.GONE);
        pause_buttons.setVisibility(View.GONE);
        continue_buttons.setVisibility(View.GONE);
        next_dummy.setVisibility(View.GONE);
        continue_play.setEnabled(false);
        gohome.setEnabled(false);
        retry.setEnabled(false);
        skip.setEnabled(false);
        next.setEnabled(false);

        // The summary block is filled only for a nonzero total; a total of 0 leaves ending_layout
        // as the inflated layout has it.
        if (userpoint + combopoint != 0) {
            CLog.e("maxcombo = " + maxcombo);
            ending_layout.setVisibility(View.VISIBLE);
            total_point.setText(String.valueOf(userpoint + combopoint));
            total_coin.setText(String.valueOf(usercoin));
            total_right.setText(String.valueOf(rightnum));
            combo_bonus.setText("+" + String.valueOf(combocoin));
            max_combo.setText(String.valueOf(maxcombo));
        }

        AlphaAnimation fadein = new AlphaAnimation(0.1f, 1.0f);
        fadein.setDuration(500);
        overlay_inflate.startAnimation(fadein);
        overlay_inflate.setVisibility(View.VISIBLE);
        final Animation from_down_in = AnimationUtils.loadAnimation(this,
                R.anim.from_down_in);
        from_down_in.setDuration(800);
        from_down_in.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                next.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        // DOWN returns true so that this listener gets the rest of the gesture,
                        // and UP then finishes the activity. MOVE events past 20 only clear the
                        // pressed state of next.
                        switch (e.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                next_dummy.setPressed(true);
                                return true;
                            case MotionEvent.ACTION_UP:
                                next_dummy.setPressed(false);
                                next.setEnabled(false);
                                SoundManager.playSound(Play.this, R.raw.drips);
                                finish();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                movecounter++;
                                if (movecounter > 20) {
                                    v.setPressed(false);
                                }
                                return true;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                next_dummy.setPressed(false);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                next.setEnabled(true);
            }
        });
        next_dummy.setImageResource(R.drawable.okay_selector);
        next_dummy.startAnimation(from_down_in);
        next_dummy.setVisibility(View.VISIBLE);
    }

    /**
     * End screen when the clock runs out on the last life. It uses the same star scale as
     * showAfterEnd, always with sound, on the main layout's overlay views, and its ok button
     * finishes the activity on click.
     */
    private void showEnd() {
        if (counter != null) {
            counter.stop();
        }

        disablePause();
        disableExamples();
        hideExamples();
        CLog.e(userpoint + " " + combopoint + " " + userlife);
        int img = 0;
        if (userpoint + combopoint == 0) {
            img = R.drawable.android_05_basic_star1_1;
            SoundManager.playSound(this, sounds[5]);
        } else if (userpoint + combopoint < 600) {
            img = R.drawable.android_05_basic_star1;
            SoundManager.playSound(this, sounds[5]);
        } else if (userpoint + combopoint >= 600
                && userpoint + combopoint < 1600) {
            img = R.drawable.android_05_basic_star2;
            SoundManager.playSound(this, sounds[5]);
        } else if (userpoint + combopoint >= 1600
                && userpoint + combopoint < 2600) {
            img = R.drawable.android_05_basic_star3;
            SoundManager.playSound(this, sounds[5]);
        } else if (userpoint + combopoint >= 2600
                && userpoint + combopoint < 3600) {
            img = R.drawable.android_05_basic_star4;
            SoundManager.playSound(this, sounds[6]);
        } else if (userpoint + combopoint >= 3600) {
            img = R.drawable.android_05_basic_star5;
            SoundManager.playSound(this, sounds[6]);
        }
        overlay_layout.setBackgroundResource(img);
        overlay_top.setVisibility(View.GONE);
        pause_buttons.setVisibility(View.GONE);
        continue_buttons.setVisibility(View.GONE);
        wrong_buttons.setVisibility(View.GONE);
        next_dummy.setVisibility(View.GONE);
        continue_play.setEnabled(false);
        gohome.setEnabled(false);
        retry.setEnabled(false);
        skip.setEnabled(false);
        next.setEnabled(false);

        if (userpoint + combopoint != 0) {
            CLog.e("maxcombo = " + maxcombo);
            ending_layout.setVisibility(View.VISIBLE);
            total_point.setText(String.valueOf(userpoint + combopoint));
            total_coin.setText(String.valueOf(usercoin));
            total_right.setText(String.valueOf(rightnum));
            combo_bonus.setText("+" + String.valueOf(combocoin));
            max_combo.setText(String.valueOf(maxcombo));
        }

        AlphaAnimation fadein = new AlphaAnimation(0.1f, 1.0f);
        fadein.setDuration(300);
        overlay_layout.startAnimation(fadein);
        overlay_layout.setVisibility(View.VISIBLE);
        final Animation from_down_in = AnimationUtils.loadAnimation(this,
                R.anim.from_down_in);
        from_down_in.setDuration(800);
        from_down_in.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A click listener works here because the touch listener set in onCreate returns
                // false on DOWN and UP, which leaves the click to the view.
                next.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        next.setEnabled(false);
                        SoundManager.playSound(Play.this, R.raw.drips);
                        finish();
                    }
                });
                next.setEnabled(true);
            }
        });
        next_dummy.setImageResource(R.drawable.okay_selector);
        next_dummy.startAnimation(from_down_in);
        next_dummy.setVisibility(View.VISIBLE);

    }

    /**
     * Handles a right answer: it stops the clock, shows the right animation over the board and
     * runs scoring on rightTask. The task's first progress step slides in the ok image. Its second
     * refreshes the status bar and arms next, which moves on to another board.
     */
    private void showRight() {
        if (counter != null) {
            counter.stop();
        }

        overlay_layout.setBackgroundResource(R.drawable.android_05_back1);
        overlay_top.setBackgroundResource(R.drawable.right_animation);
        overlay_top.setVisibility(View.VISIBLE);
        AnimationDrawable ad = (AnimationDrawable) overlay_top.getBackground();
        ad.start();

        pause_buttons.setVisibility(View.GONE);
        continue_buttons.setVisibility(View.GONE);
        wrong_buttons.setVisibility(View.GONE);
        next_dummy.setVisibility(View.GONE);
        continue_play.setEnabled(false);
        gohome.setEnabled(false);
        retry.setEnabled(false);
        skip.setEnabled(false);
        next.setEnabled(false);

        final Animation from_down_in = AnimationUtils.loadAnimation(this,
                R.anim.from_down_in_slow);
        from_down_in.setDuration(800);

        rightTask = new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onProgressUpdate(Object... values) {
                // Progress "1" is published before the dealer call and only animates. Any other
                // value is published after scoring and arms the button.
                if (values[0].toString().equals("1")) {
                    next_dummy.startAnimation(from_down_in);
                    next_dummy.setVisibility(View.VISIBLE);
                } else {
                    buildStatus();
                    next.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            next.setEnabled(false);

                            quiz.setText("");
                            category.setText("");
                            current = pickOne();
                            // A null here means the level is done and pickOne has already shown
                            // the completion screen.
                            if (current == null) {
                                return;
                            }

                            SoundManager.playSound(Play.this, R.raw.drips);
                            AlphaAnimation fadeout = new AlphaAnimation(1.0f,
                                    0.0f);
                            fadeout.setDuration(300);
                            fadeout.setAnimationListener(new AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    playHandler.sendEmptyMessageDelayed(START_PLAY, 0);
                                    overlay_layout.setVisibility(View.GONE);
                                    enablePause();
                                }
                            });
                            overlay_layout.startAnimation(fadeout);
                        }
                    });
                    next.setEnabled(true);
                }

                super.onProgressUpdate(values);
            }

            @Override
            protected Object doInBackground(Object... params) {
                // point comes from points[diff], and coins are point / 50; for example, 300 points
                // on level 2 give 6 coins.
                int point = points[diff];
                // checkCombo runs before addPoint, so currentpoint and currentcoin hold this
                // answer's combo bonus when they are passed on.
                checkCombo();
                publishProgress("1");
                dealer.addPoint(point, current.getSeq(), currentpoint,
                        currentcoin);
                userpoint += point;
                usercoin += point / 50;
                boardlist.remove(current.getSeq());
                // Wrapping the seq in an Integer makes this remove that value rather than the
                // element at that index.
                seqlist.remove(new Integer(current.getSeq()));
                // Published only after addPoint and the removals, so buildStatus reads dealer
                // values that include this answer's points, and next picks from the lists left.
                publishProgress("2");
                return null;
            }
        }.execute("");

        // The overlay fades in, and the pause button and the choices are turned off while the task
        // runs.
        AlphaAnimation fadein = new AlphaAnimation(0.1f, 1.0f);
        fadein.setDuration(300);
        overlay_layout.startAnimation(fadein);
        overlay_layout.setVisibility(View.VISIBLE);
        disablePause();
        disableExamples();
        hideExamples();
    }

    /**
     * Covers the screen with the loading animation while init runs, with every button off.
     */
    private void showLoading() {
        overlay_top.setVisibility(View.GONE);
        pause_buttons.setVisibility(View.GONE);
        continue_buttons.setVisibility(View.GONE);
        wrong_buttons.setVisibility(View.GONE);
        next_dummy.setVisibility(View.GONE);
        continue_play.setEnabled(false);
        gohome.setEnabled(false);
        retry.setEnabled(false);
        skip.setEnabled(false);
        next.setEnabled(false);
        disablePause();
        overlay_layout
                .setBackgroundResource(R.drawable.loading_animation);
        overlay_layout.setVisibility(View.VISIBLE);
        final AnimationDrawable ad = (AnimationDrawable) overlay_layout
                .getBackground();
        // The animation starts in a posted step rather than at once, because an AnimationDrawable
        // started before its view is attached may not run.
        overlay_layout.post(new Runnable() {
            public void run() {
                ad.start();
            }
        });
    }

    /**
     * The pause button is restored here when a board is playable; disablePause dims it to 153 of
     * 255 alpha and disables it whenever an overlay is up.
     */
    private void enablePause() {
        pause.setAlpha(255);
        pause.setEnabled(true);

    }

    private void disablePause() {
        pause.setAlpha(153);
        pause.setEnabled(false);

    }

    /**
     * With their touch listeners removed, taps on the choices do nothing; register4Examples or
     * register2Examples turns them back on with onTouch.
     */
    private void disableExamples() {
        example1_img.setOnTouchListener(null);
        example2_img.setOnTouchListener(null);
        example3_img.setOnTouchListener(null);
        example4_img.setOnTouchListener(null);
        o_example.setOnTouchListener(null);
        x_example.setOnTouchListener(null);

    }

    /**
     * Points the four choice images at onTouch. It is called at the end of a choice slide-in, so
     * it may run several times for one board.
     */
    private void register4Examples() {
        example1_img.setOnTouchListener(this);
        example2_img.setOnTouchListener(this);
        example3_img.setOnTouchListener(this);
        example4_img.setOnTouchListener(this);

    }

    private void register2Examples() {
        o_example.setOnTouchListener(this);
        x_example.setOnTouchListener(this);

    }

    /**
     * Binds the views, loads the banner ad and starts init. The pause button stays disabled until
     * the first board is on screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreating = true;
        setContentView(R.layout.play);
        dealer = new Dealer(this);
        pause = (ImageView) findViewById(R.id.pause);
        userhead = (ImageView) findViewById(R.id.userhead);
        userface = (ImageView) findViewById(R.id.userface);
        userweapon = (ImageView) findViewById(R.id.userweapon);
        ready = (ImageView) findViewById(R.id.ready);
        overlay_top = (ImageView) findViewById(R.id.overlay_top);
        level = (ImageView) findViewById(R.id.level);
        select_other_level = (ImageView) findViewById(R.id.select_other_level);
        continue_play = (ImageView) findViewById(R.id.continue_play);
        gohome = (ImageView) findViewById(R.id.gohome);
        retry = (ImageView) findViewById(R.id.retry);
        skip = (ImageView) findViewById(R.id.skip);
        wretry = (ImageView) findViewById(R.id.wretry);
        wskip = (ImageView) findViewById(R.id.wskip);
        next = (ImageView) findViewById(R.id.next);
        next_dummy = (ImageView) findViewById(R.id.next_dummy);
        AdView adView = (AdView) findViewById(R.id.ad);
        AdRequest req = new AdRequest();
        adView.loadAd(req);
        // Mirrors presses on next onto next_dummy, which is the image that gets animated. It
        // returns false on DOWN and UP, so the click listeners later set on next still fire. More
        // than 20 MOVE events clear the pressed state. It keeps its own movecounter.
        next.setOnTouchListener(new OnTouchListener() {
            int movecounter = 0;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        movecounter = 0;
                        next_dummy.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        next_dummy.setPressed(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        movecounter++;
                        if (movecounter > 20) {
                            v.setPressed(false);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        example1 = (RelativeLayout) findViewById(R.id.example1);
        example2 = (RelativeLayout) findViewById(R.id.example2);
        example3 = (RelativeLayout) findViewById(R.id.example3);
        example4 = (RelativeLayout) findViewById(R.id.example4);
        overlay_layout = (RelativeLayout) findViewById(R.id.overlay_layout);
        ending_layout = (RelativeLayout) findViewById(R.id.ending_layout);
        overlay_inflate = (RelativeLayout) findViewById(R.id.overlay_inflate);
        example1_text = (TextView) findViewById(R.id.example1_text);
        example2_text = (TextView) findViewById(R.id.example2_text);
        example3_text = (TextView) findViewById(R.id.example3_text);
        example4_text = (TextView) findViewById(R.id.example4_text);
        o_num = (TextView) findViewById(R.id.o_num);
        x_num = (TextView) findViewById(R.id.x_num);
        category = (TextView) findViewById(R.id.category);
        total_point = (TextView) findViewById(R.id.total_point);
        total_coin = (TextView) findViewById(R.id.total_coin);
        combo_bonus = (TextView) findViewById(R.id.combo_bonus);
        total_right = (TextView) findViewById(R.id.total_right);
        max_combo = (TextView) findViewById(R.id.max_combo);
        o_example = (ImageView) findViewById(R.id.o_example);
        x_example = (ImageView) findViewById(R.id.x_example);
        example1_img = (ImageView) findViewById(R.id.example1_img);
        example2_img = (ImageView) findViewById(R.id.example2_img);
        example3_img = (ImageView) findViewById(R.id.example3_img);
        example4_img = (ImageView) findViewById(R.id.example4_img);
        heartimg = (ImageView) findViewById(R.id.heartimg);
        comboimg = (ImageView) findViewById(R.id.comboimg);
        timeimg = (ImageView) findViewById(R.id.timeimg);
        character_name = (TextView) findViewById(R.id.character_name);
        gram = (TextView) findViewById(R.id.gram);
        coin = (TextView) findViewById(R.id.coin);
        quiz = (TextView) findViewById(R.id.quiz);
        example1_text = (TextView) findViewById(R.id.example1_text);
        example2_text = (TextView) findViewById(R.id.example2_text);
        example3_text = (TextView) findViewById(R.id.example3_text);
        example4_text = (TextView) findViewById(R.id.example4_text);
        heart = (TextView) findViewById(R.id.heart);
        time = (TextView) findViewById(R.id.time);
        combo = (TextView) findViewById(R.id.combo);
        progress = (ProgressBar) findViewById(R.id.progress);
        four_example = (RelativeLayout) findViewById(R.id.four_example);
        ox_example = (LinearLayout) findViewById(R.id.ox_example);
        ox_example = (LinearLayout) findViewById(R.id.ox_example);
        pause_buttons = (LinearLayout) findViewById(R.id.pause_buttons);
        continue_buttons = (LinearLayout) findViewById(R.id.continue_buttons);
        wrong_buttons = (LinearLayout) findViewById(R.id.wrong_buttons);
        // System click sounds are turned off because the code plays its own sounds for these
        // views.
        example1_img.setSoundEffectsEnabled(false);
        example2_img.setSoundEffectsEnabled(false);
        example3_img.setSoundEffectsEnabled(false);
        example4_img.setSoundEffectsEnabled(false);
        o_example.setSoundEffectsEnabled(false);
        x_example.setSoundEffectsEnabled(false);
        pause.setSoundEffectsEnabled(false);
        continue_play.setSoundEffectsEnabled(false);
        gohome.setSoundEffectsEnabled(false);
        retry.setSoundEffectsEnabled(false);
        skip.setSoundEffectsEnabled(false);
        next.setSoundEffectsEnabled(false);
        select_other_level.setSoundEffectsEnabled(false);
        pause.setOnClickListener(this);
        disablePause();
        init();

    }

    /**
     * Maps the board's answer text to the view id that onTouch compares against: "O" and "X" to
     * the O/X images, and "1" to "4" to the four choice images. Any other text leaves right_answer
     * at its previous value.
     */
    protected void setRightAnswer(String answer) {
        if (answer.equals("O")) {
            right_answer = R.id.o_example;
        } else if (answer.equals("X")) {
            right_answer = R.id.x_example;
        } else if (answer.equals("1")) {
            right_answer = R.id.example1_img;
        } else if (answer.equals("2")) {
            right_answer = R.id.example2_img;
        } else if (answer.equals("3")) {
            right_answer = R.id.example3_img;
        } else if (answer.equals("4")) {
            right_answer = R.id.example4_img;
        }
    }

    /**
     * Drops every pending staging message, so no delayed reveal or slide-in runs after the
     * activity is paused.
     */
    private void removeMessage() {
        playHandler.removeCallbacksAndMessages(null);
        oxhandler.removeCallbacksAndMessages(null);
        ex4handler.removeCallbacksAndMessages(null);
    }

    /**
     * Chooses the next board from seqlist. With one board left it returns that board even if it is
     * the current one. With none left it shows the completion screen and returns null, which every
     * caller checks. Otherwise it draws until it gets a board other than current.
     */
    private Board pickOne() {
        if (seqlist.size() == 1) {
            return boardlist.get(seqlist.get(0));
        }
        if (seqlist.size() == 0) {
            showComplete();
            return null;
        }
        Board picked = null;
        while (true) {
            // Rounding the draw: pick falls in [0, max) and is rounded half up, so the result is
            // an index from 0 to max. With 4 boards, max is 3, so a draw of 2.7 gives 3 and a draw
            // of 0.3 gives 0. The first and last index each get half the range of the middle ones.
            int max = seqlist.size() - 1;
            double pick = Math.random() * max;
            if (pick - ((int) pick) > 0.5) {
                pick += 1;
            }
            int picknum = (int) pick;
            picked = boardlist.get(seqlist.get(picknum));
            // The loop ends at a board other than the current one, so a skip asks another.
            if (picked != null && picked.equals(current) == false) {
                break;
            }
        }
        return picked;
    }

    private void buildStatus() {
        // The bar shows progress within the current band. With beforeMax 1000, max 1500 and
        // progress 1200, it shows 200 of 500.
        progress.setMax(dealer.getMax() - dealer.getBeforeMax());
        progress.setProgress(dealer.getProgress() - dealer.getBeforeMax());
        // Korean names longer than five characters get a text size of 10 dip.
        if (Util.checkKorean(dealer.getUserName())
                && dealer.getUserName().length() > 5) {
            character_name
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
        character_name.setText(dealer.getUserName());
        gram.setText(dealer.getGram() + " g");
        coin.setText(String.valueOf(dealer.getCoin()));
    }

    /**
     * Sets the character's head, face or weapon image from the item's img2 name, chosen by its
     * part code P01, P02 or P03. Any other part changes nothing.
     */
    private void setPreview(ItemInfo item) {
        if ("P01".equals(item.getPart())) {
            userhead.setImageResource(Util.getImageByName(this, item.getImg2()));
        } else if ("P02".equals(item.getPart())) {
            userface.setImageResource(Util.getImageByName(this, item.getImg2()));
        } else if ("P03".equals(item.getPart())) {
            userweapon.setImageResource(Util.getImageByName(this, item.getImg2()));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout space of the choices.
     */
    private void hideExamples() {
        example1.setVisibility(View.INVISIBLE);
        example2.setVisibility(View.INVISIBLE);
        example3.setVisibility(View.INVISIBLE);
        example4.setVisibility(View.INVISIBLE);
        o_example.setVisibility(View.INVISIBLE);
        x_example.setVisibility(View.INVISIBLE);
    }

    /**
     * Refreshes the combo image, the right and wrong counts, the combo and the lives. The image
     * cycles with usercombo % 5, and a combo of 0 maps to -1 for the empty image. For example,
     * combo 7 gives 2 and shows basic2, and combo 10 gives 0 and shows basic5.
     */
    private void setPlayStatus() {
        switch (usercombo == 0 ? -1 : usercombo % 5) {
            case 0:
                comboimg.setImageResource(R.drawable.android_05_combo_basic5);
                break;
            case 1:
                comboimg.setImageResource(R.drawable.android_05_combo_basic1);
                break;
            case 2:
                comboimg.setImageResource(R.drawable.android_05_combo_basic2);
                break;
            case 3:
                comboimg.setImageResource(R.drawable.android_05_combo_basic3);
                break;
            case 4:
                comboimg.setImageResource(R.drawable.android_05_combo_basic4);
                break;
            case -1:
                comboimg.setImageResource(R.drawable.android_05_combo_basic0);
                break;
            default:
                break;
        }
        o_num.setText(String.valueOf(rightnum));
        x_num.setText(String.valueOf(wrongnum));
        combo.setText(String.valueOf(usercombo));
        heart.setText("X " + String.valueOf(userlife));
        if (userlife < 2) {
            ((AnimationDrawable) heartimg.getBackground()).start();
        }
    }

    /**
     * Dims all six choice images to 153 of 255 and disables them, then restores the touched one so
     * the chosen answer stands out; selectExamples undoes this.
     */
    private void unSelectExamples(View v) {
        example1_img.setAlpha(153);
        example2_img.setAlpha(153);
        example3_img.setAlpha(153);
        example4_img.setAlpha(153);
        o_example.setAlpha(153);
        x_example.setAlpha(153);

        example1_img.setEnabled(false);
        example2_img.setEnabled(false);
        example3_img.setEnabled(false);
        example4_img.setEnabled(false);
        o_example.setEnabled(false);
        x_example.setEnabled(false);

        ((ImageView) v).setAlpha(255);
        v.setEnabled(true);
    }

    private void selectExamples() {
        example1_img.setAlpha(255);
        example2_img.setAlpha(255);
        example3_img.setAlpha(255);
        example4_img.setAlpha(255);
        o_example.setAlpha(255);
        x_example.setAlpha(255);

        example1_img.setEnabled(true);
        example2_img.setEnabled(true);
        example3_img.setEnabled(true);
        example4_img.setEnabled(true);
        o_example.setEnabled(true);
        x_example.setEnabled(true);
    }

    /**
     * Only the pause button uses this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pause:
                SoundManager.playSound(this, R.raw.drops);
                showPause();
                break;
        }
    }

    /**
     * Judges an answer on the choice images. A press counts only on UP, after at most 20 MOVE
     * events. A right answer raises the combo and goes to showRight. A wrong touch on one of the
     * six choices costs a life, resets the combo and goes to showWrong.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // DOWN returns true so that this view receives the rest of the gesture.
                movecounter = 0;
                v.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                if (movecounter > 20) {
                    return false;
                } else {
                    v.setPressed(false);
                }
                // right_answer holds a view id, so this one match covers both four-choice and O/X
                // boards.
                if (v.getId() == right_answer) {
                    SoundManager.playSound(this, sounds[0]);
                    unSelectExamples(v);
                    usercombo++;
                    rightnum++;
                    CLog.e("maxcombo " + maxcombo + " usercombo " + usercombo);
                    if (maxcombo < usercombo) {
                        maxcombo = usercombo;
                    }
                    setPlayStatus();
                    showRight();
                } else {
                    switch (v.getId()) {
                        case R.id.example1_img:
                        case R.id.example2_img:
                        case R.id.example3_img:
                        case R.id.example4_img:
                        case R.id.o_example:
                        case R.id.x_example:
                            unSelectExamples(v);
                            userlife--;
                            wrongnum++;
                            CLog.e("maxcombo " + maxcombo + " usercombo "
                                    + usercombo);
                            // maxcombo is updated before the combo is reset, so a run ended by a
                            // mistake is still recorded.
                            if (maxcombo < usercombo) {
                                maxcombo = usercombo;
                            }
                            usercombo = 0;
                            setPlayStatus();
                            SoundManager.playSound(this, sounds[1]);
                            showWrong(v.getId());
                            break;
                        default:
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                movecounter++;
                if (movecounter > 20) {
                    v.setPressed(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                v.setPressed(false);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Asks the dealer whether the new combo length earns a bonus on this level, where a null
     * result means none. currentpoint and currentcoin hold this answer's bonus, and the session
     * totals collect them.
     */
    private void checkCombo() {
        currentpoint = 0;
        currentcoin = 0;
        int foundcombo = 0;
        ComboItem combo = dealer.checkCombo(usercombo, diff);
        if (combo != null) {
            foundcombo = usercombo;
            currentpoint = combo.getPoints();
            currentcoin = combo.getCoin();
        }
        combopoint += currentpoint;
        combocoin += currentcoin;
        CLog.e("found combo " + currentpoint + " " + currentcoin + " "
                + foundcombo);
    }

    /**
     * Stops the clock and countdown sounds, every staged message and the ready countdown, and
     * cancels a loading task that is still running.
     */
    @Override
    protected void onPause() {

        SoundManager.stopSound(R.raw.clock);
        SoundManager.stopSound(R.raw.count);
        removeMessage();

        timer.cancel();
        if (initTask != null
                && initTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A cancelled load does not reach onPostExecute, so no Counter exists and the branch
            // below closes the activity.
            initTask.cancel(true);
        }
        initTask = null;
        // Scoring is cancelled only when the activity closes; a paused round still gets its
        // points and its next button.
        if (isFinishing() && rightTask != null
                && rightTask.getStatus() == AsyncTask.Status.RUNNING) {
            rightTask.cancel(true);
        }
        rightTask = null;
        // When not finishing, a round that has started is paused. If no round had started yet, the
        // activity closes with PLAY_CANCELED and is not resumed.
        if (isFinishing()) {
            if (counter != null) {
                counter.stop();
            }
            // Exit transition for the finishing activity.
            overridePendingTransition(R.anim.from_left_in, R.anim.to_right_out);
        } else {
            if (counter != null) {
                counter.pause();
            } else {
                setResult(Constants.PLAY_CANCELED);
                finish();
            }
        }
        isCreating = false;
        super.onPause();
    }

    /**
     * Resumes only when no overlay is up and this is not the resume right after creation. If no
     * round has started yet, the first board begins after 200 ms; otherwise the clock continues.
     * When an overlay is up, its buttons do the resuming.
     */
    @Override
    protected void onResume() {
        if (!isCreating && overlay_layout != null && overlay_layout.getVisibility() != View.VISIBLE && overlay_inflate != null && overlay_inflate.getVisibility() != View.VISIBLE) {
            if (counter == null) {
                playHandler.sendEmptyMessageDelayed(START_PLAY, 200);
            } else {
                if (overlay_layout.getVisibility() != View.VISIBLE)
                    counter.resume();
            }

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the delayed end step before cleanResource nulls the views that step uses.
        handler.removeCallbacksAndMessages(null);
        cleanResource();
        super.onDestroy();
    }

    /**
     * Releases the listeners on next and pause, drops every view field and the dealer, then
     * requests a garbage collection.
     */
    private void cleanResource() {
        if (next != null) {
            next.setOnTouchListener(null);
        }
        if (pause != null) {
            pause.setOnClickListener(null);
        }
        pause = null;
        userhead = null;
        userface = null;
        userweapon = null;
        ready = null;
        o_example = null;
        x_example = null;
        example1_img = null;
        example2_img = null;
        example3_img = null;
        example4_img = null;
        heartimg = null;
        comboimg = null;
        timeimg = null;

        overlay_top = null;
        continue_play = null;
        gohome = null;
        retry = null;
        skip = null;
        wretry = null;
        wskip = null;
        next = null;
        next_dummy = null;
        mouth = null;
        level = null;
        select_other_level = null;

        example1 = null;
        example2 = null;
        example3 = null;
        example4 = null;
        overlay_layout = null;
        ending_layout = null;
        overlay_inflate = null;
        four_example = null;
        ox_example = null;
        pause_buttons = null;
        continue_buttons = null;
        wrong_buttons = null;

        character_name = null;
        gram = null;
        coin = null;
        quiz = null;
        example1_text = null;
        example2_text = null;
        example3_text = null;
        example4_text = null;
        heart = null;
        time = null;
        combo = null;

        o_num = null;
        x_num = null;
        category = null;
        total_point = null;
        total_coin = null;
        combo_bonus = null;
        total_right = null;
        max_combo = null;

        progress = null;
        dealer = null;
        System.gc();
    }

    /**
     * Round clock of 20 seconds built on CountDownTimer. The remaining time lives in count rather
     * than in the timer, because pause cancels and resume calls start, which runs the full
     * duration again.
     */
    class Counter extends CountDownTimer {
        AnimationDrawable timeanim = null;
        int count = 20;

        /**
         * Needs timeimg to hold an AnimationDrawable, which is the clock animation restarted on
         * the last ticks.
         */
        public Counter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            timeanim = (AnimationDrawable) timeimg.getDrawable();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // In the last five seconds the clock animation restarts on every tick. When the count
            // reaches 0 the round is finished by hand, and cancelled first so that the framework's
            // own finish does not take a second life.
            if (count <= 5) {
                timeanim.stop();
                timeanim.start();
                if (count == 0) {
                    cancel();
                    onFinish();
                    return;
                }
            }
            // Trace from a fresh start: ticks come about 1 s apart and show 20' down to 1'. The
            // 21st tick, at count 0 and about 20 s, ends the round before the timer's own 20.5 s
            // end.
            time.setText(String.valueOf(count) + "'");
            count--;
        }

        /**
         * Pauses the round music and stops ticking, and keeps count so that resume continues from
         * it.
         */
        public void pause() {
            MusicManager.pause(MusicManager.ROUND);
            cancel();
        }

        /**
         * Restarts ticking from the kept count and resumes the music.
         */
        public void resume() {
            MusicManager.resume(MusicManager.ROUND);
            start();
        }

        /**
         * Time ran out: this costs a life and the combo, and resets count for the next start. It
         * then offers a retry if lives are left, or shows the end screen at 0 or below. For
         * example, a timeout with 1 life left makes it 0 and goes to showEnd.
         */
        @Override
        public void onFinish() {
            CLog.e("on finish");
            MusicManager.pause(MusicManager.ROUND);
            time.setText("0'");
            count = 20;
            userlife--;
            CLog.e("maxcombo " + maxcombo + " usercombo " + usercombo);
            if (maxcombo < usercombo) {
                maxcombo = usercombo;
            }
            usercombo = 0;
            setPlayStatus();
            if (userlife > 0) {
                showTimeup();
            } else {
                showEnd();
            }
        }

        /**
         * Called before a new board and on right or wrong answers. It resets the count so that the
         * next start gives 20 seconds.
         */
        public void stop() {
            cancel();
            MusicManager.pause(MusicManager.ROUND);
            count = 20;
        }
    }

    /**
     * Loads the session in the background behind the loading overlay. Then, on the UI thread, it
     * shows the level, picks the first board, dresses the character and starts play.
     */
    private void init() {
        showLoading();
        initTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... arg0) {
                // This step runs off the UI thread and only sets fields; the views are set in
                // onPostExecute.
                SoundManager.initSounds(Play.this, sounds);
                useritem = dealer.getUserItemInfo();
                allitems = dealer.getItems(useritem.keySet());
                categories = dealer.getCategories();
                diff = getIntent().getIntExtra(Constants.USER_LEVEL, 0);
                boardlist = new HashMap<Integer, Board>();
                // getBoard fills boardlist and returns the all_category value. The field is passed
                // in as it stands, which is null on the first call.
                all_category = dealer.getBoard(diff, boardlist, all_category);
                CLog.e("in play " + all_category);
                // seqlist starts as a copy of the map's keys, in the map's iteration order.
                Iterator<Integer> it = boardlist.keySet().iterator();
                seqlist = new ArrayList<Integer>();
                while (it.hasNext()) {
                    seqlist.add(it.next());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Level images exist for diff 0 to 3; any other value leaves the image unchanged.
                switch (diff) {
                    case 0:
                        level.setImageResource(R.drawable.android_05_lv_1);
                        break;
                    case 1:
                        level.setImageResource(R.drawable.android_05_lv_2);
                        break;
                    case 2:
                        level.setImageResource(R.drawable.android_05_lv_3);
                        break;
                    case 3:
                        level.setImageResource(R.drawable.android_05_lv_4);
                        break;
                    default:
                        break;
                }

                // With no boards, pickOne has already shown the completion screen, and the rest of
                // the setup is skipped.
                current = pickOne();
                if (current == null) {
                    return;
                }
                buildStatus();
                // Each worn item sets its preview image and adds its life ability, which must
                // parse as an integer. For example, two worn items with 1 and 2 give 3 lives.
                Iterator<UserItem> useritems = useritem.values().iterator();
                while (useritems.hasNext()) {
                    UserItem item = useritems.next();
                    if (item.getHaveOnYN()) {
                        setPreview(allitems.get(item.getItemNo()));
                        userlife += Integer.parseInt(allitems.get(
                                item.getItemNo()).getAbilityLife());
                    }
                }
                setPlayStatus();
                AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
                fadeout.setDuration(300);
                fadeout.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // START_PLAY is sent 200 ms after the loading overlay fades out; as the
                        // first one, it runs the ready countdown.
                        playHandler.sendEmptyMessageDelayed(START_PLAY, 200);
                        overlay_layout.setVisibility(View.GONE);
                    }
                });
                overlay_layout.startAnimation(fadeout);
                super.onPostExecute(result);
            }

        };
        // Runs with no parameters, since doInBackground uses none.
        initTask.execute((Object[]) null);
    }
}
