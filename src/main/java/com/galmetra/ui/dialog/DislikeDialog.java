package com.galmetra.ui.dialog;

import android.content.Context;
import android.os.Bundle;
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

/**
 * Custom dislike dialog for the ad SDK. It shows every reason in one flat list and reports the
 * chosen FilterWord through OnDislikeItemClick.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {
    final List<FilterWord> filterWords;
    private OnDislikeItemClick itemClickListener;

    public DislikeDialog(Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = flattenWords(filterWords);
    }

    public void setItemClickListener(OnDislikeItemClick listener) {
        this.itemClickListener = listener;
    }

    /**
     * 二级dislike的flatten操作，拍平
     */
    private List<FilterWord> flattenWords(List<FilterWord> words) {
        // Depth-first: a word with second options is replaced by its options, recursively, keeping
        // order. Example: [A, B(B1, B2), C] becomes [A, B1, B2, C]. A null list gives an empty
        // one, so filterWords is never null.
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
        TTDislikeListView listView = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new MyDislikeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismisses before notifying the listener. If looking up the item throws, the
                // listener still runs with null.
                DislikeDialog.this.dismiss();
                if (DislikeDialog.this.itemClickListener != null) {
                    FilterWord filterWord = null;
                    try {
                        filterWord = (FilterWord) adapterView.getAdapter().getItem(i);
                    } catch (Throwable th) {
                    }
                    DislikeDialog.this.itemClickListener.onItemSelected(filterWord);
                }
            }
        });
    }

    class MyDislikeAdapter extends BaseAdapter {
        MyDislikeAdapter() {
        }

        public int getCount() {
            return DislikeDialog.this.filterWords == null ? 0 : DislikeDialog.this.filterWords.size();
        }

        public Object getItem(int i) {
            return DislikeDialog.this.filterWords == null ? null : DislikeDialog.this.filterWords.get(i);
        }

        public long getItemId(int i) {
            return (long) i;
        }

        /**
         * Builds a new centred TextView per row with no view reuse; -16777216 is opaque black in
         * ARGB and 17 is Gravity.CENTER.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            FilterWord filterWord = (FilterWord) getItem(i);
            TextView view2 = new TextView(DislikeDialog.this.getContext());
            view2.setPadding(40, 40, 40, 40);
            view2.setTextColor(-16777216);
            view2.setGravity(17);
            view2.setText(filterWord.getName());
            return view2;
        }
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    /**
     * Tells the SDK which list view holds the dislike items; must match the id used in onCreate.
     */
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }

    public interface OnDislikeItemClick {
        void onItemSelected(FilterWord filterWord);
    }
}
