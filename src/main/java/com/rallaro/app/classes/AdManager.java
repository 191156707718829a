/*
 * Loads one ad of a chosen kind (banner, native or interstitial) from AdMob or Facebook's ad SDK,
 * trying the networks in the order given by a JSON list fetched from the ad_list_url string
 * resource. Callers choose the kind with setType, hand over target views with setAdmob,
 * setFacebook and the constructor's panel, and the constructor starts the HTTP request. Its
 * success handler fills Ad, then calls setBanner, setNative or setInterstitial, which pick a
 * loader by the name at Ad[AdOrder]. Each loader's failure listener calls setOrder to move AdOrder
 * and, while it returns true, re-enters the same set method. All state lives in public fields
 * shared by these callbacks.
 */
package com.rallaro.app.classes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallaro.app.R;
import com.rallaro.app.view.ripple.RipplePanel;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rotates among ad networks listed by a remote server; a failed load advances to the next network
 * and retries the same ad type, until each network in the rotation has failed once.
 */
public class AdManager {

    /**
     * AdOrder indexes Ad and starts at the first listed network; AdCount is the highest index the
     * rotation reaches; AdTotal comes from the server list length; AdFailures counts failed loads
     * and is only ever incremented, so it spans every ad kind loaded through this instance.
     */
    public int AdTotal,
            AdOrder = 0,
            AdCount = 2,
            AdFailures = 0;

    /**
     * Callers may reassign these IDs before the matching loader runs; Admob_ID_Api goes to
     * MobileAds.initialize, and getFacebookBanner reads Facebook_ID_Banner, which has no initial
     * value here.
     */
    public String Admob_ID_Api = "YOUR_ADMOB_APP_ID",
            Admob_ID_Banner,
            Admob_ID_Native,
            Admob_ID_Interstitial = "YOUR_ADMOB_INTERSTITIAL_ID",
            Facebook_ID_Banner,
            Facebook_ID_Interstitial = "YOUR_FACEBOOK_INTERSTITIAL_ID",
            Facebook_ID_Native = "YOUR_FACEBOOK_NATIVE_ID";

    /**
     * Network names from the server's items array in server order, e.g. ["facebook", "admob"];
     * only "admob" and "facebook" match a loader, so any other name at Ad[AdOrder] loads nothing,
     * no failure callback fires and the rotation ends there.
     */
    public String Ad[];
    /**
     * Must be "banner", "native" or "interstitial" and be set through setType before the ad list
     * response arrives: a switch on a null String throws NullPointerException, and any other value
     * matches no case.
     */
    public String AdType;

    public AdSize Facebook_AdSize;
    public AdRequest Admob_AdRequest;
    public Context context;
    public Activity activity;
    public RipplePanel AdPanel;

    /**
     * Each loader call replaces the matching field with a new object, and the listeners read these
     * fields at callback time, so they act on the newest object.
     */
    public com.facebook.ads.AdView Facebook_AdView;
    public com.facebook.ads.NativeAd Facebook_NativeAd;
    public com.facebook.ads.InterstitialAd Facebook_InterstitialAd;
    public NativeExpressAdView Admob_NativeExpressAdView;
    public InterstitialAd Admob_InterstitialAd;
    public AdListener Admob_AdListener;
    public AdView Admob_AdView;
    public AdChoicesView Facebook_AdChoicesView;
    public NativeAd Admob_NativeAd;
    public RelativeLayout Facebook_RelativeLayout,
            Facebook_NativeAdLayout,
            Facebook_Container;

