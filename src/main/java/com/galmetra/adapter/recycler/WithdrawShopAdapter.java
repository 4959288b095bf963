/*
 * Each row is a shop entry that holds a nested horizontal list of its products, drawn by
 * WithdrawShopInnerAdapter. It also shows the cash amount and reports taps on the button to the
 * child-click listener. When the entry can be cashed, the button gets a touch scale effect, and
 * the hand icon bounces if the adapter was built with animateHand. Otherwise the hand is hidden
 * and the button's animation is cleared.
 */
package com.galmetra.adapter.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmetra.bean.WithdrawShopItem;
import com.galmetra.control.anim.AnimationUtils;
import com.galmetra.utils.StringUtils;
import com.galmetra.warmtown.R;

import java.util.List;

public class WithdrawShopAdapter extends BaseQuickAdapter {

    /**
     * Fixed at construction; it only decides whether cashable rows bounce the hand icon.
     */
    private boolean animateHand;

    public WithdrawShopAdapter(List<WithdrawShopItem> data, boolean animateHand) {
        super(R.layout.item_shop_task, data);
        this.animateHand = animateHand;
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertShopItem(helper, (WithdrawShopItem) item);
    }

    protected void convertShopItem(BaseViewHolder helper, WithdrawShopItem item) {
        RecyclerView shop_item_content = helper.getView(R.id.shop_item_content);
        // Each bind builds a new inner adapter and a new horizontal layout manager, so the nested
        // list always matches the products of the item being bound.
        WithdrawShopInnerAdapter innerAdapter = new WithdrawShopInnerAdapter(item.products, item);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shop_item_content.setAdapter(innerAdapter);
        shop_item_content.setLayoutManager(manager);

        TextView task_reward = helper.getView(R.id.task_reward);
        // safeText is applied to the cash value before the currency suffix is added.
        task_reward.setText(StringUtils.safeText(item.cash) + "元");
        helper.addOnClickListener(R.id.task_btn);
        View task_btn = helper.getView(R.id.task_btn);
        if (item.canCash) {
            if (animateHand) {
                AnimationUtils.bounceView(helper.getView(R.id.hand_icon));
            }
            AnimationUtils.attachTouchScaleEffect(task_btn);
        } else {
            // Rows that can't be cashed hide the hand and clear the button animation, so a
            // recycled row doesn't keep a cashable row's effects.
            AnimationUtils.hideView(helper.getView(R.id.hand_icon));
            task_btn.clearAnimation();
        }
    }
}
