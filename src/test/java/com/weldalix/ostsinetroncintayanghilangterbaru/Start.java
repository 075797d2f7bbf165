/*
 * Launches one screen class, named by a system property, through Host under Robolectric. It prints
 * the screen's title, its playlist rows, the now-playing title and whether play or pause shows,
 * then draws the window's decor view into a PNG.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts one screen as the launcher does (README): mvn test -Dtest=Start -Dscreen=Audio317385.
 * It prints what the screen shows and draws it to target/Audio317385.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // Falls back to Audio317385 when no screen property is given; the name must be a simple
        // class name in Host.PACKAGE that extends Activity, or the cast throws.
        String name = System.getProperty("screen", "Audio317385");
        Activity screen = new Host().launch(Class.forName(Host.PACKAGE + "." + name)
                .asSubclass(Activity.class)).get();
        System.out.println("Title: " + screen.getTitle());
        // The screen must hold a RecyclerView with id recycler backed by a PlaylistAdapter, or
        // this cast fails.
        PlaylistAdapter adapter = (PlaylistAdapter) ((android.support.v7.widget.RecyclerView)
                screen.findViewById(R.id.recycler)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            System.out.println("Row " + (i + 1) + ": " + adapter.getItem(i).title);
        }
        System.out.println("Now playing: "
                + ((TextView) screen.findViewById(R.id.track_title)).getText());
        System.out.println("Shows: " + (screen.findViewById(R.id.play).getVisibility() == View.VISIBLE
                ? "play" : "pause"));
        View root = screen.getWindow().getDecorView();
        // The qualifiers give a 720x1280 pixel display (360x640 dp at two pixels per dp); the
        // bitmap takes the decor view's laid-out size, and the target folder must already exist
        // for the write below.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/" + name + ".png");
    }
}
