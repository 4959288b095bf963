/*
 * Lists the debug pages from string-array resources and opens the chosen one through MoreActivity.
 * onActivityCreated fills the bound ListView with a DebugListAdapter built from the labels and the
 * matching info strings. openSelectedPage then maps the tapped row index to a fragment class and
 * passes the row label along as its title.
 */
package com.galmetra.ui.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmetra.App;
import com.galmetra.activity.MoreActivity;
import com.galmetra.adapter.adapter.DebugListAdapter;
import com.galmetra.ui.TitleBarFragment;
import com.galmetra.warmtown.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DebugListFragment extends TitleBarFragment {
    @BindView(R.id.list)
    ListView mListView;

    public static DebugListFragment newInstance(boolean isDebugMode) {
        Bundle args = new Bundle();
        args.putBoolean("is_debug", isDebugMode);
        DebugListFragment fragment = new DebugListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.debug_mode);
        String[] labels = App.getResStringArray(R.array.debug_list);
        String[] debugInfo = App.getResStringArray(R.array.debug_info);
        // Zero divider height removes the separator lines between rows.
        mListView.setDividerHeight(0);
        // Arrays.asList returns a fixed-size list, so the labels are copied into an ArrayList
        // before being handed to the adapter.
        mListView.setAdapter(new DebugListAdapter(getActivity(), new ArrayList<>(Arrays.asList(labels)), debugInfo));
        mListView.setOnItemClickListener(this::openSelectedPage);
    }

    private void openSelectedPage(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("title", mListView.getAdapter().getItem(position).toString());
        // Row positions follow the order of R.array.debug_list; for example, tapping position 1
        // starts DebugInfoFragment, whose onCreate reads this "title" entry. Positions above 4 do
        // nothing.
        switch (position) {
            case 0:
                MoreActivity.startFragment(getActivity(), DebugAppInfoFragment.class, bundle);
                break;
            case 1:
                MoreActivity.startFragment(getActivity(), DebugInfoFragment.class, bundle);
                break;
            case 2:
                MoreActivity.startFragment(getActivity(), DebugConfigFragment.class, bundle);
                break;
            case 3:
                MoreActivity.startFragment(getActivity(), DebugOtherFragment.class, bundle);
                break;
            case 4:
                // The entrance page gets a null bundle, so it receives no title.
                MoreActivity.startFragment(getActivity(), DebugEntranceFragment.class, null);
                break;
        }
    }
}
