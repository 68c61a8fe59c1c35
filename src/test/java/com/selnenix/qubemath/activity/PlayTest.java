/*
 * Plays quiz levels end to end, from the start menu through MainGame's level map into Play. It
 * checks scoring, lives, the clock, the pause and result overlays and the Dealer's stored
 * progress. Every test adds a player first, and some change Dealer state before startLevel opens
 * Play. Helpers tap the right or a wrong choice for Play's current question and wait for the
 * overlays or the next question. The MainGame controller is kept so tests can hand Play's result
 * back to it.
 */
package com.selnenix.qubemath.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnenix.qubemath.AppTestBase;
import com.selnenix.qubemath.R;
import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.model.Board;
import com.selnenix.qubemath.model.Category;
import com.selnenix.qubemath.model.ItemInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayTest extends AppTestBase {

    /**
     * Map buttons in MainGame by level index 0 to 3, so startLevel(level) clicks MAPS[level].
     */
    private static final int[] MAPS = {R.id.map1, R.id.map2, R.id.map3, R.id.map4};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainGame> levels;
    private ActivityController<Play> playing;

    /** From the menu's start button through MainGame's map to the first question's choices. */
    private Play startLevel(int level) {
        QubeStart menu = startMenu();
        menu.findViewById(R.id.startbtn).performClick();
        levels = follow(menu, MainGame.class);
        levels.get().findViewById(MAPS[level]).performClick();
        // MainGame is paused and stopped before Play is followed, as when Play covers it, and the
        // 6-second wait lets the first question and its choices come up.
        levels.pause().stop();
        playing = follow(levels.get(), Play.class);
        idle(6000);
        return playing.get();
    }

    /**
     * Dispatches the down and up events straight to the view, then waits 1.5 seconds for the
     * reaction to the answer.
     */
    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(1500);
    }

    /**
     * Four-choice questions keep the right answer in answer_1 as a 1-based position, so "3"
     * selects example3_img; any other question is answered by whether answer_2 is "O".
     */
    private static int rightChoice(Board q) {
        if (q.getQuestion_type().equals(Constants.QUIZ_4EX)) {
            return new int[] {R.id.example1_img, R.id.example2_img, R.id.example3_img,
                    R.id.example4_img}[Integer.parseInt(q.getAnswer_1()) - 1];
        }
        return q.getAnswer_2().equals("O") ? R.id.o_example : R.id.x_example;
    }

    /**
     * Any choice but the right one: example2 when example1 is right, otherwise example1, and for
     * O/X the other mark.
     */
    private static int wrongChoice(Board q) {
        int right = rightChoice(q);
        if (q.getQuestion_type().equals(Constants.QUIZ_4EX)) {
            return right == R.id.example1_img ? R.id.example2_img : R.id.example1_img;
        }
        return right == R.id.o_example ? R.id.x_example : R.id.o_example;
    }

    private static void answer(Play play, boolean right) {
        tap(play.findViewById(right ? rightChoice(play.current) : wrongChoice(play.current)));
    }

    /** The next button after a right answer, then the next question's choices. */
    private static void next(Play play) {
        play.findViewById(R.id.next).performClick();
        idle(3000);
    }

    private static String text(Play play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    private static int visibility(Play play, int id) {
        return play.findViewById(id).getVisibility();
    }

    /**
     * Fills a map, keyed by seq, with the level's questions the Dealer still counts as unsolved; a
     * right answer removes its seq.
     */
    private HashMap<Integer, Board> unsolved(int level) {
        HashMap<Integer, Board> boards = new HashMap<Integer, Board>();
        new Dealer(app).getBoard(level, boards, null);
        return boards;
    }

    /** Buys and wears a head worth 3 lives, so the player has 5. */
    private void addLives() {
        Dealer dealer = new Dealer(app);
        // Stops at the first item whose life ability is "3", so only one is bought; with the
        // default 2 lives this makes 5.
        for (ItemInfo item : dealer.getAllItems("P01")) {
            if (item.getAbilityLife().equals("3")) {
                dealer.buyItem(item);
                return;
            }
        }
    }

    @Test
    public void rightAnswerScoresAndRetiresQuestion() {
        addPlayer();
        Play play = startLevel(1);
        Board question = play.current;
        assertEquals(question.getQuestion(), text(play, R.id.quiz));
        assertTrue(unsolved(1).containsKey(question.getSeq()));

        answer(play, true);
        Dealer dealer = new Dealer(app);
        // One right answer on level 1 yields 200 points, against 100 on level 0 in the game-over
        // test.
        assertEquals(200, dealer.getProgress());
        assertEquals(4, dealer.getCoin());
        assertFalse(unsolved(1).containsKey(question.getSeq()));
        assertEquals("1", text(play, R.id.o_num));
        assertEquals("4", text(play, R.id.coin));
        assertEquals("1", text(play, R.id.combo));

        next(play);
        assertNotEquals(question.getSeq(), play.current.getSeq());
        assertEquals(play.current.getQuestion(), text(play, R.id.quiz));
    }

    @Test
    public void wrongAnswerCostsLifeThenRetryAndSkip() {
        addPlayer();
        addLives();
        Play play = startLevel(0);
        assertEquals("X 5", text(play, R.id.heart));
        Board question = play.current;

        answer(play, false);
        // Each wrong answer takes one life and adds one to x_num; retry keeps the same question,
        // and skip moves on, leaving the skipped one unsolved with no points.
        assertEquals("X 4", text(play, R.id.heart));
        assertEquals("1", text(play, R.id.x_num));
        assertEquals(View.VISIBLE, visibility(play, R.id.wrong_buttons));
        play.findViewById(R.id.wretry).performClick();
        idle(2000);
        assertEquals(View.GONE, visibility(play, R.id.overlay_layout));
        assertEquals(question.getSeq(), play.current.getSeq());

        answer(play, false);
        assertEquals("X 3", text(play, R.id.heart));
        play.findViewById(R.id.wskip).performClick();
        idle(3000);
        assertNotEquals(question.getSeq(), play.current.getSeq());
        assertEquals(play.current.getQuestion(), text(play, R.id.quiz));
        assertTrue(unsolved(0).containsKey(question.getSeq()));
        assertEquals(0, new Dealer(app).getProgress());
    }

    @Test
    public void timeUpCostsOneLifeAndRetryRestartsTheClock() {
        addPlayer();
        Play play = startLevel(0);
        Board question = play.current;
        // With the default 2 lives, 22 seconds without an answer runs the clock out, costs one
        // life and shows the continue buttons with the time at 0'.
        idle(22000);
        assertEquals("X 1", text(play, R.id.heart));
        assertEquals("0'", text(play, R.id.time));
        assertEquals(View.VISIBLE, visibility(play, R.id.continue_buttons));

        play.findViewById(R.id.retry).performClick();
        idle(2000);
        assertEquals(question.getSeq(), play.current.getSeq());
        // Retry keeps the question and restarts the clock, which reads 19' after the 2-second
        // wait, and the life lost to time up stays lost.
        assertEquals("19'", text(play, R.id.time));
        assertEquals("X 1", text(play, R.id.heart));
    }

    @Test
    public void gameOverShowsStarsForTheScore() {
        addPlayer();
        Play play = startLevel(0);
        // With 2 lives: one right answer for 100 points, then two wrong answers with a skip
        // between them end the game.
        answer(play, true);
        next(play);
        answer(play, false);
        play.findViewById(R.id.wskip).performClick();
        idle(3000);
        answer(play, false);
        idle(2000);

        View result = play.findViewById(R.id.overlay_inflate);
        assertEquals(View.VISIBLE, result.getVisibility());
        // A total of 100 shows one star; tapping next closes Play, and the result code it sets
        // makes MainGame finish too.
        assertEquals(R.drawable.android_05_basic_star1,
                shadowOf(result.getBackground()).getCreatedFromResId());
        assertEquals("100", ((TextView) result.findViewById(R.id.total_point)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.next_dummy).getVisibility());

        tap(result.findViewById(R.id.next));
        assertTrue(play.isFinishing());
        shadowOf(levels.get()).receiveResult(play.getIntent(),
                shadowOf(play).getResultCode(), null);
        assertTrue(levels.get().isFinishing());
    }

    @Test
    public void backRightAfterTheLastLifeClosesQuietly() {
        addPlayer();
        Play play = startLevel(0);
        answer(play, false);
        play.findViewById(R.id.wskip).performClick();
        idle(3000);
        // The last life is lost without waiting and back is pressed at once; the test passes if
        // finishing, destroying and the 2-second wait raise nothing.
        touchOnScreen(play, wrongChoice(play.current));
        assertEquals("X 0", text(play, R.id.heart));
        play.onBackPressed();
        assertTrue(play.isFinishing());
        playing.pause().stop().destroy();
        idle(2000);
    }

    /** A touch on the window, then time for the overlay's animations. */
    private static void touchAndWait(Play play, int id) {
        touchOnScreen(play, id);
        idle(1400);
    }

    @Test
    public void pauseAfterWrongAnswerContinuesOrGoesHome() throws Exception {
        playableMedia();
        addPlayer();
        Play play = startLevel(0);
        touchAndWait(play, wrongChoice(play.current));
        touchAndWait(play, R.id.wskip);
        idle(1500);

        // Pausing stops the music and freezes the clock, whose text is unchanged after 5 seconds;
        // continue hides the overlay and restarts both.
        touchAndWait(play, R.id.pause);
        assertEquals(View.VISIBLE, visibility(play, R.id.pause_buttons));
        MediaPlayer music = (MediaPlayer) field(MusicManager.class, "player");
        assertFalse(music.isPlaying());
        String time = text(play, R.id.time);
        idle(5000);
        assertEquals(time, text(play, R.id.time));

        touchAndWait(play, R.id.continue_play);
        assertEquals(View.GONE, visibility(play, R.id.overlay_layout));
        assertTrue(music.isPlaying());
        assertNotEquals(time, text(play, R.id.time));

        touchAndWait(play, R.id.pause);
        // Go home closes Play with no result intent, and MainGame finishes on receiving its result
        // code.
        touchAndWait(play, R.id.gohome);
        assertTrue(play.isFinishing());
        assertNull(shadowOf(play).getResultIntent());
        shadowOf(levels.get()).receiveResult(play.getIntent(), shadowOf(play).getResultCode(), null);
        assertTrue(levels.get().isFinishing());
    }

    @Test
    public void levelPlayedToCompletion() {
        addPlayer();
        Play play = startLevel(0);
        // Level 0 holds 12 questions, so twelve right answers in a row clear it and let the combo
        // reach 10.
        for (int i = 0; i < 12; i++) {
            answer(play, true);
            next(play);
        }
        assertEquals(View.VISIBLE, visibility(play, R.id.select_other_level));
        Dealer dealer = new Dealer(app);
        assertTrue(dealer.isFinished(Constants.DIFFICULTY_1));
        assertTrue(unsolved(0).isEmpty());
        // 12 x 100 points plus the combo bonuses at 3, 5 and 10; coins 12 x 2 plus 1, 2 and 5.
        assertEquals(1650, dealer.getProgress());
        assertEquals(32, dealer.getCoin());

        // The final result shows five stars and returns PLAY_CANCELED, on which MainGame stays
        // open and, once restarted, shows the first level's progress as 100%.
        play.findViewById(R.id.select_other_level).performClick();
        idle(2000);
        View result = play.findViewById(R.id.overlay_inflate);
        assertEquals(R.drawable.android_05_basic_star5,
                shadowOf(result.getBackground()).getCreatedFromResId());
        tap(result.findViewById(R.id.next));
        assertTrue(play.isFinishing());
        assertEquals(Constants.PLAY_CANCELED, shadowOf(play).getResultCode());

        shadowOf(levels.get()).receiveResult(play.getIntent(),
                Constants.PLAY_CANCELED, null);
        levels.restart().resume();
        assertFalse(levels.get().isFinishing());
        assertEquals("100%", ((TextView) levels.get().findViewById(R.id.progress1)).getText().toString());
    }

    @Test
    public void comboBonusIsLookedUpPerLevel() {
        addPlayer();
        Dealer dealer = new Dealer(app);
        // checkCombo(combo, level) gives the bonus for a combo count on a level, or null for a
        // count that earns none, such as 4; level 3 pays more than level 0 for the same count.
        assertEquals(50, dealer.checkCombo(3, 0).getPoints());
        assertEquals(1, dealer.checkCombo(3, 0).getCoin());
        assertEquals(200, dealer.checkCombo(3, 3).getPoints());
        assertEquals(20, dealer.checkCombo(10, 3).getCoin());
        assertNull(dealer.checkCombo(4, 0));
    }

    @Test
    public void livesComeFromWornItems() {
        addPlayer();
        assertEquals("X 2", text(startLevel(0), R.id.heart));
    }

    @Test
    public void disabledCategoryIsNotAsked() {
        addPlayer();
        HashMap<Integer, Board> level = unsolved(2);
        Dealer dealer = new Dealer(app);
        ArrayList<Category> categories = dealer.getCategoryMap();
        // Turns off every category but the first, which the checks below show is C01, so level 2
        // offers only its 3 C01 questions.
        for (int i = 1; i < categories.size(); i++) {
            categories.get(i).setUseYN("N");
        }
        dealer.setCategory(categories);

        Play play = startLevel(2);
        assertEquals(3, play.boardlist.size());
        for (Board board : play.boardlist.values()) {
            assertEquals("C01", board.getCategory());
        }
        assertNotNull(play.current);
        assertEquals("\"덧셈\"", text(play, R.id.category));
        assertFalse(play.all_category);

        // With nothing left to ask in the categories that are off, the board counts as all.
        for (Board board : level.values()) {
            if (!board.getCategory().equals("C01")) {
                dealer.addPoint(0, board.getSeq(), 0, 0);
            }
        }
        // level was read before the categories changed, so the loop solved every other category's
        // question; with none of those left, getBoard returns true for level 2.
        assertTrue(dealer.getBoard(2, new HashMap<Integer, Board>(), null));
    }
}
