/*
 * Starts the real HomeActivity inside one Robolectric test, with native graphics and a 360x640 dp
 * screen, after the local server is up. It first waits until the home list has laid out more than
 * one row, then runs the looper for one more second. Only then does it read the texts and capture
 * the window, so the output shows the screen after data has arrived.
 */
package com.rallaro.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallaro.app.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric as a device would (Host), with the server replacement: prints
 * the texts on the home screen and writes target/home.png. Not a test: the default run leaves it
 * out; README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.startServer();
        // setup runs create, start and resume. visible attaches the window, so views are measured
        // and laid out before drawing.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        Host.idleUntil(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id._recycler);
            // The list may not exist yet while the activity builds its content. More than one
            // child means rows beyond the first have been laid out.
            return list != null && list.getChildCount() > 1;
        });
        // One more second of looper time lets delayed posts run before the capture.
        Host.idleFor(1000);

        View screen = activity.getWindow().getDecorView();
        System.out.println("--- home screen ---");
        print(screen);
        // A dialog has its own window outside the activity's decor view, so it is printed
        // separately and left out of the PNG.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog ---");
            print(dialog.getWindow().getDecorView());
        }

        // The bitmap takes the laid-out size of the decor view, which exists because of visible()
        // above.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream output = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("screen written to target/home.png");
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree. A TextView with
        // empty text prints nothing.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
