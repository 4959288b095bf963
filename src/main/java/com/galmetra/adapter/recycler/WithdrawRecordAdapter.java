/*
 * Binds a WithdrawRecord to a row whose layout the caller supplies. That layout must contain the
 * title, amount, status and time views looked up here.
 */
package com.galmetra.adapter.recycler;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmetra.bean.WithdrawRecord;
import com.galmetra.control.util.DateUtils;
import com.galmetra.warmtown.R;

import java.util.List;

public class WithdrawRecordAdapter extends BaseQuickAdapter {


    public WithdrawRecordAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertWithdrawRecord(helper, (WithdrawRecord) item);
    }

    protected void convertWithdrawRecord(BaseViewHolder helper, WithdrawRecord item) {
        TextView tv_withdraw_title = helper.getView(R.id.tv_withdraw_title);
        TextView tv_withdraw_count = helper.getView(R.id.tv_withdraw_count);
        TextView tv_withdraw_time = helper.getView(R.id.tv_withdraw_time);

        tv_withdraw_title.setText(item.title);
        // The amount gets a "+" prefix and a currency suffix, so money 10 shows "+10元".
        tv_withdraw_count.setText("+" + item.money + "元");
        // statusX 0, 1 and 2 each pick a status text; any other value leaves the text the recycled
        // row already had.
        if (item.statusX == 0) {
            helper.setText(R.id.withdraw_status_iv, "兑换中");
        } else if (item.statusX == 1) {
            helper.setText(R.id.withdraw_status_iv, "提现成功");
        } else if (item.statusX == 2) {
            helper.setText(R.id.withdraw_status_iv, "提现失败");
        }
        // add_time is formatted with a fixed date-time pattern through DateUtils.
        tv_withdraw_time.setText(DateUtils.formatWithPattern("yyyy-MM-dd HH:mm:ss", item.add_time));
    }
}
