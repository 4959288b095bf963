/*
 * Shows a reward screen with three parts: a sign card with a progress bar and action button, a
 * clock summary with two text lines, and a list of clock reward items. loadRecords fetches one
 * payload from the API and fills all three parts. Any action that can change that data (cash-out
 * from a list item or from the sign button, or finishing a reward video) calls loadRecords again
 * when it completes. An Otto RefreshTaskEvent of type "daka_sign" triggers the same reload. Views
 * are bound in createContentView before onActivityCreated starts the first load.
 */
package com.galmetra.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.galmetra.adapter.recycler.DakaRecordAdapter;
import com.galmetra.bean.DakaRecord;
import com.galmetra.control.anim.AnimationUtils;
import com.galmetra.event.RefreshTaskEvent;
import com.galmetra.helper.RewardVideoAdManager;
import com.galmetra.network.ApiClient;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.model.BaseResponseModel;
import com.galmetra.utils.StringUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class DakaFragment extends TitleBarFragment {

    @BindView(R.id.sign_layout)
    ViewGroup sign_layout;
    @BindView(R.id.task_title)
    TextView task_title;
    @BindView(R.id.sign_reward)
    TextView sign_reward;
    @BindView(R.id.progress_text)
    TextView progress_text;
    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;
    @BindView(R.id.task_btn)
    ImageView task_btn;

    @BindView(R.id.da_ka_layout)
    ViewGroup da_ka_layout;
    @BindView(R.id.daka_count_day)
    TextView daka_count_day;
    @BindView(R.id.daka_need_count)
    TextView daka_need_count;

    @BindView(R.id.recycler_question_new)
    RecyclerView recyclerQuestionNew;

    private DakaRecordAdapter dakaAdapter;

    /**
     * Returns an instance with no arguments; all screen data comes from loadRecords.
     */
    public static Fragment newInstance() {
        return new DakaFragment();
    }

    @Override
    public View createContentView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daka, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        setTitle("打卡赚钱");
        recyclerQuestionNew.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, and every loadRecords response replaces that list
        // through setNewData.
        dakaAdapter = new DakaRecordAdapter(new ArrayList<DakaRecord.ClockCashList>());
        recyclerQuestionNew.setAdapter(dakaAdapter);
        dakaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item can be null, and the status check below tests for that before any field
                // is read.
                DakaRecord.ClockCashList clockCashList = (DakaRecord.ClockCashList) adapter.getItem(position);
                if (view.getId() == R.id.reward_layout) {
                    // Only items with status 2 start a cash-out; taps on items with any other
                    // status do nothing. The request body looks like
                    // {"cash_type":"clock_cash","clock_id":<id>}.
                    if (null != clockCashList && clockCashList.status == 2) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("cash_type", "clock_cash");
                        jsonObject.addProperty("clock_id", clockCashList.clock_id);
                        // getContext is cast to Activity, so the fragment must be attached to its
                        // host. The Runnable reloads the records whenever requestCashOut runs it.
                        TownPage.requestCashOut((Activity) getContext(), jsonObject.toString(), new Runnable() {
                            @Override
                            public void run() {
                                loadRecords();
                            }
                        });
                    }
                }
            }
        });
        // First load; later loads come from the cash-out, video and event callbacks.
        loadRecords();
    }

    /**
     * Each call opens a new subscription to getClockList through
     * RxSchedulers.mainThreadTransformer. accept writes to views directly, so it relies on that
     * transformer delivering results on the main thread. Errors go to ToastUtils.showError and
     * leave the views as they were.
     */
    private void loadRecords() {
        ApiClient.api.service().getClockList()
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(new Consumer<BaseResponseModel<DakaRecord>>() {
                    @Override
                    public void accept(BaseResponseModel<DakaRecord> responseModel) throws Exception {
                        // items carries the whole screen payload; its sign, clock and list parts
                        // are each applied or hidden on their own below.
                        DakaRecord data = responseModel.items;
                        if (null != data.sign_cash) {
                            sign_layout.setVisibility(View.VISIBLE);
                            DakaRecord.SignCash signCash = data.sign_cash;
                            task_title.setText(StringUtils.safeText(signCash.title));
                            sign_reward.setText(StringUtils.safeText(signCash.cash + "元"));
                            // Max is set before progress because setProgress clamps to the current
                            // max. For example, with need_num 7 and finish_num 3 the bar shows 3
                            // of 7 and the text reads "3/7".
                            progress_bar.setMax(signCash.need_num);
                            progress_bar.setProgress(signCash.finish_num);
                            progress_text.setText(signCash.finish_num + "/" + signCash.need_num);

                            // Status picks the button image. Only status 2 gets the touch scale
                            // effect; statuses 0, 1 and 3 clear any animation. Any other status
                            // leaves the previous image in place.
                            if (signCash.status == 0) {
                                task_btn.setImageResource(R.drawable.task_btn_sign_nor);
                                task_btn.clearAnimation();
                            } else if (1 == signCash.status) {
                                task_btn.setImageResource(R.drawable.task_btn_sign_dis);
                                task_btn.clearAnimation();
                            } else if (2 == signCash.status) {
                                task_btn.setImageResource(R.drawable.task_btn_withdrawal_nor);
                                AnimationUtils.attachTouchScaleEffect(task_btn);
                            } else if (3 == signCash.status) {
                                task_btn.setImageResource(R.drawable.task_btn_withdrawal_dis);
                                task_btn.clearAnimation();
                            }
                            // The listener is replaced on each load and captures this response's
                            // signCash, so a click always acts on the latest loaded status.
                            task_btn.setOnClickListener(v -> onSignClicked(signCash, v));
                        } else {
                            sign_layout.setVisibility(View.GONE);
                        }

                        // keyword1 and keyword2 are shown as given, each in its own text view, and
                        // the block is hidden when clock_info is absent.
                        if (null != data.clock_info) {
                            da_ka_layout.setVisibility(View.VISIBLE);
                            daka_count_day.setText(StringUtils.safeText(data.clock_info.keyword1));
                            daka_need_count.setText(StringUtils.safeText(data.clock_info.keyword2));
                        } else {
                            da_ka_layout.setVisibility(View.GONE);
                        }

                        // setNewData replaces the whole list rather than appending to it.
                        dakaAdapter.setNewData(data.clock_cash_list);
                    }

                    // Defined inside the Consumer, so the callbacks here can call the fragment's
                    // loadRecords. Status 0 plays a reward video and status 2 starts a cash-out;
                    // statuses 1 and 3 do nothing on a click.
                    private void onSignClicked(DakaRecord.SignCash signCash, View v) {
                        // 未完成状态
                        if (signCash.status == 0) {
                            JsonObject object = new JsonObject();
                            object.addProperty("type", "sign");
                            RewardVideoAdManager adManager = RewardVideoAdManager.getInstance();
                            // The pending task id "daka_sign" is the same string that
                            // onRefreshUserInfoEvent matches.
                            adManager.setPendingTaskId("daka_sign");
                            adManager.playRewardVideoThen(getActivity(), object.toString(), "观看完整视频，可完成一次签到", () -> {
                                refreshRecords();
                            });

                        } else if (2 == signCash.status) {
                            // Mirrors the list-item cash-out but sends sign_cash with sign_id, for
                            // example {"cash_type":"sign_cash","sign_id":<id>}.
                            JsonObject object = new JsonObject();
                            object.addProperty("cash_type", "sign_cash");
                            object.addProperty("sign_id", signCash.sign_id);
                            TownPage.requestCashOut((Activity) getContext(), object.toString(), new Runnable() {
                                @Override
                                public void run() {
                                    loadRecords();
                                }
                            });
                        }

                    }

                    // Only delegates to loadRecords, so the video callback reloads the same way as
                    // the cash-out callbacks.
                    private void refreshRecords() {
                        loadRecords();
                    }
                }, e -> ToastUtils.showError(e));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Otto calls this for each posted RefreshTaskEvent. equals is called on the literal, so a null
     * type is simply ignored, and only "daka_sign" triggers a reload.
     */
    @Subscribe
    public void onRefreshUserInfoEvent(RefreshTaskEvent event) {
        if ("daka_sign".equals(event.type)) {
            loadRecords();
        }
    }
}
