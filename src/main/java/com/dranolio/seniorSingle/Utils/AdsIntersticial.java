/*
 * Loads a full-screen interstitial ad and shows it as soon as it arrives, at most once per
 * 30-second window and only for users whose server-side record passes three flag checks. The
 * window depends on a timestamp in seconds, kept under its own key in the given SharedPreferences
 * and written when an ad loads. The static ad reference is filled by the load callback and cleared
 * by the load-failure and full-screen callbacks, so it holds an ad only from a load until its
 * display ends.
 */
package com.dranolio.seniorSingle.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

public class AdsIntersticial {
    /**
     * Shared across calls: set when a load succeeds and reset to null by the failure and
     * full-screen callbacks below.
     */
    public static InterstitialAd mInterstitialAd;
    public static RewardedInterstitialAd rewardedInterstitialAd;
    public static void loadInterstitial(Activity activity, Context context,SharedPreferences mPrefs, UsuarioServidor usuarioServidor) {
        // Seconds since the epoch; the default 0 means the key was never written, and the check
        // below lets that case through at once.
        long lastAdTime = mPrefs.getLong("InterstitialAdTime", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        // Strictly more than 30 seconds must pass: with a stored 1000, a call at 1030 does nothing
        // and a call at 1031 loads.
        if (lastAdTime==0 || (currentTime - lastAdTime) > 30)
        {
            // All three flags must match. Because each literal is the receiver of equals, a null
            // flag fails the first two tests and passes the third.
            if("si".equals(usuarioServidor.getAppInstaladaDesdePlayOAmazon()) && "no".equals(usuarioServidor.getEmulator()) && !"bl".equals(usuarioServidor.getUserBloque())) {

                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, "", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {

                                mInterstitialAd = interstitialAd;
                                mInterstitialAd.show(activity);
                                Log.i("FadeMove", "onAdLoaded");
                                SharedPreferences.Editor editor = mPrefs.edit();
                                // The time is stamped only after a successful load, so a failed
                                // load starts no 30-second wait and the next call may try again.
                                editor.putLong("InterstitialAdTime", System.currentTimeMillis() / 1000);
                                editor.commit();
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        Log.d("TAG", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.i("FadeMove", loadAdError.getMessage());
                                mInterstitialAd = null;
                            }
                        });
            }
        }
    }

}
