/*
 * Decides at launch whether ads may be personalized, stores that choice in shared preferences,
 * then hands over to MainActivity. onCreate starts requestConsent. Its callback either settles the
 * choice directly or, for an EEA or unknown location with unknown status, loads and shows the
 * consent form. Every outcome, errors included, ends in saveConsentAndOpenMain, which finishes
 * this screen. The stored flag holds the inverse of the choice, so true means non-personalized.
 */
package com.altalor.modsbedwarsmap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentActivity extends AppCompatActivity {

	/**
	 * LoadingActivity declares the same file name and key, and both must stay equal for the choice
	 * to carry over.
	 */
	public static final String PREFS_NAME = "shchzxc9dgcltii";

	private static final String CONSENT_KEY = "ner9zyb1zvwni";

	private ConsentForm consentForm;

	private void requestConsent() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		consentInformation.requestConsentInfoUpdate(new String[]{getString(R.string.tgbgzmjjbz6ejm)}, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// Outside the EEA the reported status is ignored and personalized ads are assumed;
				// only an EEA or unknown location looks at the status.
				boolean inEea = ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown();
				if (inEea) {
					switch (consentStatus) {
						case UNKNOWN:
							showConsentForm();
							break;
						case NON_PERSONALIZED:
							saveConsentAndOpenMain(false);
							break;
						case PERSONALIZED:
							saveConsentAndOpenMain(true);
							break;
					}
				} else {
					saveConsentAndOpenMain(true);
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// A failed lookup falls back to non-personalized and still moves on, so the user
				// is never left on this screen.
				saveConsentAndOpenMain(false);
			}
		});
	}

	private void saveConsentAndOpenMain(boolean personalized) {
		// Stored inverted: personalized true writes false. commit writes synchronously, so the
		// value is saved before MainActivity starts.
		Boolean nonPersonalized = personalized ? false : true;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(CONSENT_KEY, nonPersonalized).commit();

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void showConsentForm() {
		// If the string does not parse, privacyUrl stays null and is passed to the builder as is.
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(getString(R.string.uzt4wbcno));
		} catch (MalformedURLException e) {
		}

		consentForm = new ConsentForm.Builder(this, privacyUrl)

				.withListener(new ConsentFormListener() {

					@Override
					public void onConsentFormLoaded() {
						// The form can only be shown once loading finishes, so show is called here
						// rather than right after load().
						consentForm.show();
					}

					@Override
					public void onConsentFormOpened() {
					}

					@Override
					public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						// Any status other than PERSONALIZED is saved as non-personalized.
						if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
							saveConsentAndOpenMain(true);
						} else {
							saveConsentAndOpenMain(false);
						}
					}

					@Override
					public void onConsentFormError(String errorDescription) {
						saveConsentAndOpenMain(false);
					}
				}).withNonPersonalizedAdsOption().withPersonalizedAdsOption().build();

		consentForm.load();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bv6hve5itijbgeu0);
		requestConsent();
	}
}
