/*
 * Shows one item's screen from values in the launching intent, runs a timed two-stage progress
 * display while copying a bundled asset into private storage, then hands the same values on to
 * LoadingActivity. Ads run alongside: onResume requests an interstitial, and that request's
 * result, success or failure, triggers the banner request. Both requests follow the personalized
 * flag read from shared preferences and changed by the consent form. Pressing continue sets
 * shouldProceed and shows a loaded interstitial, whose dismissal or show failure calls
 * proceedAfterAd. finish() also shows a pending interstitial first, so closing the screen passes
 * through the ad.
 */
package com.altalor.modsbedwarsmap;

import android.content.Context;
import android.content.Intent;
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class LoaderActivity extends AppCompatActivity {

    private Button startButton, continueButton;
    private TextView statusText, percentText, titleView, subtitleView, descriptionView;
    private ProgressBar progressBar;
    /**
     * Written by the background progress thread and read by runnables posted to the UI thread; the
     * thread, its last UI post and the continue button each reset it to 0.
     */
    private int progress = 0;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread,
     * where view changes must happen.
     */
    private Handler uiHandler = new Handler();
    private AdView bannerAdView;
    /**
     * Non-null only between a successful load and the moment the ad shows or fails to show;
     * showInterstitialAd and finish use null to decide between showing it and moving on.
     */
    private InterstitialAd interstitialAd;
    private boolean personalizedAds;
    private static final String CONSENT_KEY = "ner9zyb1zvwni";
    public static final String PREFS_NAME = "shchzxc9dgcltii";
    /**
     * Set only by the continue button and cleared by finish(); proceedAfterAd reads it to choose
     * between starting LoadingActivity and finishing.
     */
    private boolean shouldProceed;
    /**
     * Copied from the incoming intent in onCreate and passed out again under the same extra keys
     * in proceedAfterAd.
     */
    String outputFileName, assetKey, title, subtitle, description;
    private ConsentForm consentForm;

    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            // A malformed URL string is swallowed here, leaving privacyUrl null when it reaches
            // the builder.
            privacyUrl = new URL(getString(R.string.uzt4wbcno));
        } catch (MalformedURLException e) {
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form can only be shown once loading completes; the load() call below
                        // starts that.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, including non-personalized or
                        // unknown, is saved as a non-personalized choice.
                        boolean personalized = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        savePersonalizedAdsChoice(personalized);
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

    private void savePersonalizedAdsChoice(boolean personalized) {
        // The stored flag is true when ads must be non-personalized
        boolean nonPersonalized = !personalized;
        // commit writes synchronously, so the value is stored before the method returns and the
        // next onCreate reads it back.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(CONSENT_KEY, nonPersonalized)
                .commit();
        // Updating the field makes later ad requests in this activity follow the choice without a
        // restart; for example personalized false stores true and sets this to false.
        personalizedAds = !nonPersonalized;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rc1bgzhki, menu);
        return true;
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            // The "npa" extra set to "1" and passed through AdMobAdapter asks AdMob for
            // non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
            }

            @Override
            public void onAdLoaded() {
                // The banner is made visible only when a load succeeds; a failed load leaves its
                // visibility unchanged.
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called from onResume whenever no interstitial is held; both load callbacks end in
     * loadBannerAd, so the banner is requested only after the interstitial request has finished.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        InterstitialAd.load(
                this,
                getString(R.string.Reamamqhd5m),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The field was already cleared in onAdShowedFullScreenContent, so
                                // if proceedAfterAd goes on to finish(), that call reaches
                                // super.finish instead of showing the ad again.
                                proceedAfterAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                interstitialAd = null;
                                proceedAfterAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing on show keeps the same ad from being shown twice and
                                // lets the next onResume load a fresh one.
                                interstitialAd = null;
                            }
                        });
                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                }
        );
    }

    private void showInterstitialAd() {
        // The banner is hidden first so it is not left on screen behind the full-screen ad; with
        // no ad loaded the flow continues at once.
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceedAfterAd();
        }
    }

    private void proceedAfterAd() {
        if (shouldProceed) {
            Intent intent = new Intent(LoaderActivity.this, LoadingActivity.class);
            intent.putExtra("Y6bgdh01xsd", assetKey);
            intent.putExtra("Mpnq2s3hqdu3ga", title);
            intent.putExtra("Pier7sq", subtitle);
            intent.putExtra("adna87ds", description);
            intent.putExtra("R5k402o1ddw84qx", outputFileName);
            startActivity(intent);
        } else {
            // shouldProceed is false here only after finish() cleared it, so after the exit ad
            // this calls finish() again, which now finds interstitialAd null and really closes.
            finish();
        }
    }

    @Override
    public void finish() {
        // Clearing the flag sends the ad's dismissal to the finishing branch. Trace: finish with
        // an ad loaded shows it, the show callback nulls the field, dismissal calls
        // proceedAfterAd, which calls finish, which calls super.finish.
        shouldProceed = false;
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After an ad has been shown the field is null, so every resume following it requests a
        // new interstitial.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzbewy82);

        // The key holds the non-personalized flag, so a missing value (false) means personalized
        // ads until the consent form has been closed once. A new choice from the menu also sets
        // personalizedAds, so the next requests follow it.
        boolean nonPersonalized = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(CONSENT_KEY, false);
        if (nonPersonalized) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        bannerAdView = findViewById(R.id.bannerAdView);
        assetKey = getIntent().getStringExtra("Y6bgdh01xsd");
        title = getIntent().getStringExtra("Mpnq2s3hqdu3ga");
        subtitle = getIntent().getStringExtra("Pier7sq");
        description = getIntent().getStringExtra("adna87ds");
        outputFileName = getIntent().getStringExtra("R5k402o1ddw84qx");
        ImageView iconView = findViewById(R.id.Bjac2fbdtcgo);
        // For an assetKey of "3" the name is "v1dmuetpyho3a"; getIdentifier returns 0 when no
        // drawable has that name.
        String resourceName = "v1dmuetpyho" + assetKey + "a";
        int resId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
        iconView.setImageResource(resId);
        titleView = findViewById(R.id.Wfsfu5bbypo);
        subtitleView = findViewById(R.id.txdtgdt);
        descriptionView = findViewById(R.id.eoibxnbb);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        descriptionView.setText(description);
        startButton = findViewById(R.id.Bslunyti);
        continueButton = findViewById(R.id.fymk2pst0);
        statusText = findViewById(R.id.I9dq7sdedb);
        progressBar = findViewById(R.id.Mbohk8tzznv3gr);
        percentText = findViewById(R.id.nipjiewri00kx);
        // Stays hidden until the progress thread's last UI post reveals it.
        continueButton.setVisibility(View.INVISIBLE);

        // Runs on its own thread so the sleeps do not block the UI; every view change it makes
        // goes through uiHandler.
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1726);
                while (progress < 100) {
                    // nextInt(425) gives 0 to 424, so each step waits 5 to 429 ms; 100 steps take
                    // about 21.7 s on average.
                    int delay = new Random().nextInt(425) + 5;
                    progress++;
                    SystemClock.sleep(delay);
                    // The posted runnable reads progress when it runs, not when it is posted, so
                    // it may show a later value than this step's.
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
                        statusText.setText(getString(R.string.Brziobdwqg6s68wi));
                    }
                });

                SystemClock.sleep(1826);
                // Reset before the second stage; the bar keeps showing the first stage's value
                // until stage two's first update is posted.
                progress = 0;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(getString(R.string.dpgkp25nn));
                    }
                });

                while (progress < 100) {
                    // Each step waits 5 to 369 ms, about 18.7 s on average for 100 steps; with the
                    // two fixed pauses the whole run takes roughly 44 s.
                    int delay = new Random().nextInt(365) + 5;
                    progress++;
                    SystemClock.sleep(delay);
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
                        // This post is the only place the continue button becomes visible, so the
                        // user cannot continue before both stages finish.
                        continueButton.setVisibility(View.VISIBLE);
                        statusText.setText(getString(R.string.Tuianbp90hd7a));
                    }
                });
            }
        };

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling start until continue re-enables it stops a second progress thread from
                // starting while one is running.
                startButton.setEnabled(false);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.ge8oqs7jag87v));
                statusText.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                // The thread starts before the copy below, which runs on the UI thread, so the
                // first stage keeps counting while the file is written.
                new Thread(progressTask).start();

                // A missing asset is ignored silently; write errors are logged
                try {
                    // The asset name is assetKey followed by a suffix taken from a string
                    // resource.
                    InputStream input = getAssets().open(assetKey + getString(R.string.tzk9aybnvi));
                    // openFileOutput in MODE_PRIVATE replaces any existing file of that name, so
                    // each press rewrites it from the start.
                    try (input; FileOutputStream output = openFileOutput(outputFileName, MODE_PRIVATE)) {
                        byte[] buffer = new byte[1024];
                        try {
                            int length;
                            // Copies in 1 KB chunks until read stops returning a positive count.
                            while ((length = input.read(buffer)) > 0) {
                                output.write(buffer, 0, length);
                            }
                        } finally {
                            input.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the views back to their state before start, so the run can be repeated if
                // the user returns to this screen.
                startButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progress = 0;
                percentText.setText("");
                // Must be set before showInterstitialAd, because proceedAfterAd checks it either
                // at once or after the ad is dismissed.
                shouldProceed = true;

                showInterstitialAd();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.lgwf077tkegqf) {
            // The same privacy URL given to the consent form is opened in an external viewer; any
            // failure to start one is ignored.
            String url = getString(R.string.uzt4wbcno);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (id == R.id.posnyhik) {
            try {
                // Lets the user change the ad choice at any time; the result is saved when the
                // form closes.
                showConsentForm();
            } catch (Exception e) {
            }
        }
        // Returns true for every item, including ids matched by neither branch.
        return true;
    }
}
