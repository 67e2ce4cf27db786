/*
 * Walks the app's launch path rather than asserting anything: permissions are granted, the splash
 * screen runs, the first choice screen is answered, and the main screen's tabs are visited in
 * turn. At each stop, `show` waits for images, lays the whole window out at 1080x1920, prints its
 * visible texts on one line and writes a PNG named after the step. `collect` gathers the texts
 * depth-first and skips hidden views.
 */
package com.velreria.hongdou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.SexChoiceActivity;
import com.velreria.hongdou.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start (not a test; `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`):
 * the book server stand-in answers on loopback, the app starts from its launcher with its permissions granted,
 * the channel is chosen, and every screen on the way is printed and drawn to target/start/NN-name.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        // Granted before the splash screen is built, so it does not stop to ask for permissions.
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "1-splash");
        // One second of looper time lets the splash screen move on to the choice screen that
        // `follow` picks up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        SexChoiceActivity choice = follow(splash, SexChoiceActivity.class);
        show(choice, "2-channel");
        choice.findViewById(R.id.woman).performClick();

        MainActivity main = follow(choice, MainActivity.class);
        // Each tab is drawn only after its content has loaded: the shelf list, more than one
        // selected row, and a shown hot list with children. The Mine tab has no wait.
        waitFor(() -> !Constant.getBookCaseEntityList().isEmpty());
        show(main, "3-shelf");
        main.change(1);
        waitFor(() -> ((ListView) main.findViewById(R.id.selected_list)).getCount() > 1);
        show(main, "4-selected");
        main.change(2);
        waitFor(() -> main.findViewById(R.id.hot_books_list).isShown()
                && ((ViewGroup) main.findViewById(R.id.hot_books_list)).getChildCount() > 0);
        show(main, "5-store");
        main.change(3);
        show(main, "6-mine");
    }

    /** Prints the texts a screen shows and draws it, at 1080x1920, into target/start/. */
    private static void show(Activity activity, String name) throws Exception {
        // Let the covers (Glide, on its own threads) arrive before drawing.
        for (int i = 0; i < 25; i++) {
            // Each round runs both main-looper tasks and real time, because the images arrive from
            // other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 1080x1920 makes the drawn layout match the bitmap
        // size below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println(name + ": " + String.join(" | ", texts));
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Glide fades a cover in from the moment it is first drawn: draw, let the fade run, draw again.
        root.draw(new Canvas(bitmap));
        // Redrawing after 500 ms of looper time captures the covers after their fade has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // Creates `target/start` on the first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree. Newlines are replaced so that each
        // screen prints on one line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
