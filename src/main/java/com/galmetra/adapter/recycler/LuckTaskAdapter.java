/*
 * Fills an item_luck_task row from a LuckTask.TaskList: an icon, an "x"-prefixed reward count, a
 * title and a description. A button image is chosen from the status. Taps on the button are
 * registered for the adapter's child-click listener.
 */
package com.galmetra.adapter.recycler;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmetra.bean.LuckTask;
import com.galmetra.utils.ImageLoaderHelper;
import com.galmetra.warmtown.R;

import java.util.List;

public class LuckTaskAdapter extends BaseQuickAdapter {

    public LuckTaskAdapter(List data) {
        super(R.layout.item_luck_task, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertLuckTask(helper, (LuckTask.TaskList) item);
    }

    protected void convertLuckTask(BaseViewHolder helper, LuckTask.TaskList item) {

        TextView task_reward = helper.getView(R.id.task_reward);
        TextView task_title = helper.getView(R.id.task_title);
        TextView task_desc = helper.getView(R.id.task_desc);
        ImageView task_icon = helper.getView(R.id.task_icon);
        ImageView task_btn = helper.getView(R.id.task_btn);

        ImageLoaderHelper.getInstance().displayImageOrHide(task_icon, item.icon);

        task_reward.setText("x" + item.reward_num);
        // String.valueOf turns a null reference into the text "null" instead of throwing.
        task_title.setText(String.valueOf(item.titleX));
        task_desc.setText(String.valueOf(item.desc));

        helper.addOnClickListener(R.id.task_btn);

        // Status 0, 1 and 2 map to the go, receive and complete images; any other value keeps
        // whatever image the recycled row already showed.
        if (item.status == 0) {
            task_btn.setImageResource(R.drawable.task_btn_go);
        } else if (item.status == 1) {
            task_btn.setImageResource(R.drawable.task_btn_receive);
        } else if (item.status == 2) {
            task_btn.setImageResource(R.drawable.task_btn_complete);
        }
    }
}
