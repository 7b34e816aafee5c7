package com.google.ads.consent;

/** Stand-in for the consent SDK (no registry here serves it; it is not rebuilt): the user's choice of ads. */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
