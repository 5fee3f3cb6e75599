// Stand-in for Google Mobile Ads' AdView: a real (empty) View that layouts can hold; no ad
// service exists, so loadAd finds no ad and the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "No ad for " + adUnitId + " (" + adSize + ")");
    }

    public void pause() {
    }

    public void resume() {
    }
}
