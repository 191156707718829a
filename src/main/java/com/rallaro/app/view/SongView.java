/*
 * Binds a SongModel to a list row: its picture URL is loaded into a circular image that fades in
 * once loaded, and its title, channel and duration go into text views. Tapping the row opens
 * DetailActivity with the bound model attached as an extra.
 */
package com.rallaro.app.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.rallaro.app.R;
import com.rallaro.app.activity.DetailActivity;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.generic.helper.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SongView extends BaseViewHolder<SongModel> implements View.OnClickListener {
    private CircleImageView _picture;
    private TextView _title;
    private TextView _channel;
    private TextView _duration;

    public SongView(View itemView) {
        super(itemView);

        init(itemView);
    }

    private void init(View itemView) {
        _picture = Utils.getView(itemView, R.id._picture, CircleImageView.class);
        _title = Utils.getView(itemView, R.id._title, TextView.class);
        _channel = Utils.getView(itemView, R.id._channel, TextView.class);
        _duration = Utils.getView(itemView, R.id._duration, TextView.class);

        // The whole row is the click target, and the holder itself handles the click.
        itemView.setOnClickListener(this);
    }

    @Override
    public void setModel(SongModel model) {
        super.setModel(model);

        // fit() makes Picasso wait for the view's measured size, and centerCrop fills the circle
        // from that size. A failed load is ignored, with no placeholder and no animation.
        Picasso.with(itemView.getContext()).load(Uri.parse(model.picture)).fit().centerCrop().into(_picture, new Callback() {
            @Override
            public void onSuccess() {
                _picture.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fadein));
            }

            @Override
            public void onError() {

            }
        });
        _title.setText(model.title);
        _channel.setText(model.channel);
        _duration.setText(model.duration);
    }

    @Override
    public void onClick(View v) {
        // This guards against a tap before any model is bound. The extra's key is the model's
        // runtime class name, so DetailActivity must read it with that same name.
        if (getModel() != null)
            itemView.getContext().startActivity(new Intent(itemView.getContext(), DetailActivity.class).putExtra(getModel().getClass().getName(), getModel()));
    }
}
