/*
 * RecyclerView adapter that shows a list of ChoiceItem, each row a ChoiceView inflated from
 * view_choice_item and bound by position. The list can be replaced or extended through the
 * ICollectionContainer methods, each of which redraws every row.
 */
package com.rallaro.app.data.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rallaro.app.R;
import com.rallaro.app.data.interfaces.ICollectionContainer;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.generic.model.ChoiceItem;
import com.rallaro.app.view.BaseViewHolder;
import com.rallaro.app.view.ChoiceView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements ICollectionContainer<ChoiceItem> {

    private List<ChoiceItem> _collection;

    public ChoiceAdapter() {
        _collection = new ArrayList<ChoiceItem>();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceView(Utils.inflate(parent.getContext(), R.layout.view_choice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ChoiceView holders.
        ChoiceView choiceView = (ChoiceView) holder;
        choiceView.setModel(getCollection().get(position));
    }

    @Override
    public int getItemCount() {
        return getCollection().size();
    }

    @Override
    public void setCollection(List<ChoiceItem> collection) {
        // Keeps the caller's list itself, so later appendCollection calls add to that same list.
        _collection = collection;
        notifyDataSetChanged();
    }

    @Override
    public void appendCollection(List<ChoiceItem> collection) {
        _collection.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public List<ChoiceItem> getCollection() {
        return _collection;
    }

}
