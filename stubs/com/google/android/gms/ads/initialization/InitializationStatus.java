// Stand-in for the Google Mobile Ads SDK interface of this name: the status handed to the
// initialization listener (the app reads nothing from it).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
