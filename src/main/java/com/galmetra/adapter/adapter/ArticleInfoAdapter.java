/*
 * Shows one string per row from the base adapter's item list and, when a separate info list was
 * supplied, copies the info entry at the same position to the clipboard on a long press.
 * createView inflates the row with a fresh ViewHolder, and bindView expects that holder in the
 * view's tag.
 */
package com.galmetra.adapter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.galmetra.utils.ClipboardUtil;
import com.galmetra.warmtown.R;

import java.util.ArrayList;

public class ArticleInfoAdapter extends MyBaseAdapter<String> {
    /**
     * A copy of the constructor's info list, indexed by row position in parallel with itemList; it
     * stays empty when info is null.
     */
    private final ArrayList<String> infoList = new ArrayList<>();

    public ArticleInfoAdapter(Context context, ArrayList<String> itemList, ArrayList<String> info) {
        super(context, itemList);
        if (info != null) {
            infoList.addAll(info);
        }
    }

    @Override
    public View createView(int groupPosition, int itemPosition, View view, ViewGroup parent) {
        return super.inflateView(parent, R.layout.article_info_item, new ViewHolder());
    }

    @Override
    public void bindView(int groupPosition, int itemPosition, View view, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.textView.setText(getItem(itemPosition));
        // Long-press copying is wired only when info was supplied; info then needs an entry for
        // every row position that can be long-pressed.
        if (infoList!=null && !infoList.isEmpty()) {
            holder.textView.setOnLongClickListener(v -> copyItemText(itemPosition, v));
        }
    }

    private boolean copyItemText(int itemPosition, View v) {
        ClipboardUtil.copyTextWithMessage(infoList.get(itemPosition), null);
        // Returning false leaves the long click unconsumed, so it still reaches other handlers.
        return false;
    }

    public class ViewHolder {
        @BindView(R.id.tv_article_info)
        TextView textView;
    }
}
