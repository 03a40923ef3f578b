/*
 * Robolectric tests of the home screen StartActivity. They cover its cards, drawer rows and
 * options menu, back handling with the exit and rate dialog, the Firebase topic request, the
 * offline warning and the dialog opened from message extras. setUp initialises Firebase as the
 * app's provider would, launch builds the activity through a controller that is kept for
 * newIntent, and tearDown clears Firebase. Helpers stand in for the user: setOnline swaps the
 * active network, tapRow sends a touch down and up on a drawer row, and drawerOpenAfterFrames lets
 * the drawer's slide finish before reading its state.
 */
package com.lanvara.bd.result;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * This app's own store page, which both the Rate it row and the rate dialog open.
     */
    private static final String STORE_PAGE = "market://details?id=com.lanvara.bd.result";

    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    @Before
    public void setUp() {
        // The host's part: Android creates the manifest's content providers when the app starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanvara.bd.result.firebaseinitprovider");
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
        activity = controller.get();
    }

    private void launch() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private NetworkInfo network;

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network seen is saved, so going offline and back restores the same
        // NetworkInfo; being offline means a null active network.
        if (network == null) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the drawer is still open once it has slid as frames are drawn. */
    private boolean drawerOpenAfterFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing a frame lets the drawer apply its slide. The bitmap is only a drawing target and
        // is thrown away.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return ((DrawerLayout) activity.findViewById(R.id.DrawerLayout)).isDrawerOpen(GravityCompat.START);
    }

    /** Taps the drawer row at the position, as a finger down and up on it. */
    private void tapRow(int position) {
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        // Opened without animation, so the list is on screen at once.
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        // The list is measured and laid out by hand at 280 by 470, so that findViewByPosition
        // finds rows that already have bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 280, 470);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch point is 10 px inside the row's top-left corner.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The same point 50 ms later, so the gesture reads as a tap rather than a move.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensWithSixCardsAndDrawer() {
        launch();
        int[] cards = {R.id.pscLink1CardView, R.id.pscLink2CardView, R.id.jscLink1CardView,
                R.id.jscLink2CardView, R.id.pscSmsCardView, R.id.jscSmsCardView};
        for (int id : cards) {
            View card = activity.findViewById(id);
            assertEquals(View.VISIBLE, card.getVisibility());
        }
        assertEquals("BD Result", activity.getSupportActionBar().getTitle());
        // Six rows: the header plus five titles, which tapRow(1) to tapRow(5) exercise.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());
        // Robolectric starts with an active network, so no offline toast appears.
        assertNull(ShadowToast.getLatestToast());
    }

    private static String topicRequests() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
    }

    @Test
    public void topicSubscriptionAskedUntilDone() {
        launch();
        // Asked for and never answered here, so the flag stays unset and the next start asks again.
        assertEquals(",S!ALL_RESULT_APP", topicRequests());
        assertFalse(new AppPreferences(activity).isTopicSubscribed());
        // Marks the subscription as done and wipes Firebase and its queue, as a fresh process
        // would see it. After setUp runs again, the second launch queues nothing.
        new AppPreferences(activity).setTopicSubscribed(true);
        FirebaseApp.clearInstancesForTest();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().clear().commit();
        setUp();
        launch();
        assertEquals("", topicRequests());
    }

    @Test
    public void offlineOpeningWarns() {
        // Going offline before the launch makes the start-up check warn.
        setOnline(false);
        launch();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardsOpenTheirScreens() {
        launch();
        activity.findViewById(R.id.jscLink1CardView).performClick();
        // Each nextStarted() call takes its intent off the queue, so every check reads only the
        // intent that its own click started.
        Intent web = nextStarted();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals("https://eboardresults.com/app/stud/", web.getStringExtra("link"));
        activity.findViewById(R.id.pscSmsCardView).performClick();
        assertEquals(Pscsms.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.jscSmsCardView).performClick();
        assertEquals(JscUpSms.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.moreAppImageView).performClick();
        assertEquals("market://search?q=pub:SamplePublisher", nextStarted().getDataString());
    }

    @Test
    public void drawerRowsRunTheirActions() {
        launch();
        // Row numbers count the header as 0: 1 is share, 2 rate, 3 more apps, 4 the Facebook page
        // and 5 about.
        tapRow(1);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.lanvara.bd.result", shared.getStringExtra(Intent.EXTRA_TEXT));
        tapRow(2);
        assertEquals(STORE_PAGE, nextStarted().getDataString());
        tapRow(3);
        assertEquals("market://search?q=pub:SamplePublisher", nextStarted().getDataString());
        tapRow(4);
        assertEquals("https://www.facebook.com/samplepublisher/", nextStarted().getDataString());
        tapRow(5);
        AlertDialog about = latestDialog();
        assertTrue(message(about).startsWith("App developed by SamplePublisher"));
        // The about message must have a movement method, which TextView needs before links in its
        // text respond to touch.
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getMovementMethod() != null);
    }

    @Test
    public void drawerRowBranches() {
        launch();
        // The header row only closes the drawer.
        tapRow(0);
        assertFalse(drawerOpenAfterFrames());
        assertNull(nextStarted());
        assertNull(ShadowDialog.getLatestDialog());

        // An installed and enabled Facebook app gets the page.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        tapRow(4);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/samplepublisher/", nextStarted().getDataString());

        // With no store app, Rate it tells the user.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(2);
        // The toast text starts with a space and is matched exactly.
        assertEquals(" Unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenu() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        // Privacy policy opens a page and leaves the activity running; only close finishes it.
        assertEquals("https://samplepublisher.example/p/privacy-policy-body-font-family_4.html", nextStarted().getDataString());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.action_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesOpenDrawerFirst() {
        launch();
        ((DrawerLayout) activity.findViewById(R.id.DrawerLayout)).openDrawer(GravityCompat.START, false);
        // Back with the drawer open closes the drawer and shows no exit dialog.
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(drawerOpenAfterFrames());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitDialogYesFinishes() {
        launch();
        activity.onBackPressed();
        AlertDialog exit = latestDialog();
        assertEquals("Do you want to leave the app?", message(exit));
        // press runs the looper, so the button's handler has finished the activity before the
        // check.
        press(exit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOfferStaysUntilUsedOnline() {
        launch();
        // Going offline only after the launch, so the start-up check stays quiet and only the rate
        // button's check sees it.
        setOnline(false);
        activity.onBackPressed();
        // The negative button is the rate offer. While offline it only warns and starts nothing.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        setOnline(true);
        activity.onBackPressed();
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Once online, it opens this app's store page and records isDontShowAgain.
        assertEquals(STORE_PAGE, nextStarted().getDataString());
        assertTrue(new AppPreferences(activity).isDontShowAgain());

        activity.onBackPressed();
        // Once the rate offer has been used, the next exit dialog hides its button.
        assertEquals(View.GONE, latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void messageExtrasShowDialog() {
        launch(new Intent().putExtra("title", "Results out").putExtra("message", "SSC results are out"));
        assertEquals("SSC results are out", message(latestDialog()));

        // newIntent on the running activity shows a second dialog with the new message, so the
        // extras are read on new intents as well as at creation.
        controller.newIntent(new Intent().putExtra("title", "Again").putExtra("message", "HSC results are out"));
        assertEquals("HSC results are out", message(latestDialog()));
    }
}
