/*
 * Shows a bottom sheet with a lucky-cash progress block and a list of tasks, and keeps both up to
 * date while it is open. onCreate binds the views, copies the cash record from the supplied
 * LuckTask, draws it through refreshCash, and fills the list from task_list. An unfinished task
 * whose jump_to is play_reward_video starts a reward video tagged lucky_task_video. When a
 * RefreshTaskEvent of that type arrives while the sheet is shown, the task list is fetched again
 * and both the cash block and the rows are redrawn. The bus registration made in onCreate is
 * dropped in onDismiss, which then calls the optional dismiss listener.
 */
package com.galmetra.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lxj.xpopup.core.BottomPopupView;
import com.squareup.otto.Subscribe;
import com.galmetra.adapter.recycler.LuckTaskAdapter;
import com.galmetra.bean.LuckTask;
import com.galmetra.control.BusProvider;
import com.galmetra.control.anim.AnimationUtils;
import com.galmetra.event.RefreshTaskEvent;
import com.galmetra.helper.RewardVideoAdManager;
import com.galmetra.network.ApiClient;
import com.galmetra.network.RxSchedulers;
import com.galmetra.ui.TownPage;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.ListUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LuckTaskDialog extends BottomPopupView {
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView rewardView;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView closeButton;


    /**
     * Cash block currently on screen. It starts as task.cash and is replaced by each refetch;
     * refreshCash and the reward click both read it.
     */
    private LuckTask.Cash cash;
    /**
     * Called from onDismiss after bus unregistration; it may stay null.
     */
    public PopOnDismissListener dismissListener;
    private LuckTaskAdapter taskAdapter;

    public LuckTaskDialog(Context context, LuckTask task) {
        super(context);
        this.task = task;
    }

    /**
     * Constructor data, read only in onCreate; a refetch parses into a local LuckTask and does not
     * write back here.
     */
    private LuckTask task;

    public void setOnDismissListener(PopOnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    // 初始化视图并注册事件
    @Override
    protected void onCreate() {
        super.onCreate();
        // Refresh events reach this dialog only between this registration and the unregistration
        // in onDismiss.
        BusProvider.register(this);
        recyclerView = findViewById(R.id.recyclerView);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this::onCloseClick);


        titleView = findViewById(R.id.task_title);
        rewardView = findViewById(R.id.task_reward);

        progressText = findViewById(R.id.task_progress_text);
        progressBar = findViewById(R.id.task_progress);


        // cash has to be set before refreshCash runs; a null cash leaves the layout's default
        // texts and images untouched.
        cash = task.cash;
        refreshCash();
        rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only status 1 can be claimed. The sheet closes first, then a cash-out request
                // carries cash_type lucky_cash and this record's lucky_id; any other status, or a
                // null cash, makes the tap do nothing.
                if (cash != null && cash.status == 1) {
                    dismiss();
                    JsonObject object = new JsonObject();
                    object.addProperty("cash_type", "lucky_cash");
                    object.addProperty("lucky_id", cash.lucky_id);
                    // The cast requires the dialog to have been built with an Activity context.
                    TownPage.requestCashOut(((Activity)getContext()), object.toString(), new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        });

        taskAdapter = new LuckTaskAdapter(task.task_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(taskAdapter);
        taskAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a tap on task_btn of a task with status 0 and jump_to play_reward_video
                // starts anything; other child views and other tasks are ignored.
                LuckTask.TaskList item = (LuckTask.TaskList) adapter.getItem(position);
                if (view.getId() == R.id.task_btn) {
                    if (item.status == 0) {
                        if ("play_reward_video".equals(item.jump_to)){
                            JsonObject object = new JsonObject();
                            object.addProperty("type", "lucky_task_video");
                            object.addProperty("task_id", item.task_id);

                            RewardVideoAdManager rewardVideoManger = RewardVideoAdManager.getInstance();
                            // The same lucky_task_video string is the event type that
                            // onRefreshTaskEvent reacts to.
                            rewardVideoManger.setPendingTaskId("lucky_task_video");
                            rewardVideoManger.playRewardVideoThen(
                                    ((Activity) getContext()),
                                    object.toString(),
                                    "观看完整视频可获得幸运星哦~",
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }
                            );
                        }
                    }
                }

            }
        });

    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Renders the cash block. With finish_num 3 and need_num 10, the text reads 3/10, the bar
     * stands at 3 of max 10, and the reward label shows the amount followed by 元. Status 0 or 1
     * sets the title and the active background, and status 1 also adds the touch-scale effect. Any
     * other status only swaps in the disabled background and leaves the title as it was.
     */
    private void refreshCash(){
        if (cash != null) {
            progressText.setText(cash.finish_num + "/" + cash.need_num);
            progressBar.setMax(cash.need_num);
            progressBar.setProgress(cash.finish_num);
            rewardView.setText(cash.cash + "元");
            if (cash != null && (cash.status==0 || cash.status==1)) {
                titleView.setText(cash.title);
                rewardView.setBackgroundResource(R.drawable.lucky_logo_wex);
                if (cash.status == 1) {
                    AnimationUtils.attachTouchScaleEffect(rewardView);
                }
            } else {
                rewardView.setBackgroundResource(R.drawable.sign_task_img_dis);
            }
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    // 注销事件并通知关闭回调
    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Unregistering before the callback keeps a closed sheet from reacting to later refresh
        // events.
        BusProvider.unregister(this);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_luck_task;
    }


    @Subscribe
    public void onRefreshTaskEvent(RefreshTaskEvent event){
        // Reacts only to the lucky_task_video type, and only while the sheet is shown; other
        // events are dropped.
        if("lucky_task_video".equals(event.type) && isShown()){
            // The result is delivered through the main-thread transformer, so the consumer updates
            // views directly; failures go to an error toast.
            ApiClient.api.service().getLuckyTaskList()
                    .compose(RxSchedulers.mainThreadTransformer())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody body) throws Exception {
                            handleTaskResponse(body);
                        }

                        public void handleTaskResponse(ResponseBody body) throws Exception {
                            // The body is read as text once, and its items field is parsed into a
                            // new LuckTask whose cash replaces the current one.
                            JSONObject jsonObject = new JSONObject(body.string());
                            String items = jsonObject.optString("items");
                            LuckTask task = JsonUtils.fromJson(items, LuckTask.class);
                            cash = task.cash;
                            refreshCash();
                            // An empty or missing task_list keeps the rows already shown instead
                            // of clearing them.
                            if (taskAdapter != null && !ListUtils.isEmpty(task.task_list)) {
                                taskAdapter.setNewData(task.task_list);
                            }
                        }
                    }, e -> ToastUtils.showError(e))
            ;
        }
    }
}
