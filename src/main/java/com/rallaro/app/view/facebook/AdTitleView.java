/*
 * A title row holder that writes the bound string into its single TextView, with no click
 * handling.
 */
package com.rallaro.app.view.facebook;

import android.view.View;
import android.widget.TextView;

import com.rallaro.app.R;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.BaseViewHolder;

public class AdTitleView extends BaseViewHolder<String>{
    private TextView _title;

    public AdTitleView(View itemView) {
        super(itemView);

        init(itemView);
    }

    private void init(View itemView) {
        _title = Utils.getView(itemView, R.id._title, TextView.class);

    }


    @Override
    public void setModel(String model) {
        super.setModel(model);

        // Binding again simply replaces the text.
        _title.setText(model);
    }
}
