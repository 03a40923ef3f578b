/*
 * Robolectric tests of the two SMS screens, Pscsms and JscUpSms, and of the ResultDatabase lists
 * behind their spinners. Each test picks spinner positions, types a roll and presses submit. It
 * then reads either the Snackbar's complaint or the body of the ACTION_SENDTO intent to 16222. The
 * AndroidSpinnerSelection shadow replaces Robolectric's setSelection for every test in the class.
 * fromHomeCard starts a screen through StartActivity's card, while open starts it directly.
 */
package com.lanvara.bd.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsScreensTest.AndroidSpinnerSelection.class)
public class SmsScreensTest {

    /**
     * Android's AbsSpinner.setSelection(int) only asks for a layout, which tells the listener of a
     * changed choice; Robolectric's shadow calls the listener at once, so the screens' listeners,
     * which call setSelection themselves, would recurse without end. This keeps Android's way.
     */
    @Implements(AbsSpinner.class)
    public static class AndroidSpinnerSelection extends ShadowAbsSpinner {
        @RealObject
        AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            // The @Direct method calls the real AbsSpinner.setSelection, going past this shadow
            // and ShadowAbsSpinner alike.
            reflector(Selection.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface Selection {
            @Direct
            void setSelection(int position);
        }
    }

    /** Opens the screen as its card on the home screen starts it. */
    private static <T extends Activity> T fromHomeCard(Class<T> screen, int card) {
        // StartActivity needs Firebase set up, and Firebase is cleared again before the screen
        // itself is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanvara.bd.result.firebaseinitprovider");
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(card).performClick();
        // The intent the card click asked to start, so the screen receives exactly what the card
        // passes it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        FirebaseApp.clearInstancesForTest();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // The selection is delivered by the layout that setSelection requests, so the looper must
        // run before the screen's listener has acted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void roll(Activity screen, String roll) {
        ((EditText) screen.findViewById(R.id.etRoll)).setText(roll);
    }

    /** Presses submit and returns the Snackbar's text, or null when none is shown. */
    private static String submit(Activity screen) {
        // Lets an earlier Snackbar time out first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.findViewById(R.id.button).performClick();
        // Gives the Snackbar time to appear. A null text view means no Snackbar, which the tests
        // read as every check having passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static String smsBody(Activity screen) {
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:16222", sms.getDataString());
        return sms.getStringExtra("sms_body");
    }

    @Test
    public void databaseListsStartWithPlaceholder() {
        ResultDatabase database = new ResultDatabase(RuntimeEnvironment.getApplication());
        ArrayList<District> districts = database.getDistricts();
        // Each list starts with a placeholder at index 0, so spinner position n picks list entry
        // n. Example: districts.get(2) is Rajshahi with code 81, whose thanas are Boalia and Paba.
        assertEquals("[Select district, Dhaka, Rajshahi, Sylhet]", districts.toString());
        assertEquals("81", districts.get(2).getCode());
        ArrayList<Thana> thanas = database.getThanasByDistrict("81");
        assertEquals("[Select thana, Boalia, Paba]", thanas.toString());
        assertEquals("8104", thanas.get(2).getCode());
        ArrayList<Board> boards = database.getBoards();
        // The placeholder plus ten boards; MAD is at 9, and the tests below use TEC at 10.
        assertEquals(11, boards.size());
        assertEquals("Select board", boards.get(0).toString());
        assertEquals("MAD", boards.get(9).getCode());
        ArrayList<Exam> exams = database.getExamCodes();
        // Example: position 4 is Dakhil, whose code DAKHIL is what the SMS carries.
        assertEquals("[Select Exam, JSC, JDC, SSC, Dakhil, SSC(Vocational), HSC, Alim, HSC(Vocational)]", exams.toString());
        assertEquals("DAKHIL", exams.get(4).getCode());
    }

