/*
 * Fills an item_daily_task row from a DailyTask: an icon, a title, a progress bar, a
 * "finished/needed" counter and an "x"-prefixed reward count. The action button image depends on
 * the task id and its status. Taps on that button go to the adapter's child-click listener.
 */
package com.galmetra.adapter.recycler;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmetra.bean.DailyTask;
import com.galmetra.utils.ImageLoaderHelper;
import com.galmetra.utils.StringUtils;
import com.galmetra.warmtown.R;

import java.util.List;

public class DailyTaskAdapter extends BaseQuickAdapter {

    public DailyTaskAdapter(List data) {
        super(R.layout.item_daily_task, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The list must hold only DailyTask objects; any other type fails this cast.
        convertTask(helper, (DailyTask) item);
    }

    protected void convertTask(BaseViewHolder helper, DailyTask item) {
        ImageView task_icon = helper.getView(R.id.task_icon);
        TextView task_title = helper.getView(R.id.task_title);
        ProgressBar task_progress = helper.getView(R.id.task_progress);
        TextView task_complete_count = helper.getView(R.id.task_complete_count);
        TextView task_reward = helper.getView(R.id.task_reward);
        ImageView task_btn = helper.getView(R.id.task_btn);

        ImageLoaderHelper.getInstance().displayImageOrHide(task_icon, item.icon);

        task_title.setText(StringUtils.safeText(item.title));

        // The max is set before the progress so the progress isn't clamped to an older max; with
        // need_num 5 and finish_num 3 the bar is at 3 of 5 and the counter reads "3/5".
        task_progress.setMax(item.need_num);
        task_progress.setProgress(item.finish_num);

        task_complete_count.setText(item.finish_num + "/" + item.need_num);
        task_reward.setText("x" + item.reward_num);

        // Task id "1" uses the sign-in images (sign, receive, disabled sign for status 0, 1, 2);
        // all other tasks use go, receive, complete. A status outside 0–2 leaves the image the
        // recycled row already had.
        if ("1".equals(item.task_id)) {
            if (item.status == 0) {
                task_btn.setImageResource(R.drawable.task_btn_sign);
            } else if (item.status == 1) {
                task_btn.setImageResource(R.drawable.task_btn_receive);
            } else if (item.status == 2) {
                task_btn.setImageResource(R.drawable.task_btn_sign_dis);
            }
        } else {
            if (item.status == 0) {
                task_btn.setImageResource(R.drawable.task_btn_go);
            } else if (item.status == 1) {
                task_btn.setImageResource(R.drawable.task_btn_receive);
            } else if (item.status == 2) {
                task_btn.setImageResource(R.drawable.task_btn_complete);
            }
        }

        helper.addOnClickListener(R.id.task_btn);

    }
}