    /**
     * Nothing loads until the asynchronous response, so setType, setAdmob and setFacebook must be
     * called right after construction, before that callback runs.
     */
    public AdManager(Context context, Activity activity, RipplePanel AdPanel) {

        this.context = context;
        this.activity = activity;
        this.AdPanel = AdPanel;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(context.getString(R.string.ad_list_url), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                try {

                    // Expects {"items":[{"name":...}, ...]}; a missing key throws JSONException,
                    // which is caught below, printed, and leaves no ad loaded.
                    JSONArray jsonArray = response.getJSONArray("items");
                    AdTotal = jsonArray.length();

                    // With an empty list Ad stays null, nothing loads, and the panel, when one was
                    // given, is hidden.
                    if (AdTotal > 0) {

                        Ad = new String[jsonArray.length()];

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Ad[i] = jsonObject.getString("name");

                        }

                        // The first attempt uses the network at index 0.
                        switch (AdType) {

                            case "banner":
                                setBanner();
                                break;

                            case "native":
                                setNative();
                                break;

                            case "interstitial":
                                setInterstitial();
                                break;

                        }

                    }else if(AdPanel!=null) {
                        AdPanel.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Wraps to zero once AdOrder reaches AdCount or the last index. With two networks, AdTotal is
     * 2, so the order goes 0, 1, 0; with one network it stays at 0.
     * @return False once every network in the rotation has failed, so the caller stops retrying.
     */
    public boolean setOrder () {
        AdFailures++;
        if(AdOrder >= AdCount || AdOrder >= AdTotal - 1) {
            AdOrder = 0;
        }else {
            AdOrder++;
        }
        // With four networks and AdCount 2, AdOrder goes 0, 1, 2, 0, so index 3 is never tried,
        // and the limit min(4, 3) = 3 allows two retries after the first failure.
        return AdFailures < Math.min(AdTotal, AdCount + 1);
    }

    public void setType(String AdType) {

        this.AdType = AdType;

    }

    /**
     * Starts one load for the network at Ad[AdOrder]; it runs first from the response handler and
     * again from each failure listener after setOrder has moved AdOrder; setNative and
     * setInterstitial work the same way for their kinds.
     */
    public void setBanner() {

        switch (Ad[AdOrder]) {

            case "admob":
                getAdmobBanner();
                break;

            case "facebook":
                getFacebookBanner();
                break;

        }

    }

    /**
     * Needs a non-null AdPanel, since both native loaders make it visible on success.
     */
    public void setNative() {

        switch (Ad[AdOrder]) {

            case "admob":
                getAdmobNativeExpress();
                break;

            case "facebook":
                getFacebookNative();
                break;

        }

    }

    public void setInterstitial() {

        switch (Ad[AdOrder]) {

            case "admob":
                getAdmobInterstitial();
                break;

            case "facebook":
                getFacebookInterstitial();
                break;

        }

    }

    /**
     * Both views are used directly by getAdmobBanner and getAdmobNativeExpress, so this must run
     * before either loader.
     */
    public void setAdmob(AdView Admob_AdView, NativeExpressAdView Admob_NativeExpressAdView) {

        MobileAds.initialize(context, Admob_ID_Api);
        this.Admob_NativeExpressAdView = Admob_NativeExpressAdView;
        this.Admob_AdView = Admob_AdView;

    }

    /**
     * Facebook_RelativeLayout receives each new banner view, Facebook_Container the inflated
     * native layout, and Facebook_AdSize sizes the banner; call this before a Facebook banner or
     * native load.
     */
    public void setFacebook(RelativeLayout Facebook_RelativeLayout, RelativeLayout Facebook_Container, AdSize Facebook_AdSize) {

        this.Facebook_RelativeLayout = Facebook_RelativeLayout;
        this.Facebook_Container = Facebook_Container;
        this.Facebook_AdSize = Facebook_AdSize;

    }

    // Admob Listener
    public void getAdmobBanner() {

        // A fresh default request for each attempt; the listener set next is attached before
        // loadAd, so no callback is missed.
        Admob_AdRequest = new AdRequest.Builder().build();

        Admob_AdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
                // GONE frees the slot's layout space while the next network is tried.
                Admob_AdView.setVisibility(View.GONE);

                if (setOrder())
                    setBanner();

            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                Admob_AdView.setVisibility(View.VISIBLE);

            }

        });

        Admob_AdView.loadAd(Admob_AdRequest);

    }

