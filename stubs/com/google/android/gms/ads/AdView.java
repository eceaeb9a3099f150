// Stand-in of the ad service's banner view. No network: loadAd shows a plain banner-sized
// placeholder with the word "Ad" and reports onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize adSize = AdSize.SMART_BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The unit id is ignored here; the library's view needs one before it can load.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
        if (adListener != null) {
            // Reported at once, inside loadAd; the library reports only after an asynchronous
            // fetch.
            adListener.onAdLoaded();
        }
    }

    public void destroy() {
        adListener = null;
    }
}
