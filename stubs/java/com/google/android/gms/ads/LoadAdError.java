package com.google.android.gms.ads;

/** Stand-in for the ad SDK (no registry here serves it; it is not rebuilt): the error of an ad that did not load. */
public class LoadAdError extends AdError {
}
