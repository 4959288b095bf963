/*
 * Renders a DakaRecord.ClockCashList row in one of two layouts. Status 0 shows the description
 * text, hides the progress area and uses the locked label and disabled button image. Any other
 * status shows the progress bar and counter, sets the state label and button image per status, and
 * registers clicks on the reward area. For status 2, a touch scale effect is also attached to the
 * reward area.
 */
package com.galmetra.adapter.recycler;

import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmetra.bean.DakaRecord;
import com.galmetra.control.anim.AnimationUtils;
import com.galmetra.warmtown.R;

import java.util.List;

public class DakaRecordAdapter extends BaseQuickAdapter {

    public DakaRecordAdapter(List data) {
        super(R.layout.item_daka_task, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be DakaRecord.ClockCashList; other types fail this cast.
        convertClockCash(helper, (DakaRecord.ClockCashList) item);
    }

    protected void convertClockCash(BaseViewHolder helper, DakaRecord.ClockCashList item) {
        helper.setText(R.id.task_title, item.title);
        // The reward text is the cash value followed by the currency suffix, for example cash "5"
        // shows "5元".
        helper.setText(R.id.daka_reward, item.cash + "元");
        // This cash text stays on the label only when status is above 3; statuses 0 through 3
        // overwrite it below.
        helper.setText(R.id.data_state_label, item.cash);
        if (item.status == 0) {
            helper.setVisible(R.id.clock_text, true);
            helper.setText(R.id.clock_text, item.desc);
            helper.setVisible(R.id.progress_bar_layout, false);
            helper.setBackgroundRes(R.id.data_state_label, R.drawable.logo_unlocked);
            helper.setImageResource(R.id.task_btn, R.drawable.sign_task_img_dis);
            helper.setText(R.id.data_state_label, "未解锁");
        } else {
            // Any animation left on the reward area from a recycled row is cleared first; status 2
            // is the only branch that attaches the touch effect again.
            helper.getView(R.id.reward_layout).clearAnimation();
            if (item.status == 1) {
                helper.setImageResource(R.id.task_btn, R.drawable.sign_task_img_nor);
                helper.setText(R.id.data_state_label, "进行中");
            } else if (item.status == 2) {
                helper.setImageResource(R.id.task_btn, R.drawable.sign_task_img_nor);
                helper.setText(R.id.data_state_label, "可提现");
                AnimationUtils.attachTouchScaleEffect(helper.getView(R.id.reward_layout));
            } else if (item.status == 3) {
                helper.setImageResource(R.id.task_btn, R.drawable.sign_task_img_dis);
                helper.setText(R.id.data_state_label, "已提现");
            }
            helper.setBackgroundRes(R.id.data_state_label, R.drawable.logo_conduct);
            helper.setVisible(R.id.clock_text, false);
            helper.setVisible(R.id.progress_bar_layout, true);
            ProgressBar task_progress = helper.getView(R.id.progress_bar);
            // The max is set before the progress so the progress isn't clamped; finish_num 2 with
            // need_num 4 reads "2/4".
            task_progress.setMax(item.need_num);
            task_progress.setProgress(item.finish_num);
            helper.setText(R.id.progress_text, item.finish_num + "/" + item.need_num);
            // Only rows with a non-zero status register clicks on the reward area.
            helper.addOnClickListener(R.id.reward_layout);
        }
    }
}
