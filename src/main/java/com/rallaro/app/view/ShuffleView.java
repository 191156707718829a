/*
 * A list row that shows a title string and a shuffle toggle backed by the shared MediaRepository
 * singleton. Tapping the toggle asks the repository to shuffle, then re-reads its shuffle state to
 * recolor the icon and label. The toggle's look is also read from the repository once, when the
 * holder is built.
 */
package com.rallaro.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallaro.app.R;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.ripple.RipplePanelLinear;

public class ShuffleView extends BaseViewHolder<String>{
    private TextView _title;
    private RipplePanelLinear _shuffle;
    private ImageView _icon;
    private TextView _text;

    public ShuffleView(View itemView) {
        super(itemView);

        init(itemView);
    }

    private void init(View itemView) {
        _title = Utils.getView(itemView, R.id._title, TextView.class);
        _shuffle = Utils.getView(itemView, R.id._shuffle, RipplePanelLinear.class);
        _icon = Utils.getView(itemView, R.id._icon, ImageView.class);
        _text = Utils.getView(itemView, R.id._text, TextView.class);

        // The listener field is initialized before the constructor body calls init, so it is
        // already non-null here.
        _shuffle.setOnClickListener(_shuffleListener);

        // Shuffling maps to the purple icon and the colorPrimaryDark text; otherwise the plain
        // icon and black text. The click listener repeats this mapping, so both places must change
        // together.
        _icon.setImageResource((MediaRepository.getInstance().isShuffling() ? R.drawable.ic_action_shuffle_purple : R.drawable.ic_action_shuffle));
        _text.setTextColor(itemView.getContext().getResources().getColor(
                MediaRepository.getInstance().isShuffling() ? R.color.colorPrimaryDark : R.color.black));
    }

    private View.OnClickListener _shuffleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state is read back after shuffle() rather than assumed to have flipped, so the
            // colors follow whatever the repository reports.
            MediaRepository.getInstance().shuffle();

            _icon.setImageResource((MediaRepository.getInstance().isShuffling() ? R.drawable.ic_action_shuffle_purple : R.drawable.ic_action_shuffle));
            _text.setTextColor(itemView.getContext().getResources().getColor(
                    MediaRepository.getInstance().isShuffling() ? R.color.colorPrimaryDark : R.color.black));
        }
    };

    @Override
    public void setModel(String model) {
        super.setModel(model);

        // Rebinding only changes the title; the toggle's look is refreshed only at construction
        // and on click.
        _title.setText(model);
    }
}
