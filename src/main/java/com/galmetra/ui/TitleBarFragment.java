/*
 * Base fragment that wraps a subclass's content view in a vertical layout with a title bar of
 * action-bar height on top. onCreateView is final, so subclasses supply their content through
 * createContentView. The back button is wired in onActivityCreated, after the view exists, and
 * calls the inherited goBack. The title bar field is set only when onCreateView runs, so setTitle,
 * setTitleLoading and getTitleBar need the view to exist first.
 */
package com.galmetra.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmetra.App;
import com.galmetra.warmtown.R;
import com.galmetra.widget.TitleBar;

public abstract class TitleBarFragment extends MyFragment {

    private TitleBar titleBar;

    public abstract View createContentView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View contentView = createContentView(context, inflater, container, savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(context);

        // Inflated without a parent, so its size comes from the addView call below.
        titleBar = (TitleBar) View.inflate(inflater.getContext(), R.layout.title_bar, null);

        // Clickable, so taps on empty areas are consumed here and do not reach views behind this
        // fragment.
        linearLayout.setClickable(true);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(titleBar, ViewGroup.LayoutParams.MATCH_PARENT, (int) App.getResDimension(R.dimen.actionBar_Size));
        linearLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return linearLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setBackListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        goBack();
    }

    public void setTitle(int resid) {
        titleBar.setTitle(resid);
    }

    public void setTitle(String text) {
        titleBar.setTitle(text);
    }

    /**
     * Toggles the title bar's loading state.
     */
    public void setTitleLoading(boolean loading) {
        titleBar.setLoading(loading);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }
}
