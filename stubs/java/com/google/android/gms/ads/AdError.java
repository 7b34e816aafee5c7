package com.google.android.gms.ads;

/** Stand-in for the ad SDK (no registry here serves it; it is not rebuilt): the type of an error that an ad reports. */
public class AdError {
}
