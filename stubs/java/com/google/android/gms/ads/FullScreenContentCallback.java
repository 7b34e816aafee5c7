package com.google.android.gms.ads;

/** Stand-in for the ad SDK (no registry here serves it; it is not rebuilt): only the callbacks that the app overrides. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
