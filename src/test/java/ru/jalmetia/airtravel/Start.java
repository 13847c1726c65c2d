package ru.jalmetia.airtravel;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): MainActivity under Robolectric with the stand-in service
 * running. It saves a picture of the first screen, the start screen with its dialog, to
 * target/start-screen.png and prints the action bar title. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestSupport.start().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        Dialog dialog = TestSupport.dialog(TestSupport.fragment(activity, MainPlaceholder.TAG_MAINPLACEHOLDER), "dlg_choice_of_flight");
        View window = dialog.getWindow().getDecorView();
        canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
        window.draw(canvas);
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Picture of the first screen: target/start-screen.png");
    }
}
