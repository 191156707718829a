/*
 * Compound view for an empty or failed list: init inflates an icon and message layout into itself
 * and starts hidden. setException calls show and then picks the icon and text from the error,
 * preferring a no-network message whenever the device has no connection. show makes the view
 * visible only while no adapter is set or the adapter's collection is null or empty, so a failure
 * behind a filled list stays out of sight.
 */
package com.rallaro.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallaro.app.R;
import com.rallaro.app.data.interfaces.ICollectionContainer;
import com.rallaro.app.generic.helper.NetworkUtil;
import com.rallaro.app.generic.helper.Utils;

//------------------------------------------------------------------------------------------------------|
public class ErrorView extends LinearLayout
{
    //--------------------------------------------------------------------------------------------------|
    private RecyclerView.Adapter<BaseViewHolder> _adapter;
    private ImageView _icon;
    private TextView _text;
    //--------------------------------------------------------------------------------------------------|
    public ErrorView(Context context)
    {
        super(context);
        init();
    }
    //--------------------------------------------------------------------------------------------------|
    public ErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    //--------------------------------------------------------------------------------------------------|
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }
    //--------------------------------------------------------------------------------------------------|
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    //--------------------------------------------------------------------------------------------------|
    private void init()
    {
        // Inflates with this view as the parent, so the icon and text become children of the
        // ErrorView itself.
        LayoutInflater.from(getContext()).inflate(R.layout.view_error, this);

        _icon = Utils.getView(this, R.id._icon, ImageView.class);
        _text = Utils.getView(this, R.id._text, TextView.class);

        // Starts hidden; show is the only method here that makes it visible.
        hide();
    }
    //--------------------------------------------------------------------------------------------------|
    public void setException(Exception e)
    {
        // show runs before the content is set and may leave the view hidden; the icon and text are
        // still updated either way.
        show();
        // Lack of network wins over any exception type.
        if (NetworkUtil.getConnectivityStatus(getContext()) == NetworkUtil.TYPE_NOT_CONNECTED)
        {
            _icon.setImageResource(R.drawable.ic_no_network);
            _text.setText(R.string.error_no_network);
        }
        else if (e.getClass() == NullPointerException.class)
        {
            // Exact class match: subclasses of NullPointerException fall through to the branch
            // that shows the exception's own message.
            _icon.setImageResource(R.drawable.ic_sad);
            _text.setText(R.string.search_results_error);
        }
        else
        {
            _icon.setImageResource(R.drawable.ic_sad);
            // Any other exception shows its message text as it is.
            _text.setText(e.getMessage());
        }
    }
    //--------------------------------------------------------------------------------------------------|
    public void hide()
    {
        setVisibility(GONE);
    }
    //--------------------------------------------------------------------------------------------------|
    public void show()
    {
        // Visible when there is no adapter or its collection is null or empty; with items present
        // the call leaves visibility unchanged, so a hidden view stays hidden.
        if (_adapter == null ||
            ((ICollectionContainer)_adapter).getCollection() == null ||
            ((ICollectionContainer)_adapter).getCollection().size() == 0)
            setVisibility(VISIBLE);
    }
    //--------------------------------------------------------------------------------------------------|
    public void setAdapter(RecyclerView.Adapter<BaseViewHolder> adapter)
    {
        // The adapter must implement ICollectionContainer, because show casts it; with no adapter
        // set, show always makes the view visible.
        _adapter = adapter;
    }
    //--------------------------------------------------------------------------------------------------|
}
//------------------------------------------------------------------------------------------------------|
