/*
 * Lists one title string per row from the base adapter's items, with a second line taken from an
 * optional string array matched by position. createView inflates the row with a new ViewHolder,
 * and bindView reads that holder back from the view's tag.
 */
package com.galmetra.adapter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.galmetra.warmtown.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DebugListAdapter extends MyBaseAdapter<String> {
    /**
     * Sub-info strings matched to rows by index; with null args the list stays empty, so every row
     * shows an empty second line.
     */
    private ArrayList<String> subInfos = new ArrayList<>();

    public DebugListAdapter(Context context, ArrayList<String> itemList, String[] args) {
        super(context, itemList);
        if (args != null) {
            subInfos.addAll(Arrays.asList(args));
        }
    }

    @Override
    public View createView(int groupPosition, int itemPosition, View view, ViewGroup parent) {
        return super.inflateView(parent, R.layout.debug_list_item, new ViewHolder());
    }

    @Override
    public void bindView(int groupPosition, int itemPosition, View view, ViewGroup parent) {
        // The holder comes from the tag stored when createView inflated the row.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(getItem(itemPosition));
        // The lookup is by row position; a row past the end of args shows no sub-info.
        holder.subInfo.setText(itemPosition < subInfos.size() ? subInfos.get(itemPosition) : "");
    }

    static class ViewHolder {
        @BindView(R.id.tv_title)
        TextView title;
        @BindView(R.id.tv_sub_info)
        TextView subInfo;
    }
}
