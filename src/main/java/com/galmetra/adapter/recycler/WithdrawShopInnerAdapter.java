/*
 * Binds one product of a shop entry into a small cell: an image picked by the product's land id, a
 * progress bar, and a "count/needed" label.
 */
package com.galmetra.adapter.recycler;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmetra.bean.HomeDataConfig;
import com.galmetra.bean.WithdrawShopItem;
import com.galmetra.warmtown.R;

import java.util.List;

public class WithdrawShopInnerAdapter extends BaseQuickAdapter {
    WithdrawShopItem parentItem;

    public WithdrawShopInnerAdapter(List<WithdrawShopItem.Product> data, WithdrawShopItem parentItem) {
        super(R.layout.item_in_shop_task, data);
        this.parentItem = parentItem;
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be WithdrawShopItem.Product, or this cast fails.
        convertProduct(helper, (WithdrawShopItem.Product) item);
    }

    protected void convertProduct(BaseViewHolder helper, WithdrawShopItem.Product product) {
        ImageView goods_img_1 = helper.getView(R.id.goods_img_1);
        ProgressBar goods_progress = helper.getView(R.id.goods_progress_1);
        TextView goods_count = helper.getView(R.id.goods_count_1);

        // HomeDataConfig.getWuPinDrawable maps land_id to the drawable resource shown.
        goods_img_1.setImageResource(HomeDataConfig.getWuPinDrawable(product.land_id));
        // The max is set before the progress so the progress isn't clamped; count 2 with
        // need_count 5 shows "2/5".
        goods_progress.setMax(product.need_count);
        goods_progress.setProgress(product.count);
        goods_count.setText(product.count + "/" + product.need_count);
    }
}
