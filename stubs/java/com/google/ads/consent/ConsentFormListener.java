package com.google.ads.consent;

/** Stand-in for the consent SDK (no registry here serves it; it is not rebuilt): what a consent form reports. */
public interface ConsentFormListener {

    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String errorDescription);
}
