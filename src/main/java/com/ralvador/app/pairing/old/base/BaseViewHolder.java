/*
 * Row holder for BaseListAdapter. getInstance either inflates a new row and stores the holder in
 * its tag, or, for a recycled convertView, reads the holder back from the tag and updates its
 * position. getView caches child views by id so each is looked up once per row, and the setters
 * return this so calls can be chained.
 */
package com.ralvador.app.pairing.old.base;

import android.content.Context;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder {
    /**
     * Child views found so far, keyed by view id.
     */
    private SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;

    private BaseViewHolder(Context context,ViewGroup parent,int position,int layoutId){
        mPosition = position;
        mViews = new SparseArray<View>();
        // Inflated against parent to obtain its layout params but not attached; the adapter
        // returns this view from its getView.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static BaseViewHolder getInstance(Context context, ViewGroup parent, int position, int layoutId, View convertView) {
        if(convertView == null){
            return new BaseViewHolder(context, parent, position, layoutId);
        }else {
            // Relies on every convertView having been created here, since its tag must be a
            // BaseViewHolder.
            BaseViewHolder mViewHolder = (BaseViewHolder) convertView.getTag();
            mViewHolder.mPosition = position;
            return mViewHolder;
        }
    }

    public View getConvertView() {
        return mConvertView;
    }
    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * A null text leaves the old text in place, so on a recycled row the previous item's text
     * stays visible.
     */
    public BaseViewHolder setText(int viewId, String text) {
        TextView view = (TextView) getView(viewId);
        if (text != null) {
            view.setText(text);
        }
        return this;
    }

    /**
     * Hidden views use GONE, so they take up no space in the row.
     */
    public BaseViewHolder isVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public BaseViewHolder setText(int viewId, SpannableString text) {
        TextView view = (TextView) getView(viewId);
        if (text != null) {
            view.setText(text);
        }
        return this;
    }



    /**
     * Does nothing when no view has that id.
     */
    public BaseViewHolder setImageView(int viewId, int resId) {
        ImageView view = (ImageView) getView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }
        return this;
    }


    /**
     * Does nothing when no view has that id.
     */
    public BaseViewHolder setChecked(int viewId, boolean check) {
        CheckBox ck = (CheckBox) getView(viewId);
        if (ck != null) {
            ck.setChecked(check);
        }
        return this;
    }

}
