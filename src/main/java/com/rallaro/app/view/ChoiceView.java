/*
 * Row holder for a checkbox-and-label list: it shows a ChoiceItem's text and checked flag and
 * writes every checkbox change straight back into the bound item, so code that later reads the
 * item list sees the user's picks. Tapping the label toggles the checkbox, and that change goes
 * through the same listener.
 */
package com.rallaro.app.view;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rallaro.app.R;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.generic.model.ChoiceItem;

//------------------------------------------------------------------------------------------------------|
public class ChoiceView extends BaseViewHolder<ChoiceItem>
{
    //--------------------------------------------------------------------------------------------------|
    private AppCompatCheckBox _choice;
    private TextView _choiceText;
    //--------------------------------------------------------------------------------------------------|
    public ChoiceView(View itemView)
    {
        super(itemView);

        init();
    }
    //--------------------------------------------------------------------------------------------------|
    private void init()
    {
        _choice   = Utils.getView(itemView, R.id._choice, AppCompatCheckBox.class);
        _choiceText = Utils.getView(itemView, R.id._choiceText, TextView.class);

        // Set once per holder; it writes into whichever item is bound at the moment the box
        // changes, not the item bound when the listener was made.
        _choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                _model.checked = isChecked;
            }
        });
        _choiceText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flipping the checkbox rather than the model lets the change listener update
                // _model, so box and item stay in step.
                _choice.setChecked(!_choice.isChecked());
            }
        });
    }
    //--------------------------------------------------------------------------------------------------|
    @Override
    public void setModel(ChoiceItem model)
    {
        super.setModel(model);

        _choiceText.setText(model.text);
        // Runs after super.setModel, so the change listener this may trigger writes the same value
        // into the new item rather than into the item the holder showed before.
        _choice.setChecked(model.checked);
    }
    //--------------------------------------------------------------------------------------------------|
}
//------------------------------------------------------------------------------------------------------|
