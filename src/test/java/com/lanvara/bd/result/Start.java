/*
 * Not an assertion test. It launches StartActivity with a launcher intent and prints the action
 * bar title and each home card's label and visibility. It then draws the whole window into a
 * bitmap and writes that bitmap as a PNG. Native graphics mode makes the drawing produce real
 * pixels.
 */
package com.lanvara.bd.result;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, prints what the home screen shows and saves a picture of
 * it as target/home.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @After
    public void tearDown() {
        // Clears the FirebaseApp that the provider created, so another test can set it up again.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void start() throws Exception {
        // The host's part: Android creates the manifest's content providers when the process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanvara.bd.result.firebaseinitprovider");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lanvara.bd.result", StartActivity.class.getName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        int[] cards = {R.id.pscLink1CardView, R.id.pscLink2CardView, R.id.jscLink1CardView,
                R.id.jscLink2CardView, R.id.pscSmsCardView, R.id.jscSmsCardView};
        for (int id : cards) {
            CardView card = activity.findViewById(id);
            // Each card's first child is taken as its label, so a card whose first child is not a
            // TextView fails the cast.
            System.out.println("Card: " + ((TextView) card.getChildAt(0)).getText()
                    + (card.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view, which has a size because setup() laid out the
        // window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Past the cards' scale-up; the frame is drawn at that time, as the window would draw it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // mAttachInfo and mDrawingTime are hidden View fields, reached through ReflectionHelpers,
        // which set the drawing time to the advanced clock.
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        screen.draw(new Canvas(picture));
        // try-with-resources closes the file even when compress throws; target is resolved against
        // the working directory.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/home.png");
    }
}
