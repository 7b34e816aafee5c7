/*
 * An Android screen that shows a title, subtitle, detail text and drawable passed in through
 * intent extras, with AdMob banner and interstitial ads around its navigation. A personalized or
 * non-personalized ad choice is read from shared preferences in onCreate, and can be changed from
 * the options menu through a consent form, which writes it back. onResume loads an interstitial,
 * and only once that load succeeds or fails is the banner loaded. The continue button and finish()
 * both try to show that interstitial first; its dismissal or failure then leads to goNext, which
 * starts MainActivity or closes the screen depending on goToMain. On first opening after a time
 * stored in a string resource, a one-time rating dialog is also shown.
 */
package com.altalor.modsbedwarsmap;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

public class AdGateActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate; getStringExtra returns null for any extra the caller
     * did not set.
     */
    String imageKey;
    String titleText;
    String subtitleText;
    String detailText;
    String outputFileName;

    private TextView titleView;
    private TextView subtitleView;
    private TextView detailView;
    private Button launchAppButton;
    private Button continueButton;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    /**
     * Decides where goNext sends the user: the continue button sets it to true, and finish()
     * resets it to false before showing an ad.
     */
    private boolean goToMain;
    /**
     * Read by both ad loaders to pick a plain request or one marked non-personalized; changing it
     * affects only ads requested afterwards.
     */
    private boolean personalizedAds;

    private ConsentForm consentForm;
    /**
     * The value stored under this key is inverted: true means non-personalized ads, false (also
     * the default when absent) means personalized.
     */
    private static final String consentKey = "ner9zyb1zvwni";
    public static final String prefsName = "shchzxc9dgcltii";

    /**
     * Builds the consent form with both ad options and loads it asynchronously; the form is shown
     * only from onConsentFormLoaded, so show() never runs before loading finishes.
     */
    private void showConsentForm() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.uzt4wbcno));
        } catch (MalformedURLException e) {
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, including NON_PERSONALIZED and
                        // UNKNOWN, is saved as non-personalized; the ad-free flag is ignored.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            saveConsentChoice(true);
                        } else {
                            saveConsentChoice(false);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // A form that fails to load or show falls back to non-personalized ads.
                        saveConsentChoice(false);
                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    /**
     * Persists the inverse of the argument, so saveConsentChoice(true) stores false under
     * consentKey, which onCreate later reads back as personalized ads; commit writes
     * synchronously.
     */
    private void saveConsentChoice(boolean canShowPersonalizedAds) {
        Boolean choice = canShowPersonalizedAds ? false : true;
        SharedPreferences sharedPref =
                getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(consentKey, choice).commit();
        personalizedAds = canShowPersonalizedAds;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.rc1bgzhki, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Errors while building or loading the consent form are swallowed, so the menu item then
        // does nothing.
        if (itemId == R.id.posnyhik) {
            try {
                showConsentForm();
            } catch (Exception e) {
            }
        } else if (itemId == R.id.lgwf077tkegqf) {
            // Opens the same URL that the consent form uses as its privacy policy link; if no
            // activity can handle it, the exception is ignored.
            Uri uri = Uri.parse(getString(R.string.uzt4wbcno));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
            }
        }

        // Returns true for every item, including ids not matched above, marking them all as
        // handled.
        return true;
    }

    /**
     * The banner stays hidden until the listener reports a loaded ad; a failed load leaves its
     * visibility unchanged.
     */
    private void loadBannerAd() {

        AdRequest adRequest;
        if (personalizedAds){
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" is the AdMob flag requesting non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        bannerAd.loadAd(adRequest);

        bannerAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }
        });
    }

    /**
     * Requests one interstitial with the same personalization rule as the banner; both the success
     * and the failure callback load the banner, so the banner request always follows the
     * interstitial result.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest;
        if (personalizedAds){
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        InterstitialAd.load(this, getString(R.string.Ewgqbdm4homhkfohv), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;

                        // The ad callbacks move the user on once the ad is gone: dismissal and
                        // show failure both call goNext.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        goNext();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        interstitialAd = null;
                                        goNext();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Cleared as soon as the ad appears so the same ad is
                                        // never shown twice; the next onResume then loads a new
                                        // one.
                                        interstitialAd = null;
                                    }
                                }
                        );

                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                }
        );
    }

    /**
     * Hides the banner before showing the full-screen ad; with no ad loaded it moves on
     * immediately.
     */
    private void showInterstitialAd() {

        bannerAd.setVisibility(View.GONE);

        if (interstitialAd != null) {
            interstitialAd.show(AdGateActivity.this);
        } else {
            goNext();
        }
    }

    private void goNext() {
        if(goToMain) {
            // The current activity is not finished here, so it stays on the back stack under
            // MainActivity.
            startActivity(new Intent(this, MainActivity.class));
        } else {
            finish();
        }
    }

    public static final String ratingPrefsName = "Qudhypzrlqrnyksv";
    private static final String ratePromptKey = "i2wrxubl";

    /**
     * Closing is delayed while an interstitial is loaded. For example, back pressed with an ad
     * ready shows the ad; its showed callback clears interstitialAd, and dismissal calls goNext,
     * which (goToMain now false) calls finish() again, which reaches super.finish() because
     * interstitialAd is null.
     */
    @Override
    public void finish() {

        goToMain = false;

        bannerAd.setVisibility(View.GONE);

        if (interstitialAd != null) {
            interstitialAd.show(AdGateActivity.this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips loading when an unshown ad is already held, so returning to the screen does not
        // replace it.
        if(interstitialAd == null){
            loadInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ilp7yi5hctsk);

        SharedPreferences sharedPref =
                getSharedPreferences(prefsName, MODE_PRIVATE);
        // The flag is stored inverted (see saveConsentChoice), so a missing key means personalized
        // ads.
        boolean nonPersonalized =
                sharedPref.getBoolean(consentKey, false);

        if (nonPersonalized) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        bannerAd = findViewById(R.id.bannerAdView);

        // Rate prompt
        long now = System.currentTimeMillis() / 1000L;
        // The resource must hold a decimal number of seconds since the epoch; the prompt is
        // considered only once the current time in seconds is past it, and parseLong throws if the
        // text is not a number.
        if (now > Long.parseLong(getString(R.string.Wupkd7qxrphqc4))) {

            sharedPref = getSharedPreferences(ratingPrefsName, MODE_PRIVATE);
            if (!sharedPref.getBoolean(ratePromptKey, false)) {
                try {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                    LayoutInflater inflater = (LayoutInflater) getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    View ratingLayout = inflater.inflate(R.layout.yinesc0tui7z, null);

                    final RatingBar ratingBar = ratingLayout.findViewById(R.id.po47jvsfllovvuc);

                    dialog.setTitle(getString(R.string.Xdmgd84mzwfd));
                    dialog.setMessage(getString(R.string.oyruighankepxc));
                    dialog.setPositiveButton(getString(R.string.sau2bgu2tniuv), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only ratings of 4 stars or more open the store listing; lower
                            // ratings get a toast instead.
                            if (ratingBar.getRating() >= 4) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    // Falls back to the web listing when no app handles the
                                    // market: scheme.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }
                            } else {
                                Toast.makeText(AdGateActivity.this, getString(R.string.M5pnanuaaur), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Not cancelable, so the dialog closes only through its positive button.
                    dialog.setCancelable(false);
                    dialog.setView(ratingLayout);
                    dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is written even when building the dialog threw, so the prompt is
                // attempted at most once per install.
                sharedPref = getSharedPreferences(ratingPrefsName, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(ratePromptKey, true).commit();
            }
        }

        imageKey = getIntent().getStringExtra("Y6bgdh01xsd");
        titleText = getIntent().getStringExtra("Mpnq2s3hqdu3ga");
        subtitleText = getIntent().getStringExtra("Pier7sq");
        detailText  = getIntent().getStringExtra("adna87ds");
        outputFileName = getIntent().getStringExtra("R5k402o1ddw84qx");

        ImageView imageView =
                findViewById(R.id.Bjac2fbdtcgo);
        // For example, an imageKey of "7" gives "v1dmuetpyho7a"; a missing extra makes the name
        // contain the text "null".
        String imageName =
                "v1dmuetpyho" +
                        imageKey +
                        "a";
        // getIdentifier returns 0 when no drawable with that name exists in this package.
        int imageResource =
                getResources().
                        getIdentifier(
                                imageName,
                                "drawable",
                                getPackageName());
        imageView.
                setImageResource(
                        imageResource);

        titleView = findViewById(R.id.Wfsfu5bbypo);
        subtitleView = findViewById(R.id.txdtgdt);
        detailView = findViewById(R.id.eoibxnbb);

        titleView.setText(titleText);
        subtitleView.setText(subtitleText);
        detailView.setText(detailText);

        launchAppButton = findViewById(R.id.stj4zpfbnb1lj);
        continueButton = findViewById(R.id.Phetah2ghmizq);

        launchAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, which leads to the alert below.
                Intent intent =
                        getPackageManager().
                                getLaunchIntentForPackage
                                        (getString(R.string.si6kmonkqoflby));
                if (intent != null) {
                    // Starts the other app in its own task rather than on top of this screen's
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder dialog =
                            new AlertDialog.Builder
                                    (AdGateActivity.this);
                    dialog.setTitle
                            (getString(R.string.Y2amsrt9j))
                            .setMessage
                                    (getString(R.string.E2f0rkpdl6sh))
                            .setPositiveButton
                                    (getString(R.string.R1vqsty9gu1hhln),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            }
        });

        // Marks the destination as MainActivity before the ad, so goNext after dismissal, show
        // failure or no ad opens it.
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view){
                goToMain = true;
                showInterstitialAd();
            }
        });
    }
}
