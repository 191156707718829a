/*
 * Makes a LinearLayout clickable and sets the theme's selectableItemBackground as its foreground,
 * so the feedback is drawn over the children.
 */
package com.rallaro.app.view.ripple;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Clickable LinearLayout that shows the theme's touch ripple.
 */
public class RipplePanelLinear extends LinearLayout {

    public RipplePanelLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The attribute is resolved from the theme alone; layout attributes cannot override it.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        setForeground(array.getDrawable(0));
        array.recycle();
    }
}
