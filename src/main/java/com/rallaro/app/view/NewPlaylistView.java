/*
 * Shows a title string as the header row of the playlists list, and adds a button that opens a
 * dialog with one text field. Confirming saves a new playlist through PlaylistRepository, but only
 * when the trimmed name is not blank. Cancel only closes the dialog.
 */
package com.rallaro.app.view;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallaro.app.R;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.data.repository.PlaylistRepository;
import com.rallaro.app.generic.helper.Utils;

/**
 * First row of the playlists list: its title and a "new playlist" button that asks for a name
 * and saves an empty playlist.
 */
public class NewPlaylistView extends BaseViewHolder<String> {
    private TextView _title;

    public NewPlaylistView(View itemView) {
        super(itemView);

        _title = Utils.getView(itemView, R.id._title, TextView.class);
        Utils.getView(itemView, R.id._new, View.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new EditText is made on each click, so every dialog starts empty. It is final
                // so the OK handler can read it after the dialog is shown.
                final EditText name = new EditText(v.getContext());
                name.setHint(R.string.text_playlist_name);
                new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle)
                        .setTitle(R.string.new_playlist)
                        .setView(name)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The name is trimmed before the check and again before saving, so
                                // "  Jazz " is stored as "Jazz". A name made only of spaces saves
                                // nothing, and the dialog still closes.
                                if (!TextUtils.isEmpty(name.getText().toString().trim()))
                                    PlaylistRepository.getInstance().save(PlaylistModel.newPlaylist(name.getText().toString().trim()));
                            }
                        })
                        .setNegativeButton(R.string.action_cancel, null)
                        .show();
            }
        });
    }

    @Override
    public void setModel(String model) {
        super.setModel(model);

        // The header text is whatever string the adapter passes in; setModel adds no formatting.
        _title.setText(model);
    }
}
