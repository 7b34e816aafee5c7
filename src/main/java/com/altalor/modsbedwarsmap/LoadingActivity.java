/*
 * Shows one item passed in by intent extras (an image key, three texts and an output file name).
 * When the start button is pressed, it runs a two-phase progress display on a background thread,
 * then moves on to AdGateActivity through an interstitial ad. Ad personalization comes from the
 * flag ConsentActivity stores and can be changed from the options menu through the consent form.
 * onResume loads an interstitial when none is held, and that load's callback then loads the
 * banner. The interstitialAd and openNextOnFinish fields tie ad callbacks to navigation:
 * dismissing the ad, or failing to show it, calls openNextScreen, which either starts
 * AdGateActivity or finishes.
 */
package com.altalor.modsbedwarsmap;

import android.content.Context;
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

public class LoadingActivity extends AppCompatActivity {

	/**
	 * The worker thread increments this, and main-thread runnables display it; it counts 0 to 100
	 * in each phase.
	 */
	private int progress = 0;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted through it
	 * update views there.
	 */
	private Handler handler = new Handler();

	/**
	 * Read from the launch intent in onCreate and forwarded unchanged, under the same extra keys,
	 * to AdGateActivity.
	 */
	String imageKey;
	String titleText;
	String subtitleText;
	String detailText;
	String outputFileName;

	private Button startButton;
	private Button continueButton;
	private ProgressBar progressBar;
	private TextView percentView;
	private TextView statusView;

	private TextView titleView;
	private TextView subtitleView;
	private TextView detailView;

	private InterstitialAd interstitialAd;
	/**
	 * Set only by the continue button; openNextScreen uses it to choose between starting
	 * AdGateActivity and finishing, and finish() clears it.
	 */
	private boolean openNextOnFinish;

	private AdView bannerAd;

	/**
	 * True unless the stored non-personalized flag is true; decides whether ad requests carry the
	 * npa extra.
	 */
	private boolean personalizedAds;

	/**
	 * Must match ConsentActivity's file name and key so both read the same choice.
	 */
	public static final String PREFS_NAME = "shchzxc9dgcltii";
	private static final String CONSENT_KEY = "ner9zyb1zvwni";

	private ConsentForm consentForm;

	private void showConsentForm() {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(getString(R.string.uzt4wbcno));
		} catch (MalformedURLException e) {
		}

		consentForm = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
			@Override
			public void onConsentFormLoaded() {
				consentForm.show();
			}

			@Override
			public void onConsentFormOpened() {
			}

