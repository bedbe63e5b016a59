/*
 * Runs the app from its launch activity through the splash into the screen that activity starts,
 * then taps the splash's start button and dismisses any dialog this raises. Simulated time is
 * moved on the main looper, so the splash timer and any posted callbacks run without real waiting.
 * The window is then measured and laid out at a fixed 1080x1920 pixels, the visible list texts are
 * printed, and the drawing is saved as a PNG under native graphics so the image carries real
 * pixels.
 */
package com.belritix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app from StartActivity through the splash into MainActivity,
 * prints the toolbar title and the texts of the lists on screen, and writes target/start.png.
 * Not part of the test run; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Thirty simulated seconds is well past the splash time, so the launch activity has queued
        // its next intent by now; had it not, the next call would return null and the lookup below
        // would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent next = shadowOf(start).getNextStartedActivity();
        // The class comes from the intent rather than being named here, and the intent is passed
        // on so the built activity sees the same extras.
        AppCompatActivity main = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(AppCompatActivity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The user taps the splash's start button, then closes the ad dialog it may open.
        main.findViewById(R.id.start).performClick();
        // Runs only tasks that are already due, without moving the clock, so a dialog posted by
        // the click exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        View root = main.getWindow().getDecorView();
        // No real screen backs the window, so exact specs give every view a size before drawing;
        // without them the bitmap would stay empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        printLists(root);

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static void printLists(View view) {
        // Stops descending at the first shown RecyclerView on each branch and hands it to
        // printTexts, so a list's rows are printed under one "List:" heading.
        if (view instanceof RecyclerView && view.isShown()) {
            System.out.println("List:");
            printTexts(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printLists(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void printTexts(View view) {
        // Skips empty and hidden texts and prints the rest depth first, in child order, each
        // indented by two spaces.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
