/*
 * Tests the item screen, where a player previews, buys and wears avatar items. openItems stores a
 * player with the given coins and opens the item screen from the menu. tapSlot touches the gallery
 * at the centre of a QubeGallery.items cell, which picks the item in that slot of the shown page.
 * The tests cover a purchase, wearing an owned item again, a refused purchase and the pages of
 * each part tab. Each result is checked on screen and through a new Dealer that reads storage.
 */
package com.selnenix.qubemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.qubemath.activity.MyItem;
import com.selnenix.qubemath.activity.QubeStart;
import com.selnenix.qubemath.manager.Dealer;
import com.selnenix.qubemath.view.QubeGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyItemTest extends AppTestBase {

    /** A player with the given coins, on the item screen opened from the menu. */
    private MyItem openItems(int coins) {
        addPlayer();
        // Only the last argument is nonzero; the test later reads 250 back as the coin count.
        new Dealer(RuntimeEnvironment.getApplication()).addPoint(0, -1, 0, coins);
        QubeStart menu = startMenu();
        menu.findViewById(R.id.myitembtn).performClick();
        return follow(menu, MyItem.class).get();
    }

    /**
     * Unlike touchOnScreen, x and y are relative to the view itself.
     */
    private static void tap(View v, int x, int y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private static void tapSlot(MyItem screen, int slot) {
        // A static cell rectangle for each slot of a page.
        Rect cell = QubeGallery.items[slot];
        tap(screen.findViewById(R.id.gallery), cell.centerX(), cell.centerY());
    }

    private static String text(MyItem screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int image(android.app.Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buyWithEnoughCoinsThenWearTheOldItemAgain() {
        MyItem screen = openItems(250);
        assertEquals("tester", text(screen, R.id.character_name));
        assertEquals("250", text(screen, R.id.coin));
        assertTrue(screen.findViewById(R.id.tab_head).isSelected());

        // Heads by price: the worn 19 (free), then 14 for 100 coins.
        tapSlot(screen, 1);
        assertEquals("모자 1", text(screen, R.id.item_name));
        // Picking an item previews it on the avatar before any purchase.
        assertEquals(R.drawable.android_99_head_001_normal, image(screen, R.id.userhead));
        View buy = screen.findViewById(R.id.item_buy);
        assertTrue(buy.isEnabled());
        buy.performClick();
        idle(100);
        Dealer dealer = new Dealer(screen);
        // 250 coins less the head's 100 leaves 150.
        assertEquals(150, dealer.getCoin());
        assertEquals("150", text(screen, R.id.coin));
        // The bought head is worn at once and head 19 of the same part is taken off.
        assertTrue(dealer.getUserItemInfo().get("14").getHaveOnYN());
        assertFalse(dealer.getUserItemInfo().get("19").getHaveOnYN());

        // Tapping an owned item wears it again without spending coins, so the total stays at 150.
        tapSlot(screen, 0);
        dealer = new Dealer(screen);
        assertTrue(dealer.getUserItemInfo().get("19").getHaveOnYN());
        assertFalse(dealer.getUserItemInfo().get("14").getHaveOnYN());
        assertEquals(150, dealer.getCoin());

        screen.findViewById(R.id.homebtn).performClick();
        assertTrue(screen.isFinishing());
        // The menu shows head 19's image again after the item screen closes.
        assertEquals(R.drawable.android_99_head_006_big, image(backToMenu(), R.id.userhead));
    }

    @Test
    public void tooFewCoinsRefuseTheBuy() {
        MyItem screen = openItems(250);
        // The fifth head costs 400.
        tapSlot(screen, 4);
        assertEquals("400", text(screen, R.id.item_price));
        View buy = screen.findViewById(R.id.item_buy);
        // Too few coins: the buy button is disabled and shows the back_2 image.
        assertFalse(buy.isEnabled());
        assertEquals(R.drawable.android_08_back_2, image(screen, R.id.item_buy));
        // A touch on the disabled button changes nothing: 250 coins and the three items the player
        // started with.
        tap(buy, 10, 10);
        Dealer dealer = new Dealer(screen);
        assertEquals(250, dealer.getCoin());
        assertEquals(3, dealer.getUserItemInfo().size());
    }

    @Test
    public void tabsAndPagesListEachPart() {
        MyItem screen = openItems(0);
        QubeGallery gallery = screen.findViewById(R.id.gallery);
        // The head tab spreads its items over two pages.
        assertEquals(2, gallery.getAdapter().getCount());

        screen.findViewById(R.id.tab_face).performClick();
        idle(100);
        assertTrue(screen.findViewById(R.id.tab_face).isSelected());
        assertFalse(screen.findViewById(R.id.tab_head).isSelected());
        // Moves to the second page of faces.
        gallery.setSelection(1);
        idle(100);
        // Faces by price: the worn 12 and faces 1 to 7 on the first page, face 8 first on the second.
        tapSlot(screen, 0);
        assertEquals("표정 8", text(screen, R.id.item_name));
        assertEquals(R.drawable.android_99_face_008_normal, image(screen, R.id.userface));
        // A tap on slot 5 of that page leaves face 8 selected.
        tapSlot(screen, 5);
        assertEquals("표정 8", text(screen, R.id.item_name));

        screen.findViewById(R.id.tab_weapon).performClick();
        idle(100);
        assertEquals(2, gallery.getAdapter().getCount());
        // Weapons also fill two pages, and slot 7 shows wand 7.
        tapSlot(screen, 7);
        assertEquals("지팡이 7", text(screen, R.id.item_name));
    }
}
