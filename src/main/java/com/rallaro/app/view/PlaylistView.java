/*
 * Binds one PlaylistModel to a row. setModel fills in the name and a plural song count. A tap on
 * the row opens PlaylistActivity with the playlist's id, and the delete button deletes that id
 * through PlaylistRepository. Both handlers read getModel when the click happens, so a recycled
 * holder acts on the playlist it shows at that moment.
 */
package com.rallaro.app.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rallaro.app.R;
import com.rallaro.app.activity.PlaylistActivity;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.data.repository.PlaylistRepository;
import com.rallaro.app.generic.helper.Utils;

/**
 * Playlist row: name and song count; a tap opens the playlist, the delete button removes it.
 */
public class PlaylistView extends BaseViewHolder<PlaylistModel> implements View.OnClickListener {
    private TextView _title;
    private TextView _count;

    public PlaylistView(View itemView) {
        super(itemView);

        _title = Utils.getView(itemView, R.id._title, TextView.class);
        _count = Utils.getView(itemView, R.id._count, TextView.class);
        itemView.setOnClickListener(this);
        Utils.getView(itemView, R.id._delete, View.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no model has been set yet.
                if (getModel() != null)
                    PlaylistRepository.getInstance().delete(getModel().id);
            }
        });
    }

    @Override
    public void setModel(PlaylistModel model) {
        super.setModel(model);

        _title.setText(model.name);
        // The size is passed twice: once to choose the plural form, and once as the number placed
        // in the text.
        _count.setText(itemView.getContext().getResources().getQuantityString(R.plurals.songs_count, model.songs.size(), model.songs.size()));
    }

    @Override
    public void onClick(View v) {
        // Only the playlist id goes into the intent extra.
        if (getModel() != null)
            itemView.getContext().startActivity(new Intent(itemView.getContext(), PlaylistActivity.class).putExtra(PlaylistActivity.EXTRA_PLAYLIST_ID, getModel().id));
    }
}
