/*
 * Runs the launcher activity under Robolectric with native graphics against the server from
 * ServerTestBase, printing the server's URL. It passes waitFor a check that the main list holds
 * more than one item. It then lays out the window again, prints every visible non-empty text in
 * view-tree order and saves a PNG of the screen. The tall screen qualifier lets more of the list
 * fit into the picture.
 */
package com.zalsaro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsaro.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the backend stand-in on a free port of this machine, the launcher
 * activity in Robolectric; prints the texts of the first screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class AppStart extends ServerTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + server.getUrl());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_content_list);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        Thread.sleep(1500);
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // Measures and lays out again at the window's current size, so views that changed after
        // loading are positioned before their texts are read and the screen is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        printTexts(root);
        // NATIVE graphics mode is what makes draw put real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Skipping a view that is not visible also skips all of its children, so texts inside
        // hidden or gone containers are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
