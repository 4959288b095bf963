/*
 * Gives the ad SDK's TTDislikeDialogAbstract a custom dislike dialog that lists filter words as
 * plain centered text rows. The constructor flattens nested second-level options into a single
 * list of leaf words, and the inner adapter reads from that list. A tap dismisses the dialog first
 * and then passes the chosen word to the optional listener. getLayoutId and
 * getTTDislikeListViewIds tell the base class which layout to inflate and which list view it
 * holds.
 */
package com.galmetra.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.galmetra.warmtown.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {
    final List<FilterWord> filterWords;
    private OnDislikeItemClick itemClickListener;

    public DislikeDialog(Context context, List<FilterWord> filterWords) {
        super(context);
        // flattenWords always returns a list, empty for null input, so filterWords is never null
        // after construction.
        this.filterWords = flattenWords(filterWords);
    }

    public void setItemClickListener(OnDislikeItemClick listener) {
        this.itemClickListener = listener;
    }

    /**
     * 二级dislike的flatten操作，拍平
     */
    private List<FilterWord> flattenWords(List<FilterWord> words) {
        // The walk is depth-first and keeps only leaves; a word that has second options is
        // replaced by its flattened options. For example, [A, B with [B1, B2], C] becomes [A, B1,
        // B2, C].
        List<FilterWord> result = new ArrayList<>();
        if (words != null) {
            for (FilterWord filterWord : words) {
                if (filterWord.hasSecondOptions()) {
                    result.addAll(flattenWords(filterWord.getOptions()));
                } else {
                    result.add(filterWord);
                }
            }
        }
        return result;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new MyDislikeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                dismiss();
                if (itemClickListener != null) {
                    FilterWord filterWord = null;
                    // Any failure while reading the item leaves filterWord null, and the listener
                    // is still called. OnDislikeItemClick implementations must therefore accept
                    // null.
                    try {
                        filterWord = (FilterWord) adapterView.getAdapter().getItem(position);
                    } catch (Throwable th) {
                    }
                    itemClickListener.onItemSelected(filterWord);
                }
            }
        });
    }

    class MyDislikeAdapter extends BaseAdapter {
        MyDislikeAdapter() {
        }

        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the id, since the words have no ids of their own.
            return position;
        }

        /**
         * Builds a new centred TextView per row with no view reuse.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            FilterWord filterWord = (FilterWord) getItem(position);
            TextView textView = new TextView(getContext());
            // The padding is 40 pixels on each side, not density-scaled dp.
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    public int[] getTTDislikeListViewIds() {
        // The single id matches the list view that onCreate looks up and fills.
        return new int[]{R.id.lv_dislike_custom};
    }

    public interface OnDislikeItemClick {
        void onItemSelected(FilterWord filterWord);
    }
}
