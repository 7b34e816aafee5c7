/*
 * Shows a map's image and texts taken from the launching intent, runs a two-phase timed progress
 * display on a worker thread, then puts an interstitial ad in front of the next screen. Ad
 * requests are personalized or not according to a stored consent flag, which the menu's consent
 * form can change. The interstitial is loaded in onResume, and the banner is requested only after
 * that load succeeds or fails. Pressing Continue sets launchDetailOnClose and shows the
 * interstitial; its dismissal, or its absence, leads to proceedAfterAd, which either starts
 * AdGateActivity with the map values or finishes.
 */
package com.altalor.modsbedwarsmap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.util.Random;

public class MapLoadingActivity extends AppCompatActivity {
    private TextView titleView, subtitleView, noteView, statusText, percentText;
    private ProgressBar progressBar;
    private Button startButton, continueButton;
    /**
     * These values are read from the launching intent in onCreate and forwarded unchanged to
     * AdGateActivity in proceedAfterAd.
     */
    String mapCode, title, description, note, outputFileName;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity
     * (the main thread); the worker thread posts all view updates through it.
     */
    private Handler uiHandler = new Handler();
    /**
     * Written by the worker thread and by main-thread code; it counts 0 to 100 twice per Start
     * press.
     */
    private int progress = 0;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Decides in proceedAfterAd between launching AdGateActivity and finishing; Continue sets it
     * and finish clears it.
     */
    private boolean launchDetailOnClose;
    public static final String PREFS_NAME = "shchzxc9dgcltii";
    private static final String CONSENT_KEY = "ner9zyb1zvwni";
    /**
     * Read in onCreate and updated when the consent form closes; it only affects ad requests built
     * after it changes.
     */
    private boolean personalizedAds;
    private ConsentForm consentForm;

    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            // If the string is not a valid URL, the form is built with a null privacy URL.
            privacyUrl = new URL(getString(R.string.Qlbvyb3xooh4j));
        } catch (MalformedURLException ignored) {
        }
        consentForm = new ConsentForm.Builder(MapLoadingActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Loading is asynchronous, so the form can be shown only from this
                        // callback, after load() below has completed.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, including an unknown one, is saved
                        // as non-personalized.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            savePersonalizedConsent(true);
                        } else {
                            savePersonalizedConsent(false);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    // Stores false for personalized consent and true otherwise
    private void savePersonalizedConsent(boolean isPersonalized) {
        Boolean nonPersonalizedValue = isPersonalized ? false : true;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // commit writes synchronously, so the stored flag is updated before the field below
        // changes.
        preferences.edit().putBoolean(CONSENT_KEY, nonPersonalizedValue).commit();
        personalizedAds = !nonPersonalizedValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ygqhn2sa6snbl, menu);
        return true;
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // "npa" set to "1" is the AdMob network extra that asks for non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        bannerAd.loadAd(adRequest);
        // The banner becomes visible only when a load succeeds; a failed load leaves its
        // visibility as it was.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        });
    }

    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        // Both callbacks request the banner, so the banner load starts only after the interstitial
        // outcome is known.
        InterstitialAd.load(MapLoadingActivity.this, getString(R.string.Sp034zrj93), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MapLoadingActivity.this.interstitialAd = interstitialAd;
                MapLoadingActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        proceedAfterAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Clearing the field keeps this ad from being shown again and lets
                        // onResume request a new one.
                        MapLoadingActivity.this.interstitialAd = null;
                        proceedAfterAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        MapLoadingActivity.this.interstitialAd = null;
                    }
                });
                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                MapLoadingActivity.this.interstitialAd = null;
                loadBannerAd();
            }
        });
    }

    private void showInterstitialAd() {
        // The banner is hidden on both paths, including when no ad is shown.
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            // With no loaded ad, the flow continues at once as if an ad had been dismissed.
            proceedAfterAd();
        }
    }

    /**
     * The item is passed on under the extras keys that AdGateActivity reads.
     */
    private void proceedAfterAd() {
        if (launchDetailOnClose) {
            Intent intentLaunch = new Intent(MapLoadingActivity.this, AdGateActivity.class);
            intentLaunch.putExtra("Y6bgdh01xsd", mapCode);
            intentLaunch.putExtra("Mpnq2s3hqdu3ga", title);
            intentLaunch.putExtra("Pier7sq", description);
            intentLaunch.putExtra("adna87ds", note);
            intentLaunch.putExtra("R5k402o1ddw84qx", outputFileName);
            startActivity(intentLaunch);
        } else {
            // This calls the overridden finish below.
            finish();
        }
    }

    /**
     * Showing a loaded interstitial here defers the real finish: dismissal calls proceedAfterAd,
     * which comes back here with launchDetailOnClose false. The second pass reaches super.finish
     * because the interstitial field is nulled once the ad has shown or failed to show.
     */
    @Override
    public void finish() {
        launchDetailOnClose = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so this makes the first load and reloads once a shown
        // or failed ad has cleared the field.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hee2vahzq65);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key reads as false, so a user who has never answered gets personalized ads.
        personalizedAds = !prefs.getBoolean(CONSENT_KEY, false);
        bannerAd = findViewById(R.id.bannerAdView);
        mapCode = getIntent().getStringExtra("npv2krizyo1pv");
        title = getIntent().getStringExtra("Rhbhlqhtw4ks");
        description = getIntent().getStringExtra("bdkummpxns3");
        note = getIntent().getStringExtra("od92xidxxzo7hi");
        outputFileName = getIntent().getStringExtra("J9gzraqhe9ewh");
        ImageView imgView = findViewById(R.id.vuhdt2n);
        // getIdentifier returns 0 when no drawable has this name, for example when mapCode is null
        // or unknown.
        String imgName = "whw3bavocdirys5iq" + mapCode + "b";
        int resId = getResources().getIdentifier(imgName, "drawable", getPackageName());
        imgView.setImageResource(resId);
        titleView = findViewById(R.id.ye7tvvvrth359);
        subtitleView = findViewById(R.id.fjmch1rs0);
        noteView = findViewById(R.id.Kycaemle);
        titleView.setText(title);
        subtitleView.setText(description);
        noteView.setText(note);
        startButton = findViewById(R.id.fgoi3mtm);
        continueButton = findViewById(R.id.lkzkzx3a48);
        statusText = findViewById(R.id.g00ep6a);
        progressBar = findViewById(R.id.Or9wjbuaq);
        percentText = findViewById(R.id.Ytxo4m78xy);
        continueButton.setVisibility(View.INVISIBLE);
        // Runs on a worker thread started by Start. The sleeps only pace the display, and views
        // are touched only through uiHandler posts.
        Runnable loadingRunnable = new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1681L);
                while (progress < 100) {
                    // nextInt(465) yields 0 to 464, so each step waits 5 to 469 ms; 100 steps
                    // average about 23.7 s after the initial 1.681 s pause.
                    int sleepTime = new Random().nextInt(465) + 5;
                    progress++;
                    SystemClock.sleep(sleepTime);
                    // The posted task reads progress when it runs, not when it is posted, so it
                    // may show a value the worker has already passed.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            percentText.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText("100%");
                        statusText.setText(getString(R.string.Kggr8teuikyjap));
                    }
                });
                SystemClock.sleep(1781L);
                // Reset on the worker thread so the second phase counts from 0 again.
                progress = 0;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(getString(R.string.delknhvelxegscah));
                    }
                });
                while (progress < 100) {
                    // Each step waits 5 to 349 ms, about 17.7 s on average for 100 steps.
                    int sleepTime = new Random().nextInt(345) + 5;
                    progress++;
                    SystemClock.sleep(sleepTime);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            percentText.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText("100%");
                        progress = 0;
                        // Continue becomes visible only here, after both phases have completed.
                        continueButton.setVisibility(View.VISIBLE);
                        statusText.setText(getString(R.string.Awu1rbmfq));
                    }
                });
            }
        };
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling Start stops a second worker from sharing the progress field; only
                // Continue enables it again.
                startButton.setEnabled(false);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.Vhhrt95wqj));
                statusText.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                // Each press starts a new thread running the same runnable.
                new Thread(loadingRunnable).start();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progress = 0;
                percentText.setText("");
                // This must be set before showInterstitialAd, so that dismissal, or the path with
                // no ad, launches AdGateActivity instead of finishing.
                launchDetailOnClose = true;
                showInterstitialAd();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.K2wmxxfpalz1u8) {
            try {
                // Any exception while building or loading the form is ignored, and the item is
                // still reported as handled.
                showConsentForm();
            } catch (Exception ignored) {
            }
            return true;
        } else if (id == R.id.Yowgbjiovyfysjbb8) {
            // Opens the same URL string that the consent form uses; if nothing can handle the
            // intent, the exception is ignored.
            Uri uri = Uri.parse(getString(R.string.Qlbvyb3xooh4j));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {
            }
            return true;
        }
        // Every item, including an unrecognised id, is reported as handled.
        return true;
    }
}
