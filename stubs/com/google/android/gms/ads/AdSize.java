// Stand-in of the ad service's banner sizes: only the height in dp is kept.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Fixed at 50 dp here; the library's smart banner picks its height from the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);
    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
