/*
 * Runs the home screen. Four cards open the in-app browser, each passing a fixed result link as
 * the "link" extra, and two more cards start the SMS screens. A navigation drawer offers share,
 * rate, more-apps, social-page and about actions. AppPreferences holds two flags here: whether the
 * rate option on the exit dialog is still offered, and whether the push topic subscription has
 * already succeeded. The launch intent and later intents both pass through onNewIntent, which
 * shows any pushed "message" extra as a dialog.
 */
package com.lanvara.bd.result;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class StartActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    CardView pscLink1Card, pscLink2Card, jscLink1Card, jscLink2Card, pscSmsCard, jscSmsCard;

    AppPreferences preferences;
    Animation scaleUpAnimation, scaleDownAnimation;

    /**
     * Passed to MenuAdapter together with five titles in the same order: share, rate, more apps,
     * like, about.
     */
    int[] menuIcons = {
            R.drawable.ic_action_share,
            R.drawable.ic_action_rate,
            R.drawable.ic_action_more,
            R.drawable.ic_action_fb,
            R.drawable.ic_action_about
    };

    /**
     * Loads a fresh scale_down animation on each tap; the caller starts the next activity right
     * after, without waiting for it to finish.
     */
    private void animateCard(CardView cardView) {
        scaleDownAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_down);
        cardView.startAnimation(scaleDownAnimation);
    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        // The shared text is the store listing URL for this app's package, so it follows the
        // package name.
        String shareMessage = ("https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Tries the page's native app first, through its own URI scheme, when that package is
     * installed and enabled. A missing package, no activity for the URI, or any other exception
     * falls back to the same page in a browser.
     */
    private void openFacebook() {
        Uri uri = Uri.parse("https://www.facebook.com/samplepublisher/");
        PackageManager pm = getPackageManager();
        Intent likeIntent;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (appInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/samplepublisher/");
                likeIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(likeIntent);
            }
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException ignored) {
            likeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplepublisher/"));
            startActivity(likeIntent);
        } catch (Exception e) {
            likeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplepublisher/"));
            startActivity(likeIntent);
        }
    }

    /**
     * Opens the store's details page through the market scheme; when no app handles it, a toast is
     * shown instead of the exception escaping.
     */
    private void openRatePage() {
        Uri uri = Uri.parse("market://details?id=" +
                getPackageName());
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(gotoMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a store search for the publisher's apps; a missing store app leads to a toast.
     */
    private void openDeveloperApps() {
        Uri uri = Uri.parse("market://search?q=pub:" + "SamplePublisher");
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(gotoMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " Unable to find market", Toast.LENGTH_LONG).show();
        }
    }

    private void showAboutDialog() {
        String message = "App developed by SamplePublisher" + "<br/>" + "App icon by <a href=\"https://icons8.com/\">icons8</a>";
        AlertDialog alertDialog = new AlertDialog.Builder(StartActivity.this)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("About")
                .setMessage(Html.fromHtml(message))
                .create();
        // After show() the dialog has built its layout, so the message view found next exists; the
        // link movement method makes the HTML anchor tappable.
        alertDialog.show();
        ((TextView) alertDialog.findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showCardsAnimated() {
        // One Animation instance drives all six cards, so they become visible and scale up
        // together.
        scaleUpAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        pscLink1Card.setVisibility(View.VISIBLE);
        pscLink1Card.startAnimation(scaleUpAnimation);

        pscLink2Card.setVisibility(View.VISIBLE);
        pscLink2Card.startAnimation(scaleUpAnimation);

        jscLink1Card.setVisibility(View.VISIBLE);
        jscLink1Card.startAnimation(scaleUpAnimation);

        jscLink2Card.setVisibility(View.VISIBLE);
        jscLink2Card.startAnimation(scaleUpAnimation);

        pscSmsCard.setVisibility(View.VISIBLE);
        pscSmsCard.startAnimation(scaleUpAnimation);

        jscSmsCard.setVisibility(View.VISIBLE);
        jscSmsCard.startAnimation(scaleUpAnimation);

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a back press with the drawer shut shows the exit
        // dialog.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_action_about)
                    .setTitle(getResources().getString(R.string.confirm))
                    .setMessage(getResources().getString(R.string.out))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            StartActivity.this.finish();
                        }
                    });

            // The rate button is offered until a rating attempt is made while online; an offline
            // tap only shows a toast and cancels, leaving the flag false so the button appears
            // again next time.
            if (!preferences.isDontShowAgain()) {
                builder.setNegativeButton(getResources().getString(R.string.rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (new ConnectivityChecker().isConnected(StartActivity.this)) {
                            // The flag is set before the store is opened, so even when no store
                            // app handles the link, the button is gone from later exit dialogs.
                            preferences.setDontShowAgain(true);
                            openRatePage();
                        } else {
                            Toast.makeText(StartActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        }
                    }
                });
            }
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created before any listener is set up, because the exit dialog and the topic
        // subscription both read and write it.
        preferences = new AppPreferences(StartActivity.this);
        pscLink1Card = findViewById(R.id.pscLink1CardView);
        pscLink2Card = findViewById(R.id.pscLink2CardView);
        jscLink1Card = findViewById(R.id.jscLink1CardView);
        jscLink2Card = findViewById(R.id.jscLink2CardView);
        pscSmsCard = findViewById(R.id.pscSmsCardView);

        jscSmsCard = findViewById(R.id.jscSmsCardView);

        ImageView moreAppView = findViewById(R.id.moreAppImageView);

        // Each link card passes its URL as the "link" extra, which Web reads and loads.
        pscLink1Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCard(pscLink1Card);
                Intent classIntent = new Intent(StartActivity.this, Web.class);
                classIntent.putExtra("link", "http://dperesult.teletalk.com.bd/dpe.php");
                startActivity(classIntent);
            }
        });

        pscLink2Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCard(pscLink2Card);
                Intent classIntent = new Intent(StartActivity.this, Web.class);
                classIntent.putExtra("link", "http://180.211.137.51:5839/");
                startActivity(classIntent);
            }
        });

        jscLink1Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCard(jscLink1Card);
                Intent classIntent = new Intent(StartActivity.this, Web.class);
                classIntent.putExtra("link", "https://eboardresults.com/app/stud/");
                startActivity(classIntent);
            }
        });

        jscLink2Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCard(jscLink2Card);
                Intent classIntent = new Intent(StartActivity.this, Web.class);
                classIntent.putExtra("link", "http://www.educationboardresults.gov.bd/");
                startActivity(classIntent);
            }
        });

        // The two SMS cards start their screens with no extras.
        pscSmsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCard(pscSmsCard);
                Intent classIntent = new Intent(StartActivity.this, Pscsms.class);
                startActivity(classIntent);
            }
        });

        jscSmsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCard(jscSmsCard);
                Intent classIntent = new Intent(StartActivity.this, JscUpSms.class);
                startActivity(classIntent);
            }
        });


        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setHasFixedSize(true);
        String[] menuTitles = {"Share", "Rate it", "More apps", "Like us", "About"};

        adapter = new MenuAdapter(menuTitles, menuIcons, getResources().getString(R.string.app_name), getResources().getString(R.string.email), StartActivity.this);
        recyclerView.setAdapter(adapter);

        // The detector reports true only for a tap released without scrolling, so the touch
        // listener below acts on taps while drags still scroll the list.
        final GestureDetector gestureDetector = new GestureDetector(StartActivity.this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // A touch outside any row, or any event the detector does not report as a tap,
                // returns false and is passed on normally.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    // The drawer closes on every tap over a row, even at position 0, which has no
                    // case below.
                    drawerLayout.closeDrawers();

                    // Case numbers run one above the index of the matching entry in menuTitles:
                    // Share is index 0 and case 1, so tapping position 3 runs openDeveloperApps.
                    // Position 0 and any other position do nothing, but the tap is still consumed.
                    switch (recyclerView.getChildAdapterPosition(child)) {
                        case 1:
                            shareApp();
                            break;
                        case 2:
                            openRatePage();
                            break;

                        case 3:
                            openDeveloperApps();
                            break;
                        case 4:
                            openFacebook();
                            break;
                        case 5:
                            showAboutDialog();
                            break;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }
        });

        layoutManager = new LinearLayoutManager(StartActivity.this);

        recyclerView.setLayoutManager(layoutManager);
        // Assigned after the touch listener is added; that listener reads drawerLayout only at
        // touch time, by which point onCreate has finished.
        drawerLayout = findViewById(R.id.DrawerLayout);

        drawerToggle = new ActionBarDrawerToggle(StartActivity.this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the toolbar's drawer indicator with the drawer's current open or closed
        // state.
        drawerToggle.syncState();
        moreAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeveloperApps();
            }
        });

        new ConnectivityChecker().checkConnection(this);
        // Sends the launching intent through the same path as later deliveries, so a notification
        // that started the activity still shows its message, once and not again on recreation.
        if (savedInstanceState == null) onNewIntent(getIntent());

        // The subscription is attempted on each launch until one succeeds; only the success
        // listener sets the flag, so a failed attempt is retried on the next onCreate.
        if (!preferences.isTopicSubscribed()) FirebaseMessaging.getInstance().subscribeToTopic("ALL_RESULT_APP").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                preferences.setTopicSubscribed(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with no extras yields null here; only a "message" key triggers the dialog,
        // whose title comes from the "title" extra.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("message")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);

                builder.setIcon(R.drawable.ic_action_notification)
                        .setTitle(intent.getStringExtra("title"))
                        .setMessage(intent.getStringExtra("message"))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The privacy policy item opens a browser but does not return, so it also falls through to
        // the superclass handler.
        if (id == R.id.privacy_policy) {
            Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://samplepublisher.example/p/privacy-policy-body-font-family_4.html"));
            startActivity(privacyPolicyIntent);
        }

        if (id == R.id.action_close) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to the screen, so the cards replay their
        // entrance animation each time.
        showCardsAnimated();
    }

}
