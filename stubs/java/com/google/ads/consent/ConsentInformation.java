package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK (no registry here serves it; it is not rebuilt):
 * only the members that the app calls. The status is kept in the app's own preferences; with no
 * location service, the location counts as in the EEA or unknown unless the stored setting
 * {@link #OUTSIDE_EEA_KEY} says it is known to be outside.
 */
public class ConsentInformation {

    public static final String PREFS_NAME = "consent_information";
    public static final String OUTSIDE_EEA_KEY = "outside_eea";
    private static final String STATUS_KEY = "consent_status";

    private final Context context;
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /**
     * Reports the stored status later on the main looper, or a failure when no publisher id is
     * given or there is no network to reach the service.
     */
    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (publisherIds.length == 0 || publisherIds[0].isEmpty()) {
                    listener.onFailedToUpdateConsentInfo("No publisher id");
                } else if (network == null || !network.isConnected()) {
                    listener.onFailedToUpdateConsentInfo("No network");
                } else {
                    listener.onConsentInfoUpdated(
                            ConsentStatus.valueOf(prefs.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name())));
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return !prefs.getBoolean(OUTSIDE_EEA_KEY, false);
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(STATUS_KEY, consentStatus.name()).commit();
    }
}
