package com.selnenix.qubemath;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnenix.qubemath.activity.QubeStart;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.manager.MusicManager;
import com.selnenix.qubemath.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app from its launcher at 480x800 and follows the screens as the app starts them.
 * AsyncTask work runs inline, then the main looper is idled to deliver its results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class AppTestBase {

    @Before
    public void runAsyncTasksInline() {
        // AsyncTask background work runs on the calling thread; its results are posted to the main
        // looper and delivered by idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopMusic() {
        // MusicManager keeps its player and channel in static fields, which would otherwise carry
        // into the next test.
        MusicManager.release();
    }

    /** Gives every sound a 10 s length, so that MediaPlayer.create returns a player. */
    protected static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** A private static field of the app's, such as MusicManager's player. */
    protected static Object field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible is needed for private fields; get(null) works only because the field is
        // static.
        field.setAccessible(true);
        return field.get(null);
    }

    /** Stores a player named "tester" through the app's own Dealer. */
    protected static void addPlayer() {
        UserInfo player = new UserInfo();
        player.setName("tester");
        new Dealer(RuntimeEnvironment.getApplication()).addUser(player);
    }

    /** The launcher; never destroyed, as QubeStart.onDestroy calls System.exit. */
    protected ActivityController<QubeStart> menuController;

    /** QubeStart past its 2 s loading screen, with the four buttons faded in. */
    protected QubeStart startMenu() {
        menuController = Robolectric.buildActivity(QubeStart.class).setup();
        // 3 s covers the 2 s loading screen plus the buttons fading in.
        idle(3000);
        return menuController.get();
    }

    /** Back on the menu after another screen: QubeStart paused, stopped and resumed again. */
    protected QubeStart backToMenu() {
        // The full pause, stop, restart and resume cycle lets the menu's onResume refresh what it
        // shows.
        menuController.pause().stop().restart().resume();
        idle(1000);
        return menuController.get();
    }

    /** A touch at the view's centre, sent to the window, so whatever is drawn on top takes it. */
    protected static void touchOnScreen(Activity screen, int id) {
        View v = screen.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates of the centre, e.g. a 80x40 view at (100, 200) is touched at (140,
        // 220).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, so it is a plain tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    protected static void idle(long millis) {
        // idleFor advances the clock and runs tasks that are due; idle then runs whatever those
        // tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the activity that {@code from} started last. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call gets the next one or null.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        // setup takes the activity through create, start, resume and becoming visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle(1000);
        return controller;
    }
}
