package com.selnenix.qubemath;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selnenix.qubemath.activity.QubeStart;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host here: QubeStart, the launcher, at 480x800 until its menu is up.
 * Run with `mvn test -Dtest=StartApp`; it draws the menu to target/qubestart-menu.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        QubeStart menu = startMenu();
        View root = menu.getWindow().getDecorView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.startbtn).getVisibility());
        // Native graphics mode gives real pixels here; the bitmap takes the decor view's laid-out
        // size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; under mvn test that is the project root,
        // where target/ exists.
        try (FileOutputStream out = new FileOutputStream("target/qubestart-menu.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("QubeStart menu is up (" + root.getWidth() + "x" + root.getHeight()
                + "), drawn to target/qubestart-menu.png");
    }
}
