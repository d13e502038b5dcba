/*
 * Builds MainActivity through Robolectric's full setup and runs pending main-thread work. It then
 * prints the action bar title and the phase, round, time and button texts read from the window's
 * decor view. Finally it draws that view into a bitmap and saves it as a PNG.
 */
package fi.pritenix.impetus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import fi.pritenix.impetus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command: starts MainActivity as a launcher would, prints what the timer
 * screen shows and writes target/start.png. Run only when named: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tasks posted to the main thread during start-up run here, so the texts read below
        // include their updates.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Preset:  " + activity.getSupportActionBar().getTitle());
        System.out.println("Phase:   " + text(root, R.id.phaseName) + " " + text(root, R.id.phaseRound));
        System.out.println("Time:    " + text(root, R.id.timeAll));
        // Both buttons hold a view with the id buttonText, so each lookup starts inside its
        // button; searching from root would return the same first match twice.
        System.out.println("Buttons: " + text(root.findViewById(R.id.resetButton), R.id.buttonText) + " | "
                + text(root.findViewById(R.id.goButton), R.id.buttonText));

        // The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap throws if
        // either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
