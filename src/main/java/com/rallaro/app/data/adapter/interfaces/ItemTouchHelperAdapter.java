/*
 * Callbacks for moving an item between two positions and dismissing one.
 */
package com.rallaro.app.data.adapter.interfaces;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
