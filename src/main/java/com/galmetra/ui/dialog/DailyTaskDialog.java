/*
 * Shows the daily tasks as a list in a bottom popup. Tapping a task's button with status 1 claims
 * its reward through the API and then reloads the list from the server. Tapping it with status 0
 * closes the popup and jumps by jump_to, either to a reward video or to the sign page in
 * MoreActivity. Each successful reload replaces the adapter data and posts RefreshUserInfoEvent;
 * dismissing the popup calls the optional listener.
 */
package com.galmetra.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.core.BottomPopupView;
import com.galmetra.activity.MoreActivity;
import com.galmetra.adapter.recycler.DailyTaskAdapter;
import com.galmetra.bean.DailyTask;
import com.galmetra.control.BusProvider;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.helper.RewardVideoAdManager;
import com.galmetra.network.ApiClient;
import com.galmetra.network.RxSchedulers;
import com.galmetra.ui.DakaFragment;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class DailyTaskDialog extends BottomPopupView {

    private RecyclerView recyclerView;
    private ImageView closeButton;
    /**
     * This holds only the initial data handed to the adapter in onCreate. Later reloads replace
     * the adapter's data, not this list.
     */
    private ArrayList<DailyTask> tasks;

    /**
     * Run from onDismiss, only if set.
     */
    public PopOnDismissListener dismissListener;

    public DailyTaskDialog(Context context, ArrayList<DailyTask> tasks) {
        super(context);
        this.tasks = tasks;
    }

    public void setOnDismissListener(PopOnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView= findViewById(R.id.recyclerView);
        closeButton = findViewById(R.id.iv_close);
        // The close button calls dismiss, the same call an open-task tap makes.
        closeButton.setOnClickListener((view)->this.onCloseClick(view));
        final DailyTaskAdapter taskAdapter = new DailyTaskAdapter(tasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(taskAdapter);
        taskAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener(){
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DailyTask task = (DailyTask)adapter.getItem(position);
                // Only task_btn taps on a task with status 1 or 0 do anything; other child views
                // and other status values are ignored.
                if (view.getId() == R.id.task_btn && task != null && task.status ==1 ) {
                    //代表完成任务
                    ApiClient.api.service().claimDailyTaskReward(task.task_id).
                            compose(RxSchedulers.mainThreadTransformer()).
                            subscribe((resp)->onTaskResponse(taskAdapter,resp), (e)->ToastUtils.showError(e));
                }else if(view.getId() == R.id.task_btn && task != null && task.status ==0){
                    //跳转
                    DailyTaskDialog.this.dismiss();
                    // The popup has already been dismissed before either jump. A jump_to value
                    // matching neither string just closes it.
                    if( "play_reward_video".equals(task.jump_to)){
                        // The popup's context is cast to Activity, so the popup must be built with
                        // an Activity context or this tap throws ClassCastException.
                        RewardVideoAdManager.getInstance().
                            playRewardVideoThen(
                                    (Activity) DailyTaskDialog.this.getContext(),
                                    task.jump_data,
                                    "观看完整视频，可获得奖励哦~",
                                    new Runnable(){
                            @Override
                            public void run() {

                            }
                        });
                    }else if("goto_sign_page".equals(task.jump_to)){
                        MoreActivity.startFragmentActivity((Activity)DailyTaskDialog.this.getContext(), new DakaFragment());
                    }
                }
            }

            // The claim response body is not read; a successful claim only triggers a reload of
            // the whole list.
            private void onTaskResponse(DailyTaskAdapter taskAdapter, ResponseBody resp) throws Exception {
                DailyTaskDialog.this.loadTasks(taskAdapter);
            }
        });
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }


    /**
     * A reload runs only after a successful claim. Failures of the request, and exceptions thrown
     * while parsing, end in the error consumer, which shows a toast.
     */
    private void loadTasks(final DailyTaskAdapter adapter) {
        ApiClient.api.service().getDailyTaskList().
                compose(RxSchedulers.mainThreadTransformer()).
                subscribe(new Consumer(){
                    @Override
                    public void accept(Object o) throws Exception{
                        this.parseTasks((ResponseBody)o);
                    }

                    public void parseTasks(ResponseBody resp) throws Exception{
                        // The task list is nested: the body's "items" value is read as a string
                        // and parsed again, then its "task_list" is parsed into DailyTask objects.
                        // For example, {"items":{"task_list":[...]}} yields that array. A missing
                        // key gives an empty string, which the JSONObject constructor rejects.
                        JSONObject json = new JSONObject(resp.string());
                        String items = json.optString("items");
                        JSONObject itemsJson = new JSONObject(items);
                        String taskList = itemsJson.optString("task_list");
                        ArrayList<DailyTask> tasks = JsonUtils.parseList(taskList, DailyTask.class);
                        // The adapter's data is swapped before the user-info refresh event is
                        // posted, so the list is already current when listeners react.
                        adapter.setNewData(tasks);
                        //更新ui
                        BusProvider.post(new RefreshUserInfoEvent());
                    }
                }, (e)->ToastUtils.showError(e));
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if(dismissListener!=null){
            dismissListener.onDismiss();
        }
    }

    @Override
    protected int getImplLayoutId() {
        // BottomPopupView inflates this layout before onCreate, which is why onCreate can find
        // recyclerView and iv_close.
        return R.layout.dialog_daily_task;
    }
}
