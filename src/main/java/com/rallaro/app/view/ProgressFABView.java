/*
 * Puts an icon and a ProgressView ring together in one clickable frame. The first icon comes from
 * the android:src attribute of the layout tag, and setIcon replaces it later. start resets the
 * ring to 0, shows it and starts it. setProgress stores the value and also decides whether the
 * ring is shown and running or stopped and hidden.
 */
package com.rallaro.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallaro.app.R;
import com.rallaro.app.generic.helper.Utils;
import com.rey.material.widget.ProgressView;

/**
 * Round action button with an icon and a progress ring around it; a progress of 0 hides the
 * ring.
 */
public class ProgressFABView extends FrameLayout {
    private ImageView _icon;
    private ProgressView _progress;

    public ProgressFABView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.inflate(context, R.layout.view_progress_fab, this);
        _icon = Utils.getView(this, R.id._icon, ImageView.class);
        _progress = Utils.getView(this, R.id._progress, ProgressView.class);
        // Reads android:src from the layout tag; when the tag has no src, the icon gets a null
        // drawable. The TypedArray is recycled once the drawable has been taken.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        _icon.setImageDrawable(array.getDrawable(0));
        array.recycle();
        setClickable(true);
    }

    public void start() {
        _progress.setProgress(0);
        _progress.setVisibility(VISIBLE);
        _progress.start();
    }

    public void setIcon(int resource) {
        _icon.setImageResource(resource);
    }

    public void setProgress(float progress) {
        _progress.setProgress(progress);
        // Only exactly 0 stops and hides the ring. Any other value, negative ones included, shows
        // it and calls start.
        if (progress == 0) {
            _progress.stop();
            _progress.setVisibility(INVISIBLE);
        } else {
            _progress.setVisibility(VISIBLE);
            _progress.start();
        }
    }
}
