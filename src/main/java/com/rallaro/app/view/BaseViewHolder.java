/*
 * Generic RecyclerView holder that keeps the item it is bound to in _model, so listeners created
 * once per holder can always read whichever item is bound now. Subclasses override setModel to
 * fill their views and call super first, so _model already points at the new item when their code
 * runs.
 */
package com.rallaro.app.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

//------------------------------------------------------------------------------------------------------|
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder
{
    //--------------------------------------------------------------------------------------------------|
    protected T _model;
    //--------------------------------------------------------------------------------------------------|
    public BaseViewHolder(View itemView)
    {
        super(itemView);
    }
    //--------------------------------------------------------------------------------------------------|
    public void setModel(T model)
    {
        this._model = model;
    }
    //--------------------------------------------------------------------------------------------------|
    public T getModel()
    {
        // Null until the first setModel call, which is why the click handlers in subclasses check
        // getModel() before acting.
        return _model;
    }
    //--------------------------------------------------------------------------------------------------|
}
//------------------------------------------------------------------------------------------------------|
