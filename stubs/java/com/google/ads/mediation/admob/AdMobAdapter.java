package com.google.ads.mediation.admob;

/** Stand-in for the ad SDK (no registry here serves it; it is not rebuilt): the class whose network extras an ad request carries. */
public class AdMobAdapter {
}
