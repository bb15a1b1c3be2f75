/*
 * Manages one Yandex Mobile Ads banner and one interstitial for the caller. The banner path is
 * initBanner, which binds a view from the activity layout and sets its unit id and size, then
 * loadBanner, then destroyBanner. The interstitial path is loadInterstitial, which stores the ad
 * in a field when it arrives, then showInterstitial, which shows it and clears the field on
 * dismissal. Each loaded interstitial is therefore shown once, and a new load is needed before the
 * next show.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import pdd.app.y2016.free.R;

public class AdManager {

    private BannerAdView bannerView;
    private InterstitialAd interstitialAd = null;

    /**
     * Full display width in pixels, read from the system Resources rather than from any activity
     * window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * banner_res_id must name a BannerAdView in the activity's current layout. Call this before
     * loadBanner, which uses the stored view.
     */
    public void initBanner( Activity activity, int banner_res_id ){
        bannerView = activity.findViewById( banner_res_id );
        bannerView.setAdUnitId(activity.getString(R.string.yd_banner));
        bannerView.setAdSize(BannerAdSize.stickySize(activity,getScreenWidth()));
    }

    /**
     * True from the time onAdLoaded stores an ad until that ad is dismissed. A failed load leaves
     * the field as it was.
     */
    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    public void loadBanner(){
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd( adRequest );
    }

    /**
     * Loading is asynchronous, so the field is set later from the listener callback. Right after
     * this call, isInterstitialLoaded may still return false. Each call creates its own loader.
     */
    public void loadInterstitial( Context context ){
        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(context);
        interstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                Log.d("myADS", "Ad was loaded.");
            }
            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                Log.d("myADS", "The ad failed to load.");
                // Метод вызывается, когда объявление не загружено.
            }
        });

        AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration
                .Builder(context.getString(R.string.yd_interstitial))
                .build();
        interstitialAdLoader.loadAd(adRequestConfiguration);

    }

    /**
     * The null check lets this run even if initBanner was never called.
     */
    public void destroyBanner(){
        if ( bannerView != null ) {
            bannerView.destroy();
        }
    }

    public void onPause(){
    }

    public void onResume(){
    }

    /**
     * Does nothing when no ad is stored, so callers can check isInterstitialLoaded first or simply
     * call this.
     */
    public void showInterstitial(Activity activity) {
        if (interstitialAd != null) {

            interstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdShown() {
                    // Метод вызывается, когда реклама показана на экране.
                }
                @Override
                public void onAdFailedToShow(AdError adError) {
                    // Метод вызывается, когда рекламу не удалось показать.
                }
                // Clearing the listener and the field after dismissal means each loaded ad is
                // shown only once.
                @Override
                public void onAdDismissed() {
                    // Метод вызывается, когда рекламу закрыли
                    // и пользователь вернулся в приложение.
                    if (interstitialAd != null) {
                        interstitialAd.setAdEventListener(null);
                        interstitialAd = null;
                    }
                }
                @Override
                public void onAdClicked() {
                    // Метод вызывается, когда пользователь нажал на рекламу.
                }
                @Override
                public void onAdImpression(ImpressionData impressionData) {

                }

            });
            // The listener is attached before show so that the dismissal callback is received.
            interstitialAd.show( activity );
        }
    }



}
