/*
 * Each name is resolved to a class in this test's own package, opened and given time to run. Its
 * window's view tree is then walked for visible text and drawn into a bitmap that is saved as a
 * PNG. Native graphics mode is what lets draw produce real pixels.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start: opens the screen named by -Dscreen (all five when none is named) with the device's
 * part done by Device, prints the texts shown and writes target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The list is comma-separated and each name is trimmed, so spaces after the commas are
        // allowed.
        String names = System.getProperty("screen", "Audio43327,Gallery55186,Gallery55187,Gallery55186_Content,Gallery55187_Content");
        for (String name : names.split(",")) {
            // Class.forName throws for an unknown name, and asSubclass throws ClassCastException
            // for a class that is not an Activity; either one ends the whole run.
            Activity activity = Device.open(Class.forName(getClass().getPackage().getName() + "." + name.trim()).asSubclass(Activity.class));
            Device.advance(500);
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + name.trim());
            print(root);
            // createBitmap rejects a zero width or height, so a view that was never laid out still
            // gets a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Each run overwrites the screen's earlier PNG, and PNG is lossless, so the quality
            // value of 100 is ignored.
            try (OutputStream out = new FileOutputStream(new File(dir, name.trim() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE is skipped together with its
     * whole subtree, and empty texts are not printed.
     */
    private static void print(View view) throws IOException {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
