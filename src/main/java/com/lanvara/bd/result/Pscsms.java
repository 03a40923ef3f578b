/*
 * Collects an exam choice, exam year, district, thana and roll number, checks them, and opens the
 * device's SMS app with a request message addressed to 16222. The exam and year spinners are
 * filled from string-array resources, while districts and thanas come from ResultDatabase. Picking
 * a district reloads the thana spinner with that district's thanas. Selection listeners store the
 * chosen district and thana codes in fields that validateAndSend reads on button press. As in
 * JscUpSms, a banner ad loads on create, and when adsEnabled holds, an interstitial is kept
 * loading and shown after the SMS app returns with this activity's request code.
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

public class Pscsms extends AppCompatActivity {

    Spinner yearSpinner;
    Spinner districtSpinner;
    Spinner thanaSpinner;
    Spinner examSpinner;
    EditText rollInput;
    ArrayList<District> districts;
    ArrayList<Thana> thanas;
    /**
     * Last district code chosen; it is also the key for looking up the thanas shown.
     */
    String district = "";
    /**
     * Thana code placed in the SMS; it stays empty, so validateAndSend asks for a thana, until the
     * thana listener runs.
     */
    String thana = "";
    String examSelection = "";
    String smsMessage = "";
    ResultDatabase dataProvider;
    Button submitButton;
    InterstitialAd interstitialAd;
    boolean adShown = false;
    String smsRecipient = "";
    String smsBody = "";
    /**
     * Tags the SMS launch so onActivityResult can pick out its return.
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
     * Exam and year are read straight from their spinners' displayed text, so their checks compare
     * against the prompt entries 'Select exam' and 'Select exam year'. District and thana come
     * from the fields the listeners fill. Only the first failed check is shown. On success the
     * message starts with 'DPE ' when the exam text equals PSC ignoring case and with 'EBT ' for
     * anything else, followed by thana code, roll and year, e.g. exam PSC, thana T, roll 1234 and
     * year Y give 'DPE T 1234 Y'.
     */
    private void validateAndSend() {
        String year = yearSpinner.getSelectedItem().toString();
        String exam = examSpinner.getSelectedItem().toString();
        String roll = rollInput.getText().toString();

        String msgTxt;
        if (exam.equalsIgnoreCase("Select exam")) {
            msgTxt = "Please select exam !";
        } else if (year.equalsIgnoreCase("Select exam year")) {
            msgTxt = "Please select exam year !";
        } else if (district.equalsIgnoreCase("")) {
            msgTxt = "Please select district !";
        } else if (thana.equalsIgnoreCase("")) {
            msgTxt = "Please select thana !";
        } else if (TextUtils.isEmpty(roll)) {
            msgTxt = "Please enter roll !";
        } else {
            // The district code is not part of the message; only the thana code, roll and year
            // follow the prefix.
            smsMessage = (exam.equalsIgnoreCase("PSC")) ? "DPE " : "EBT ";
            smsMessage += thana + " " + roll + " " + year;
            sendSms("16222", smsMessage);
            return;
        }
        showSnackbar(msgTxt);
    }

    /**
     * Builds and loads a fresh interstitial request, as in JscUpSms; it runs at creation and again
     * after each close.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getResources().getString(R.string.testdeviceid)).build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pscsms);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.testdeviceid)).build();
        mAdView.loadAd(adRequest);
        // Prefix match on the release name, so e.g. '6.0.1' also disables the interstitial; the
        // banner above loads either way.
        if (Build.VERSION.RELEASE.startsWith("6.0") || Build.VERSION.RELEASE.startsWith("5.1")) {
            adsEnabled = false;
        }

        if (adsEnabled) {
            // initialize interstitial
            interstitialAd = new InterstitialAd(this);
            // set the ad unit ID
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
        examSpinner = findViewById(R.id.spinnerExam);
        // The exam list is plain strings, so validateAndSend works with the displayed text rather
        // than a code.
        ArrayAdapter<String> examAdapter = new ArrayAdapter<String>(Pscsms.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.exam));
        examAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        examSpinner.setAdapter(examAdapter);
        rollInput = findViewById(R.id.etRoll);
        submitButton = findViewById(R.id.button);
        // ResultDatabase supplies districts and thanas; the district list must be non-empty or
        // get(0) below throws IndexOutOfBoundsException.
        dataProvider = new ResultDatabase(this);
        yearSpinner = findViewById(R.id.spinneryear);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(Pscsms.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.year));
        yearAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        yearSpinner.setAdapter(yearAdapter);
        districtSpinner = findViewById(R.id.spinnerDist);
        thanaSpinner = findViewById(R.id.spinnerThana);
        districts = dataProvider.getDistricts();
        // Seeds district from the first entry's toString so the initial thana lookup below has a
        // key before any selection callback.
        district = districts.get(0).toString();
        ArrayAdapter<District> districtAdapter = new ArrayAdapter<District>(this, android
            .R.layout.simple_spinner_item, districts);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtAdapter);

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                districtSpinner.setSelection(position);//since we have selected the item on this position
                Spinner spinnerDist = findViewById(R.id.spinnerDist);
                District selectedDistrict = (District) spinnerDist.getSelectedItem();
                district = selectedDistrict.getCode();
                //Refresh Thana data based on current distric
                thanas = dataProvider.getThanasByDistrict(district);
                // A new adapter replaces the old one, so the thana spinner shows only the chosen
                // district's thanas; the thana field keeps its previous code until the thana
                // listener runs again.
                ArrayAdapter<Thana> thanaAdapter = new ArrayAdapter<Thana>(Pscsms.this, android.R.layout.simple_spinner_item, thanas);
                thanaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                thanaSpinner.setAdapter(thanaAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the thana spinner for the seeded district so it has entries before the district
        // listener first runs.
        thanas = dataProvider.getThanasByDistrict(district);
        ArrayAdapter<Thana> thanaAdapter = new ArrayAdapter<Thana>(this, android
            .R.layout.simple_spinner_item, thanas);
        thanaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Notify the data set changed
        thanaAdapter.notifyDataSetChanged();
        thanaSpinner.setAdapter(thanaAdapter);

        thanaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                thanaSpinner.setSelection(position);//since we have selected the item on this position
                Spinner spinnerThana = findViewById(R.id.spinnerThana);
                Thana selectedThana = (Thana) spinnerThana.getSelectedItem();
                // Stores the code, not the displayed text, for the validation and the message.
                thana = selectedThana.getCode();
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
     * prefilled through the sms_body extra. If no app handles it, startActivityForResult throws
     * ActivityNotFoundException, and like any other exception its message appears in a toast.
     */
    public void sendSms(String smsRecipient, String smsBody) {
        try {
            this.smsRecipient = smsRecipient;
            this.smsBody = smsBody;

            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:" + "16222"));
            intent.putExtra("sms_body", smsBody);
            // requestCode lets onActivityResult recognize the return from this launch.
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

            if (requestCode == this.requestCode) {
                // Shown only if already loaded, whatever resultCode the SMS app returned; nothing
                // waits for an ad still loading.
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
        // Returning true displays the inflated close item.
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
