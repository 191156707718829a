/*
 * A self-contained ad view that inflates its own layout and requests a Facebook native ad as soon
 * as it is constructed. The listener hides the view on error. On success it fills the title, body
 * and call-to-action, installs the AdChoices badge, loads the icon, registers the view for ad
 * clicks and shows it. All four constructors go through init, so views built from XML and from
 * code behave the same. Until a callback arrives, the view keeps the visibility its layout gives
 * it.
 */
package com.rallaro.app.view.facebook;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.rallaro.app.R;
import com.rallaro.app.generic.helper.Utils;
import com.rey.material.widget.Button;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class FbNativeView extends RelativeLayout {
    /**
     * This view creates and keeps this ad request; onAdLoaded checks incoming ads against it.
     */
    private NativeAd _nativeAd;

    private CircleImageView _picture;
    private TextView _title;
    private TextView _channel;
    private Button _download;
    private RelativeLayout _adChoicesContainer;
    private TextView _label;

    public FbNativeView(Context context) {
        super(context);

        init();
    }

    public FbNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FbNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FbNativeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        // The layout is inflated into this view first, so the lookups that follow can find its
        // children.
        Utils.inflate(LayoutInflater.from(getContext()), R.layout.view_fb_native, this);

        _picture = Utils.getView(this, R.id._picture, CircleImageView.class);
        _title = Utils.getView(this, R.id._title, TextView.class);
        _channel = Utils.getView(this, R.id._channel, TextView.class);
        _adChoicesContainer = Utils.getView(this, R.id._adChoicesContainer, RelativeLayout.class);
        _download = Utils.getView(this, R.id._download, Button.class);

        _nativeAd = new NativeAd(getContext(), "YOUR_PLACEMENT_ID");
        _nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                setVisibility(GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Callbacks for any ad other than this view's own request are ignored.
                if (ad != _nativeAd) {
                    return;
                }
                // Set the Text.
                String titleForAd = _nativeAd.getAdTitle();
                NativeAd.Image iconForAd = _nativeAd.getAdIcon();
                String titleForAdButton = _nativeAd.getAdCallToAction();
                String textForAdBody = _nativeAd.getAdBody();

                _title.setText(titleForAd);
                _channel.setText(textForAdBody);
                _download.setText(titleForAdButton);
                // Old children are cleared before the badge is added, so a repeated load does not
                // stack AdChoices views.
                _adChoicesContainer.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(getContext(), _nativeAd, true);
                _adChoicesContainer.addView(adChoicesView, 0);

                // The icon is loaded the same way as in SongView: fitted, center-cropped and faded
                // in on success. A failed load is ignored.
                Picasso.with(getContext()).load(Uri.parse(iconForAd.getUrl())).fit().centerCrop().into(_picture, new Callback() {
                    @Override
                    public void onSuccess() {
                        _picture.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
                    }

                    @Override
                    public void onError() {

                    }
                });

                // This runs after the content is filled in and makes this whole view the ad's
                // interaction target.
                _nativeAd.registerViewForInteraction(FbNativeView.this);

                // The view is shown only once every field has been populated.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        // Loading starts during construction, and the result arrives later through the listener
        // above.
        _nativeAd.loadAd();
    }
}
