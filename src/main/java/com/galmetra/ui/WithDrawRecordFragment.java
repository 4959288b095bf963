/*
 * Shows a paged list of sell records fetched from the server. It switches between the list, an
 * empty view and a no-network view. onActivityCreated sets up the adapter and its load-more
 * listener, then requests page 1 only if the network is up. loadRecords handles both the first
 * page and later pages, and the adapter's footer calls back into it with the next page number.
 * pageIndex is shared by the listener and the failure handler, so a failed later page can be
 * requested again.
 */
package com.galmetra.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmetra.adapter.recycler.WithdrawRecordAdapter;
import com.galmetra.bean.WithdrawRecordWrap;
import com.galmetra.control.netstatus.NetCheckUtils;
import com.galmetra.network.ApiClient;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.model.BaseResponseModel;
import com.galmetra.utils.ListUtils;
import com.galmetra.warmtown.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class WithDrawRecordFragment extends TitleBarFragment {
    /**
     * Holds every row loaded so far; page 1 replaces its data and later pages append to it.
     */
    private WithdrawRecordAdapter adapter;
    @BindView(R.id.recycler_question_new)
    RecyclerView recyclerQuestionNew;
    /**
     * Last page requested, starting at 1; the load-more listener raises it before each request and
     * a failed later page lowers it again.
     */
    private int pageIndex = 1;

    @BindView(R.id.layout_net_empty)
    LinearLayout layoutNetEmpty;
    /**
     * Shown when page 1 returns no rows or fails.
     */
    @BindView(R.id.layout_empty)
    LinearLayout layout_empty;

    public static Fragment newInstance() {
        return new WithDrawRecordFragment();
    }

    @Override
    public View createContentView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw_record, container, false);
        // Binding must happen here, before onActivityCreated touches the bound views.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setTitle("售卖记录");
        recyclerQuestionNew.setLayoutManager(layoutManager);
        // Starts with an empty list so the adapter exists before any data arrives.
        adapter = new WithdrawRecordAdapter(R.layout.withdraw_record_item_2, new ArrayList<>());
        recyclerQuestionNew.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Pre-increment passes the new value, so after page 1 this asks for page 2.
                loadRecords(++pageIndex);
            }
        }, recyclerQuestionNew);
        // Keeps the footer from firing load-more when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        // When offline, shows the no-network view and makes no request; nothing here retries
        // later.
        if (!NetCheckUtils.isNetworkConnected(getContext())) {
            updateViewState(2);
            return;
        }
        pageIndex = 1;
        loadRecords(pageIndex);
    }

    private void loadRecords(int page) {
        // The scheduler transformer is applied before subscribing so that both callbacks can
        // update views.
        ApiClient.api.service().getSellRecords(page)
                .compose(RxSchedulers.mainThreadTransformer()).subscribe(new Consumer<BaseResponseModel<WithdrawRecordWrap>>() {
            @Override
            public void accept(BaseResponseModel<WithdrawRecordWrap> responseModel) throws Exception {
                WithdrawRecordWrap wrap = responseModel.getItems();
                // Later pages add their rows to the existing ones; an empty page adds nothing but
                // still settles the footer.
                if (page > 1) {
                    if (!ListUtils.isEmpty(wrap.list)) {
                        adapter.addData(wrap.list);
                    }
                    // has_next of 0 ends paging with loadMoreEnd(false); any other value completes
                    // this load, so the footer can ask for the next page.
                    if (wrap.has_next == 0) {
                        adapter.loadMoreEnd(false);
                    } else {
                        adapter.loadMoreComplete();
                    }
                } else {
                    // On page 1, rows show the list and replace the data; an empty list shows the
                    // empty view instead.
                    if (!ListUtils.isEmpty(wrap.list)) {
                        updateViewState(0);
                        adapter.setNewData(wrap.list);
                    } else {
                        updateViewState(1);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed first page shows the empty view. A failed later page keeps the rows,
                // takes the page back and tells the footer, so that page is asked for again.
                if (page > 1) {
                    pageIndex--;
                    adapter.loadMoreFail();
                } else {
                    updateViewState(1);
                }
            }
        });
    }

    /**
     * 0: list, 1: empty view, 2: no-network view
     */
    private void updateViewState(int status) {
        // Status 0 shows the list, 1 the empty view and 2 the no-network view; any other value
        // leaves all three views as they are.
        switch (status) {
            case 1:
                recyclerQuestionNew.setVisibility(View.GONE);
                layout_empty.setVisibility(View.VISIBLE);
                layoutNetEmpty.setVisibility(View.GONE);
                break;
            case 2:
                recyclerQuestionNew.setVisibility(View.GONE);
                layout_empty.setVisibility(View.GONE);
                layoutNetEmpty.setVisibility(View.VISIBLE);

                break;
            case 0:
                recyclerQuestionNew.setVisibility(View.VISIBLE);
                layout_empty.setVisibility(View.GONE);
                layoutNetEmpty.setVisibility(View.GONE);

                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
