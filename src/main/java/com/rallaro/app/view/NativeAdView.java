/*
 * Row holder that shows a native ad inside a song list: each bind builds a new AdManager over the
 * row's ad panel, hands it the Facebook and AdMob containers and sets the type to "native". The
 * bound SongModel is only stored. setAd must be called before setModel so AdManager receives the
 * context and activity instead of null.
 */
package com.rallaro.app.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.rallaro.app.R;
import com.rallaro.app.classes.AdManager;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.ripple.RipplePanel;

//------------------------------------------------------------------------------------------------------|
public class NativeAdView extends BaseViewHolder<SongModel>
{
    //--------------------------------------------------------------------------------------------------|
    private Activity activity;
    private Context context;

    private RipplePanel _native;
    private RelativeLayout _native_facebook;
    private NativeExpressAdView _native_admob;
    //--------------------------------------------------------------------------------------------------|
    public NativeAdView(View itemView)
    {
        super(itemView);
        init(itemView);
    }
    //--------------------------------------------------------------------------------------------------|
    private void init(View itemView)
    {
        _native = Utils.getView(itemView, R.id._native, RipplePanel.class);
        _native_facebook = Utils.getView(itemView, R.id._native_facebook, RelativeLayout.class);
        _native_admob = Utils.getView(itemView, R.id._native_admob, NativeExpressAdView.class);
    }
    //--------------------------------------------------------------------------------------------------|
    public void setAd(Context context, Activity activity)
    {
        // Kept for the next setModel; nothing is requested from the ad network here.
        this.context = context;
        this.activity = activity;
    }
    //--------------------------------------------------------------------------------------------------|
    @Override
    public void setModel(SongModel model)
    {
        super.setModel(model);

        // Ads are set up only when the layout provides both containers; otherwise the row is just
        // bound.
        if (_native_facebook != null && _native_admob != null)
        {
            // A fresh manager on every bind, built over the _native panel with the context and
            // activity stored by setAd.
            AdManager adManager = new AdManager(context, activity, _native);

            adManager.setFacebook(null, _native_facebook, null);
            adManager.setAdmob(null, _native_admob);

            // Set after both containers are handed over, at the end of the setup.
            adManager.setType("native");
        }
    }
    //--------------------------------------------------------------------------------------------------|
}
//------------------------------------------------------------------------------------------------------|
