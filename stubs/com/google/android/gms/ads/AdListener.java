// Stand-in of the ad service's listener: the one event that the app handles.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Only this callback exists here; the library's listener also reports failures, opening and
     * closing.
     */
    public void onAdLoaded() {
    }
}
