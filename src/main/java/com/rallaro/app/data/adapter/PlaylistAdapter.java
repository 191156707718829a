/*
 * Song list for one playlist whose rows can be dragged and swiped: it uses
 * DRAGGABLE_DOWNLOADED_SONG_VIEW rows, turns the header off and ignores reaching the last element.
 * Moves and dismissals edit getCollection in place, tell the RecyclerView of that single change,
 * and then notify the optional ChangeListener.
 */
package com.rallaro.app.data.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.rallaro.app.R;
import com.rallaro.app.data.adapter.interfaces.ItemTouchHelperAdapter;
import com.rallaro.app.data.constants.ViewTypes;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.BaseViewHolder;
import com.rallaro.app.view.TitleView;

import java.util.Collections;

public class PlaylistAdapter extends SongAdapter implements
        ItemTouchHelperAdapter {

    private Context _context;
    private PlaylistModel _playlist;
    private ChangeListener _changeListener;

    public PlaylistAdapter(Context context,
                           PlaylistModel playlist) {

        super();

        _context = context;
        _playlist = playlist;

    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getViewType() {
        return ViewTypes.DRAGGABLE_DOWNLOADED_SONG_VIEW;
    }

    @Override
    public void lastElementShown(int total) {
        //Ignore
    }

    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        TitleView titleView = new TitleView(Utils.inflate(_context,
                R.layout.view_title,
                parent,
                false));

        titleView.setModel(_context.getString(R.string.songs));
        return titleView;
    }

    @Override
    public boolean showHeader() {
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the same list the adapter reads, so the notify call below matches the data.
        getCollection().remove(position);
        notifyItemRemoved(position);
        fireChange();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges only the two slots: moving 0 to 2 in one call turns [a, b, c]
        // into [c, b, a], while steps 0 to 1 then 1 to 2 give [b, c, a].
        Collections.swap(getCollection(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        fireChange();
    }

    /**
     * Does nothing until setChangeListener supplies a listener; runs after each edit, so the
     * listener sees the updated list.
     */
    private void fireChange() {
        if (_changeListener != null) {
            _changeListener.onChange();
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        _changeListener = changeListener;
    }

    //region ChangeListener
    public interface ChangeListener {

        void onChange();

    }
    //endregion

}