			@Override
			public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
				if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
					savePersonalizedChoice(true);
				} else {
					savePersonalizedChoice(false);
				}
			}

			// A form error leaves the stored choice and personalizedAds unchanged.
			@Override
			public void onConsentFormError(String errorDescription) {
			}
		}).withNonPersonalizedAdsOption().withPersonalizedAdsOption().build();

		consentForm.load();
	}

	private void savePersonalizedChoice(boolean personalized) {
		Boolean nonPersonalized = personalized ? false : true;
		// The personalizedAds field follows the choice, so the next requests use it.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(CONSENT_KEY, nonPersonalized).commit();
		personalizedAds = personalized;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rc1bgzhki, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.lgwf077tkegqf) {
			// Opens the same URL the consent form uses; if no app can handle it, the exception is
			// swallowed and nothing happens.
			Uri uri = Uri.parse(getString(R.string.uzt4wbcno));
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
			}
		} else if (id == R.id.posnyhik) {
			try {
				showConsentForm();
			} catch (Exception e) {
			}
		}
		// Returns true for every item, so unmatched ids also count as handled.
		return true;
	}

	private void loadBannerAd() {
		AdRequest adRequest;
		if (personalizedAds) {
			adRequest = new AdRequest.Builder().build();
		} else {
			Bundle extras = new Bundle();
			// npa set to 1 is the AdMob network extra asking for non-personalized ads; the
			// personalized branch sends a plain request.
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		}
		bannerAd.loadAd(adRequest);
		// The banner is made visible only once an ad arrives; a failed load leaves its visibility
		// as it was.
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

	private void loadInterstitialAd() {
		AdRequest adRequest;
		if (personalizedAds) {
			adRequest = new AdRequest.Builder().build();
		} else {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		}
		// The banner is loaded in both callbacks, so its request always follows the interstitial's
		// result.
		InterstitialAd.load(this, getString(R.string.lybhpqlx), adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				interstitialAd = ad;
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						openNextScreen();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Cleared so showInterstitialAd and finish fall through to plain
						// navigation instead of retrying this ad.
						interstitialAd = null;
						openNextScreen();
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Cleared once shown because an interstitial shows only once; the next
						// onResume then loads a new one.
						interstitialAd = null;
					}
				});
				loadBannerAd();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				interstitialAd = null;
				loadBannerAd();
			}
		});
	}

	private void showInterstitialAd() {
		// The banner is hidden before the full-screen ad; with no loaded ad, the user goes
		// straight on.
		bannerAd.setVisibility(View.GONE);
		if (interstitialAd != null) {
			interstitialAd.show(this);
		} else {
			openNextScreen();
		}
	}

	private void openNextScreen() {
		// After the continue button the flag is true and AdGateActivity opens; if finish() cleared
		// it, the same callbacks end this activity instead.
		if (openNextOnFinish) {
			Intent intent = new Intent(this, AdGateActivity.class);
			intent.putExtra("Y6bgdh01xsd", imageKey);
			intent.putExtra("Mpnq2s3hqdu3ga", titleText);
			intent.putExtra("Pier7sq", subtitleText);
			intent.putExtra("adna87ds", detailText);
			intent.putExtra("R5k402o1ddw84qx", outputFileName);
			startActivity(intent);
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// Trace with an ad held: finish clears the flag and shows the ad, and
		// onAdShowedFullScreenContent nulls the field. On dismissal openNextScreen calls finish
		// again, which now reaches super.finish().
		openNextOnFinish = false;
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
		// Runs on first start and on every return, for example back from AdGateActivity after the
		// earlier ad was shown and cleared, so a fresh interstitial is requested.
		if (interstitialAd == null) {
			loadInterstitialAd();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sx83e9xugqy9);

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The default false means that with no stored choice, ads are personalized.
		boolean nonPersonalized = prefs.getBoolean(CONSENT_KEY, false);
		if (nonPersonalized) {
			personalizedAds = false;
		} else {
			personalizedAds = true;
		}

		bannerAd = findViewById(R.id.bannerAdView);

		imageKey = getIntent().getStringExtra("Y6bgdh01xsd");
		titleText = getIntent().getStringExtra("Mpnq2s3hqdu3ga");
		subtitleText = getIntent().getStringExtra("Pier7sq");
		detailText = getIntent().getStringExtra("adna87ds");
		outputFileName = getIntent().getStringExtra("R5k402o1ddw84qx");

		ImageView imageView = findViewById(R.id.Bjac2fbdtcgo);
		// The drawable name wraps the image key in a fixed prefix and suffix; getIdentifier
		// returns 0 when no such drawable exists.
		String imageName = "v1dmuetpyho" + imageKey + "b";
		imageView.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));

		titleView = findViewById(R.id.Wfsfu5bbypo);
		subtitleView = findViewById(R.id.txdtgdt);
		detailView = findViewById(R.id.eoibxnbb);
		titleView.setText(titleText);
		subtitleView.setText(subtitleText);
		detailView.setText(detailText);

		startButton = findViewById(R.id.Mdujgn4kzmsvcpk);
		continueButton = findViewById(R.id.fymk2pst0);
		statusView = findViewById(R.id.I9dq7sdedb);
		progressBar = findViewById(R.id.Mbohk8tzznv3gr);
		percentView = findViewById(R.id.nipjiewri00kx);

		continueButton.setVisibility(View.INVISIBLE);

		final Runnable progressTask = new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread, so the sleeps do not block the UI; every view change
				// goes through the handler.
				SystemClock.sleep(1681);
				while (progress < 100) {
					// Each step waits 5 to 469 ms (nextInt(465) gives 0 to 464), so the 100 steps
					// take about 0.5 to 47 seconds after the initial pause.
					int delay = new Random().nextInt(465) + 5;
					progress += 1;
					SystemClock.sleep(delay);
					// The posted runnable reads progress when it runs rather than when it was
					// posted, so it may show a later value.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
							percentView.setText(String.valueOf(progress) + "%");
						}
					});
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						percentView.setText("100%");
						statusView.setText(getString(R.string.un8vhion));
					}
				});
				SystemClock.sleep(1781);
				// Reset for the second phase, which reuses the same bar and counter.
				progress = 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						statusView.setText(getString(R.string.eu2epohrnljyq));
					}
				});
				while (progress < 100) {
					// The second phase is faster, at 5 to 349 ms per step.
					int delay = new Random().nextInt(345) + 5;
					progress += 1;
					SystemClock.sleep(delay);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
							percentView.setText(String.valueOf(progress) + "%");
						}
					});
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						percentView.setText("100%");
						// Zeroed again on the main thread so the next start begins from 0.
						progress = 0;
						continueButton.setVisibility(View.VISIBLE);
						statusView.setText(getString(R.string.N7k8hnd4gvd));
					}
				});
			}
		};

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so a second press cannot start another thread sharing progress while
				// one runs; the continue button re-enables it.
				startButton.setEnabled(false);
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
				percentView.setVisibility(View.VISIBLE);
				statusView.setText(getString(R.string.Iyvu6qi3gph));
				statusView.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.INVISIBLE);
				new Thread(progressTask).start();
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startButton.setEnabled(true);
				progressBar.setVisibility(View.INVISIBLE);
				percentView.setVisibility(View.INVISIBLE);
				statusView.setVisibility(View.INVISIBLE);
				continueButton.setVisibility(View.INVISIBLE);
				progress = 0;
				percentView.setText("");
				// Set before showInterstitialAd so that both the ad's dismissal and the no-ad path
				// open AdGateActivity rather than finishing.
				openNextOnFinish = true;
				showInterstitialAd();
			}
		});
	}
}