    @Test
    public void pscSmsFromHomeCard() {
        // In these tests year position n gives the year 2020 - n, so position 1 gives 2019 and
        // position 3 gives 2017.
        Pscsms screen = fromHomeCard(Pscsms.class, R.id.pscSmsCardView);
        choose(screen, R.id.spinnerExam, 1);
        choose(screen, R.id.spinneryear, 1);
        choose(screen, R.id.spinnerDist, 1);
        choose(screen, R.id.spinnerThana, 2);
        roll(screen, "4521");
        // Null means no Snackbar was shown, so every check passed and the SMS intent was started.
        assertNull(submit(screen));
        // Peeked rather than taken, so smsBody can still read it; the same intent is handed back
        // as the result.
        Intent sms = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals("DPE 2616 4521 2019", smsBody(screen));
        // Back from the SMS app: no interstitial has loaded here, so none shows.
        shadowOf(screen).receiveResult(sms, Activity.RESULT_OK, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void pscChecksInOrder() {
        Pscsms screen = open(Pscsms.class);
        // Checks run in the order exam, year, district, thana, roll, and each submit reports only
        // the first one missing.
        assertEquals("Please select exam !", submit(screen));
        choose(screen, R.id.spinnerExam, 2);
        assertEquals("Please select exam year !", submit(screen));
        choose(screen, R.id.spinneryear, 2);
        assertEquals("Please select district !", submit(screen));
        choose(screen, R.id.spinnerDist, 3);
        assertEquals("Please select thana !", submit(screen));
        choose(screen, R.id.spinnerThana, 1);
        assertEquals("Please enter roll !", submit(screen));
        roll(screen, "77");
        submit(screen);
        // The body is exam code, thana code, roll and year: exam 2 gives EBT, thana 1 of district
        // 3 gives 9101, and year position 2 gives 2018.
        assertEquals("EBT 9101 77 2018", smsBody(screen));
    }

    @Test
    public void districtChoiceReloadsThanas() {
        Pscsms screen = open(Pscsms.class);
        Spinner thanas = screen.findViewById(R.id.spinnerThana);
        // Before any district is chosen, only the placeholder thana is listed.
        assertEquals(1, thanas.getCount());
        choose(screen, R.id.spinnerDist, 1);
        // District 1 lists three thanas plus the placeholder; district 2 (Rajshahi) lists two,
        // matching getThanasByDistrict("81").
        assertEquals(4, thanas.getCount());
        choose(screen, R.id.spinnerDist, 2);
        assertEquals(3, thanas.getCount());
        assertEquals("Boalia", thanas.getItemAtPosition(1).toString());
    }

    @Test
    public void jscSmsFromHomeCard() {
        JscUpSms screen = fromHomeCard(JscUpSms.class, R.id.jscSmsCardView);
        // The body is exam code, board code, roll and year: exam 3 is SSC, board 1 gives DHA, and
        // year 1 gives 2019.
        choose(screen, R.id.spinnerExam, 3);
        choose(screen, R.id.spinneryear, 1);
        choose(screen, R.id.spinnerBoard, 1);
        roll(screen, "123456");
        assertNull(submit(screen));
        assertEquals("SSC DHA 123456 2019", smsBody(screen));
    }

    @Test
    public void jscChecksAndBoardRules() {
        JscUpSms screen = open(JscUpSms.class);
        assertEquals("Please select exam !", submit(screen));
        choose(screen, R.id.spinnerExam, 4);
        assertEquals("Please select exam year !", submit(screen));
        choose(screen, R.id.spinneryear, 3);
        assertEquals("Please select board !", submit(screen));
        choose(screen, R.id.spinnerBoard, 1);
        assertEquals("Please enter roll number!", submit(screen));
        roll(screen, "5");
        // Dakhil needs the Madrasha board, the vocational exams the Technical board.
        assertEquals("Select 'Madrasha' board for this exam !", submit(screen));
        // Position 9 is the MAD board.
        choose(screen, R.id.spinnerBoard, 9);
        assertNull(submit(screen));
        assertEquals("DAKHIL MAD 5 2017", smsBody(screen));
        // Exam 8 is HSC(Vocational), which is sent as HSC together with the TEC board at position
        // 10.
        choose(screen, R.id.spinnerExam, 8);
        // The text is matched exactly, including both spaces.
        assertEquals("Select 'Technical' board for this exam  !", submit(screen));
        choose(screen, R.id.spinnerBoard, 10);
        submit(screen);
        assertEquals("HSC TEC 5 2017", smsBody(screen));
    }

    @Test
    public void upArrowAndCloseLeave() {
        for (Class<? extends AppCompatActivity> type : new Class[]{Pscsms.class, JscUpSms.class}) {
            AppCompatActivity screen = open(type);
            // The system carries out the up navigation; the screen names the home screen as its parent.
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertEquals(StartActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
            shadowOf(screen).clickMenuItem(R.id.action_close);
            assertTrue(screen.isFinishing());
        }
    }
}
