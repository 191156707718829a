/*
 * Holder for a section title row that also looks up native ad containers. setAd only keeps a
 * context and an activity. Every bind sets the title and hides the ad panel.
 */
package com.rallaro.app.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.rallaro.app.R;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.ripple.RipplePanel;

public class TitleView extends BaseViewHolder<String>{
    private TextView _title;
    private RipplePanel _native;
    private RelativeLayout _native_facebook;
    private NativeExpressAdView _native_admob;

    private Context context;
    private Activity activity;

    public TitleView(View itemView) {
        super(itemView);

        init(itemView);
    }

    private void init(View itemView) {
        _title = Utils.getView(itemView, R.id._title, TextView.class);
        // These three lookups find the ad panel and its two inner containers; only _native is
        // touched after lookup.
        _native = Utils.getView(itemView, R.id._native, RipplePanel.class);
        _native_facebook = Utils.getView(itemView, R.id._native_facebook, RelativeLayout.class);
        _native_admob = Utils.getView(itemView, R.id._native_admob, NativeExpressAdView.class);
    }

    /**
     * This only stores the two references; no ad is requested here.
     */
    public void setAd(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void setModel(String model) {
        super.setModel(model);

        _title.setText(model);
        // The ad panel is set to GONE on every bind, so a title row shows no native ad whatever
        // setAd received.
        _native.setVisibility(View.GONE);
    }
}
