package com.google.android.gms.ads.initialization;

/** Stand-in for the ad service's start-up status: the code reads none of it. */
public interface InitializationStatus {
}
