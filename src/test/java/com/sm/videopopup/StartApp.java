/*
 * Starts StandInServer, loads served content from the directory named by the standin.dir system
 * property when one is given, and launches home through LaunchHelper. It then walks the decor view
 * tree to print every shown, non-empty text, and draws the same tree into a PNG under target.
 * collectTexts is the recursive walk. The drawing needs the decor view to have a nonzero laid-out
 * size, because Bitmap.createBitmap throws on a zero width or height.
 */
package com.sm.videopopup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm.videopopup.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * The start: runs the app in Robolectric from the launcher intent, with the stand-in servers up
 * (serving what -Dstandin.dir holds), prints the home screen's visible texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // The empty default means no directory was given, so loadFrom is skipped and the server
        // answers with whatever it holds right after start.
        String dir = System.getProperty("standin.dir", "");
        if (!dir.isEmpty())
            StandInServer.loadFrom(new File(dir));
        MainActivity home = LaunchHelper.launchHome();
        // The root is taken before the idle, and the same view object is walked and drawn
        // afterwards, so its children reflect whatever ran during the idle.
        View root = home.getWindow().getDecorView();
        LaunchHelper.idle(1000);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Home screen (" + home.getClass().getSimpleName() + ") shows: " + texts);

        // The bitmap takes the decor view's laid-out size; under the w360dp-h640dp-xhdpi qualifier
        // (density 2), a window that fills the screen gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and made absolute only so the printed path
        // is complete; FileOutputStream fails if target does not exist.
        File png = new File("target/home-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + png);
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole rather than node by node.
        if (!view.isShown())
            return;
        // Buttons and other TextView subclasses count too, so their labels are listed; texts come
        // out depth first, each parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
