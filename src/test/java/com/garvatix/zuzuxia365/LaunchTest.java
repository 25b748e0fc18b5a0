/*
 * Starts the app from its launcher entry under Robolectric with native graphics, checks that the
 * four tab labels are visible, and saves a PNG of the screen. It then checks that pressing back
 * starts the home screen. NATIVE graphics mode is what makes drawing onto the Bitmap produce real
 * pixels.
 */
package com.garvatix.zuzuxia365;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S1: the app as its user starts it, from the launcher to MainActivity's four tabs. This is also
 * the README's start command: it prints the screen's visible texts and writes target/launch.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensMainWithFourTabsAndBackGoesHome() throws Exception {
        Activity main = launch();
        View screen = main.getWindow().getDecorView();
        List<String> texts = visibleTexts(screen);
        // The visible texts are printed so a run shows what the screen contained.
        System.out.println("Screen texts: " + texts);
        for (String tab : new String[]{"首页", "选表", "装备单", "我"}) {
            assertTrue(tab, texts.contains(tab));
        }
        // The bitmap takes the decor view's measured size, so the screen must already be laid out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // mkdirs creates the target folder if it does not exist yet.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // The PNG format is lossless, so the quality argument of 100 has no effect on the
            // output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Back on the main screen must start the launcher's home intent and not only finish the
        // screen.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.ACTION_MAIN, home.getAction());
    }
}
