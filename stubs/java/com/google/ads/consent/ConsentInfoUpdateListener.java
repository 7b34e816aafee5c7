package com.google.ads.consent;

/** Stand-in for the consent SDK (no registry here serves it; it is not rebuilt): the answer to a consent info update. */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
