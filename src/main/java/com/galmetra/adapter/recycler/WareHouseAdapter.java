/*
 * Shows a warehouse entry as an icon and a count; the icon value is turned into a drawable through
 * App.getResDrawable.
 */
package com.galmetra.adapter.recycler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmetra.App;
import com.galmetra.bean.WareHouseItem;
import com.galmetra.warmtown.R;

import java.util.List;

public class WareHouseAdapter extends BaseQuickAdapter {

    public WareHouseAdapter(List data) {
        super(R.layout.item_warehouser_pro, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be WareHouseItem instances, or this cast fails.
        convertWareHouseItem(helper, (WareHouseItem) item);
    }

    protected void convertWareHouseItem(BaseViewHolder helper, WareHouseItem item) {
        helper.setImageDrawable(R.id.product_icon, App.getResDrawable(item.icon));
        helper.setText(R.id.product_count, item.count);
    }
}
