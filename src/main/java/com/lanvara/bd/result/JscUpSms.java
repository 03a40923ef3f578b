/*
 * Collects an exam, exam year, education board and roll number, checks them, and opens the
 * device's SMS app with a request message addressed to 16222. The exam and board spinner listeners
 * copy the chosen entry's code, and the exam's type, into fields that validateAndSend reads when
 * the button is pressed. So those fields hold whatever the last selection callback stored. sendSms
 * starts the SMS app with a request code, and onActivityResult uses that code to show an
 * interstitial ad once the user returns. A banner ad loads on every create, while the interstitial
 * is built, and reloaded after each close, only when adsEnabled survives the release check in
 * onCreate.
 */
package com.lanvara.bd.result;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class JscUpSms extends AppCompatActivity {

    Spinner spinnerYear;
    Spinner spinnerBoard;
    Spinner spinnerExam;
    ArrayList<Board> boards;
    ArrayList<Exam> exams;
    EditText rollInput;
    ResultDatabase dataProvider;
    Button submitButton;
    /**
     * Board code placed in the SMS; an empty value makes validateAndSend ask for a board.
     */
    String board = "";
    /**
     * Exam code that starts the SMS text; an empty value makes validateAndSend ask for an exam.
     */
    String exam = "";
    String examType = ""; //SSC,Dakhil etc
    String smsMessage = "";
    InterstitialAd interstitialAd;
    boolean adShown = false;
    /**
     * Copies of the last arguments given to sendSms.
     */
    String smsRecipient = "";
    String smsBody = "";
    /**
     * Tags the SMS activity launch so onActivityResult can tell its return apart from other
     * results.
     */
    private int requestCode = 100;
    /**
     * Set false by the release check in onCreate; interstitialAd is then never created, so each
     * use of it is guarded by this flag.
     */
    boolean adsEnabled = true;

    private void showSnackbar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Runs the checks in a fixed order and reports only the first failure in a snackbar. The
     * exam-type rules demand board code MAD for JDC, Dakhil and Alim, and TEC for the two
     * vocational exams, all compared ignoring case. When every check passes, the message is exam
     * code, board code, roll and year joined by single spaces, e.g. exam X, board MAD, roll 1234
     * and year Y give 'X MAD 1234 Y'.
     */
    private void validateAndSend() {
        String msgTxt;
        String year = spinnerYear.getSelectedItem().toString();
        String roll = rollInput.getText().toString();
        if (exam.equalsIgnoreCase("")) {
            msgTxt = "Please select exam !";
        } else if (year.equalsIgnoreCase("Select exam year")) {
            msgTxt = "Please select exam year !";
        } else if (board.equalsIgnoreCase("")) {
            msgTxt = "Please select board !";
        } else if (TextUtils.isEmpty(roll)) {
            msgTxt = "Please enter roll number!";
        } else if ((examType.equalsIgnoreCase("JDC") || examType.equalsIgnoreCase("Dakhil") || examType.equalsIgnoreCase("Alim")) && !board.equalsIgnoreCase("MAD")) {
            msgTxt = "Select 'Madrasha' board for this exam !";
        } else if ((examType.equalsIgnoreCase("SSC(Vocational)") || examType.equalsIgnoreCase("HSC(Vocational)")) && !board.equalsIgnoreCase("TEC")) {
            msgTxt = "Select 'Technical' board for this exam  !";
        } else {
            // The return skips the snackbar below, which is only for failed checks.
            smsMessage = exam + " " + board + " " + roll + " " + year;
            sendSms("16222", smsMessage);
            return;
        }
        showSnackbar(msgTxt);
    }

    /**
     * Builds a fresh interstitial request with two test devices registered and loads it; it runs
     * once in onCreate and again after each close, so a new ad can be loading before the next
     * return from the SMS app.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getResources().getString(R.string.testdeviceid)).build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jsc_up_sms);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // setSupportActionBar above makes getSupportActionBar non-null here; onOptionsItemSelected
        // handles only action_close itself.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AdView mAdView = findViewById(R.id.adView);
        // The banner is requested whatever adsEnabled is; that flag gates only the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.testdeviceid)).build();
        mAdView.loadAd(adRequest);
        // Prefix match on the release name, so '6.0.1' or '5.1.1' also turn interstitial ads off.
        if (Build.VERSION.RELEASE.startsWith("6.0") || Build.VERSION.RELEASE.startsWith("5.1")) {
            adsEnabled = false;
        }

        if (adsEnabled) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

            // onAdClosed() requests a fresh ad each time the ad library calls it.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load next ad
                    loadAdRequest();
                }
            });
            // load next Intr ad
            loadAdRequest();
        }

        // ResultDatabase supplies the exam and board lists; both must be non-empty, because get(0)
        // below throws IndexOutOfBoundsException on an empty list.
        dataProvider = new ResultDatabase(this);
        rollInput = findViewById(R.id.etRoll);
        submitButton = findViewById(R.id.button);
        spinnerYear = findViewById(R.id.spinneryear);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(JscUpSms.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.year));
        yearAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerYear.setAdapter(yearAdapter);
        spinnerExam = findViewById(R.id.spinnerExam);
        exams = dataProvider.getExamCodes();
        // Seeds exam from the first entry's toString so the field is non-empty before any
        // selection callback; the listener below replaces it with getCode().
        exam = exams.get(0).toString();
        ArrayAdapter<Exam> examAdapter = new ArrayAdapter<Exam>(this, android
            .R.layout.simple_spinner_item, exams);
        examAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExam.setAdapter(examAdapter);
        spinnerExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner is fetched again by id, shadowing the field, and its selected item
                // is read; the cast holds because this adapter holds only Exam objects.
                spinnerExam.setSelection(position);//since we have selected the item on this position
                Spinner spinnerExam = findViewById(R.id.spinnerExam);
                Exam selectedExam = (Exam) spinnerExam.getSelectedItem();
                exam = selectedExam.getCode();
                // examType drives the board-matching rules in validateAndSend.
                examType = selectedExam.getType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerBoard = findViewById(R.id.spinnerBoard);
        boards = dataProvider.getBoards();
        // Same seeding as exam: the first board's toString stands until the listener stores a
        // selected Board's code.
        board = boards.get(0).toString();
        ArrayAdapter<Board> boardAdapter = new ArrayAdapter<Board>(this, android
            .R.layout.simple_spinner_item, boards);
        boardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBoard.setAdapter(boardAdapter);

        spinnerBoard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerBoard.setSelection(position);
                Spinner spinnerBoard = findViewById(R.id.spinnerBoard);
                Board selectedBoard = (Board) spinnerBoard.getSelectedItem();
                board = selectedBoard.getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //OnClick Listener
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSend();
            }
        });
    }

    /**
     * Saves the arguments, then opens an app that handles the smsto: URI for 16222 with the body
     * prefilled through the sms_body extra, so the user still sends it. If no app handles the
     * intent, startActivityForResult throws ActivityNotFoundException, and like any other
     * exception its message is shown in a toast.
     */
    public void sendSms(String smsRecipient, String smsBody) {
        try {
            this.smsRecipient = smsRecipient;
            this.smsBody = smsBody;

            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:" + "16222"));
            intent.putExtra("sms_body", smsBody);
            startActivityForResult(intent, requestCode);

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(),
                Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // interstitialAd exists only when adsEnabled is true, so this check keeps isLoaded() and
        // show() off a null reference.
        if (adsEnabled) {

            // Any return from the sendSms launch shows the ad, whatever resultCode the SMS app
            // gave; an ad not loaded yet is skipped rather than waited for.
            if (requestCode == this.requestCode) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_close, menu);
        // Returning true makes the inflated close item appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_close) {
            finish();//Back to previous Activity
            return true;
        }
        // Other items fall through to AppCompatActivity's default handling.
        return super.onOptionsItemSelected(item);
    }
}
