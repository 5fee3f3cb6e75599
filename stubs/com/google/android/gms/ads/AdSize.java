// Stand-in for Google Mobile Ads' AdSize: the size a banner AdView is laid out for.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Banner height in dp for the given width in dp: 50, 60 from 468 dp, 90 from 728 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width >= 728 ? 90 : width >= 468 ? 60 : 50);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
