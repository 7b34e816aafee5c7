package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the ad SDK (no registry here serves it; it is not rebuilt):
 * only the members that the app calls. An ad loads for any ad unit id that is not empty; showing
 * it reports it shown at once and dismissed later on the main looper, as if the user closed it. An
 * ad expires an hour after it loaded, as the real one does; showing it then reports a failure.
 */
public class InterstitialAd {

    private static final long LIFETIME_MILLIS = 60 * 60 * 1000L;

    private final long loadedAt = SystemClock.elapsedRealtime();
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId.isEmpty()) {
                    loadCallback.onAdFailedToLoad(new LoadAdError());
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (SystemClock.elapsedRealtime() - loadedAt > LIFETIME_MILLIS) {
            callback.onAdFailedToShowFullScreenContent(new AdError());
            return;
        }
        callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