    public void getAdmobNativeExpress() {

        Admob_AdRequest = new AdRequest.Builder().build();

        Admob_NativeExpressAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
                Admob_NativeExpressAdView.setVisibility(View.GONE);

                if (setOrder())
                    setNative();

            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                Admob_NativeExpressAdView.setVisibility(View.VISIBLE);
                // The surrounding panel is revealed only after a native ad has actually loaded.
                AdPanel.setVisibility(View.VISIBLE);

            }

        });

        Admob_NativeExpressAdView.loadAd(Admob_AdRequest);

    }

    public void getAdmobInterstitial() {

        Admob_AdRequest = new AdRequest.Builder().build();
        // A new InterstitialAd per attempt, so a retry never reuses an instance that failed.
        Admob_InterstitialAd = new InterstitialAd(context);
        Admob_InterstitialAd.setAdUnitId(Admob_ID_Interstitial);
        Admob_InterstitialAd.loadAd(Admob_AdRequest);

        Admob_InterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);

                if (setOrder())
                    setInterstitial();

            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();

                // Shown as soon as it loads; the caller has no separate show step.
                Admob_InterstitialAd.show();

            }

        });

    }

    // Facebook Listener
    public void getFacebookBanner() {

        // Uses Facebook_ID_Banner and the size passed to setFacebook.
        Facebook_AdView = new com.facebook.ads.AdView(context, Facebook_ID_Banner, Facebook_AdSize);
        // Each call adds a new AdView to the layout; a failed one is removed before the retry.
        Facebook_RelativeLayout.addView(Facebook_AdView);

        Facebook_AdView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                Facebook_AdView.setVisibility(View.GONE);
                Facebook_RelativeLayout.removeView(Facebook_AdView);
                // destroy releases the SDK's hold on the failed view; the field is then
                // overwritten by the retry's new view.
                Facebook_AdView.destroy();

                if (setOrder())
                    setBanner();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Facebook_AdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

        });

        Facebook_AdView.loadAd();

    }

    public void getFacebookNative() {

        Facebook_NativeAd = new com.facebook.ads.NativeAd(activity, Facebook_ID_Native);

        Facebook_NativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                Facebook_Container.setVisibility(View.GONE);

                if (setOrder())
                    setNative();

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The identity check ignores a load event from an earlier NativeAd whose field has
                // since been replaced by a newer call.
                if (ad == Facebook_NativeAd) {

                    Facebook_Container.setVisibility(View.VISIBLE);
                    AdPanel.setVisibility(View.VISIBLE);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflated with attachToRoot false so the container supplies layout params,
                    // then added explicitly below.
                    Facebook_NativeAdLayout = (RelativeLayout) inflater.inflate(R.layout.view_native_ad_facebook_big, Facebook_Container, false);
                    Facebook_Container.addView(Facebook_NativeAdLayout);

                    // These IDs must exist in view_native_ad_facebook_big, since findViewById
                    // returns null for a missing ID and the setText calls below would then throw.
                    ImageView nativeAdIcon = (ImageView) Facebook_NativeAdLayout.findViewById(R.id._picture);
                    ImageView nativeAdChoiseIcon = (ImageView) Facebook_NativeAdLayout.findViewById(R.id._icon);
                    ImageView nativeAdCover = (ImageView) Facebook_NativeAdLayout.findViewById(R.id._cover);
                    TextView nativeAdTitle = (TextView) Facebook_NativeAdLayout.findViewById(R.id._title);
                    TextView nativeAdSocialContext = (TextView) Facebook_NativeAdLayout.findViewById(R.id._channel);
                    Button nativeAdCallToAction = (Button) Facebook_NativeAdLayout.findViewById(R.id._download);

                    nativeAdSocialContext.setText(Facebook_NativeAd.getAdSocialContext());
                    nativeAdCallToAction.setText(Facebook_NativeAd.getAdCallToAction());
                    nativeAdTitle.setText(Facebook_NativeAd.getAdTitle());

                    com.facebook.ads.NativeAd.Image adIcon = Facebook_NativeAd.getAdIcon();
                    com.facebook.ads.NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    com.facebook.ads.NativeAd.Image adCoverImage = Facebook_NativeAd.getAdCoverImage();
                    com.facebook.ads.NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdCover);

                    com.facebook.ads.NativeAd.Image adChoiseIcon = Facebook_NativeAd.getAdChoicesIcon();
                    com.facebook.ads.NativeAd.downloadAndDisplayImage(adChoiseIcon, nativeAdChoiseIcon);

                    // Registers the inflated layout so the SDK handles clicks on it.
                    Facebook_NativeAd.registerViewForInteraction(Facebook_NativeAdLayout);

                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

        });

        Facebook_NativeAd.loadAd();

    }

    public void getFacebookInterstitial() {

        Facebook_InterstitialAd = new com.facebook.ads.InterstitialAd(context, Facebook_ID_Interstitial);

        Facebook_InterstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {


            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Same retry path as the AdMob interstitial; the dismissed callback does nothing,
                // so no further ad follows when one is closed.
                if (setOrder())
                    setInterstitial();

            }

            @Override
            public void onAdLoaded(Ad ad) {

                Facebook_InterstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

        });

        Facebook_InterstitialAd.loadAd();

    }

}
