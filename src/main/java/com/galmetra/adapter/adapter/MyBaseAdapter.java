package com.galmetra.adapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List adapter over an ArrayList: subclasses create a row once (usually via inflateView with a
 * ButterKnife holder kept as the row's tag) and bind it for each position.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected ArrayList<T> items;

    public MyBaseAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(0, position, null, parent);
        }
        bindView(0, position, convertView, parent);
        return convertView;
    }

    public abstract View createView(int groupPosition, int itemPosition, View view, ViewGroup parent);

    public abstract void bindView(int groupPosition, int itemPosition, View view, ViewGroup parent);

    /**
     * Inflates the row, binds the holder's views to it and keeps the holder as the row's tag.
     */
    protected View inflateView(ViewGroup parent, int layoutId, Object holder) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ButterKnife.bind(holder, view);
        view.setTag(holder);
        return view;
    }

    public void swapItems(int from, int to) {
        Collections.swap(items, from, to);
    }
}
