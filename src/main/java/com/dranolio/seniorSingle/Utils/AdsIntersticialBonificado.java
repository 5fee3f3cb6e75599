/*
 * Loads a rewarded interstitial ad and shows it as soon as it loads, with the same 30-second
 * throttle and user-flag checks as the plain interstitial. It uses its own timestamp key, so the
 * two throttles run independently. On load it stores the ad in the static field, stamps the time
 * in seconds, attaches the full-screen callback and only then calls show. The field is cleared
 * when the load fails, when the ad is dismissed or when it fails to show.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public class AdsIntersticialBonificado {
    /**
     * Holds the loaded ad until it is dismissed or fails to show; being shown does not clear it.
     */
    public static RewardedInterstitialAd rewardedInterstitialAd;
    public static void loadAd(Activity activity, Context context, SharedPreferences mPrefs, UsuarioServidor usuarioServidor) {
        long lastAdTime = mPrefs.getLong("rewardedInterstitialAdTime", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        // Example: a stored 500 with the clock at 520 gives 20, so nothing loads; a missing key
        // reads as 0 and always passes.
        if (lastAdTime==0 || (currentTime - lastAdTime) > 30)
        {
            if("si".equals(usuarioServidor.getAppInstaladaDesdePlayOAmazon()) && "no".equals(usuarioServidor.getEmulator()) && !"bl".equals(usuarioServidor.getUserBloque())) {

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedInterstitialAd = ad;
                        SharedPreferences.Editor editor = mPrefs.edit();

                        // The time is stamped on load, not on request, so only a successful load
                        // starts the next 30-second window.
                        editor.putLong("rewardedInterstitialAdTime", System.currentTimeMillis() / 1000);
                        editor.commit();
                        rewardedInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        rewardedInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        rewardedInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                        Log.d("ChatActivity", "onAdShowedFullScreenContent");
                                    }

                                    @Override
                                    public void onAdImpression() {
                                    }

                                    @Override
                                    public void onAdClicked() {
                                    }
                                });
                        // The callback is attached before this call so the dismissal and
                        // failed-show events can clear the field.
                        rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedInterstitialAd = null;
                    }
                });
            }
        }

    }
}
