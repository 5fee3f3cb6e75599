package com.dranolio.seniorSingle.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts an adaptive banner as wide as the screen into a container.
 */
public class AdsBanner {
    /**
     * Only when the same three account checks as AdsIntersticial pass; otherwise the container is
     * left empty.
     */
    public static void loadBannerAd(Context context, LinearLayout linearLayout, DisplayMetrics displayMetrics,
                                    UsuarioServidor usuarioServidor, String adUnitId) {
        if ("si".equals(usuarioServidor.getAppInstaladaDesdePlayOAmazon()) && "no".equals(usuarioServidor.getEmulator()) && !"bl".equals(usuarioServidor.getUserBloque())) {
            AdView adView = new AdView(context);
            adView.setAdUnitId(adUnitId);
            // The adaptive size takes the width in dp, so the pixel width is divided by the density.
            int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth));
            linearLayout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
