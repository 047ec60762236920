// Stand-in for the Google Mobile Ads SDK: an ad service is not rebuilt. The one callback that the
// app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
