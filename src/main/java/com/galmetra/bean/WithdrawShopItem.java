/*
 * Builds sell offers by hand from a JSON object with a "warehouse" stock map and a "sell_list"
 * array of offers. For each offer, get creates one Product per id the offer's "pro" map requires,
 * pairing the stock held with the amount needed, and sets canCash when every requirement is met.
 */
package com.galmetra.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawShopItem {

    public static class Product {
        public Product(int land_id, int count, int need_count) {
            this.land_id = land_id;
            this.count = count;
            this.need_count = need_count;
        }

        public int count;
        public int land_id;
        public int need_count;
    }

    public String sell_id;
    public String cash;
    public boolean canCash = false;

    public List<Product> products;

    /**
     * Any exception, such as one from a missing "warehouse" object or "sell_list" array, is caught
     * and printed, and the list built so far is returned. Only positive stock counts are kept, and
     * missing ids count as 0. For example, warehouse {"2001":3} with pro {"2001":2,"2003":1} gives
     * 2001 (3 of 2) and 2003 (0 of 1), so canCash is false. An offer with no positive pro entry
     * gets no products, and since 0 equals 0 its canCash is true.
     */
    public static List<WithdrawShopItem> get(String json) {
        List<WithdrawShopItem> list = new ArrayList<>();
        HashMap<Integer, Integer> warhouse = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONObject warehouseJson = object.getJSONObject("warehouse");
            for (int i = 0; i < 9; i++) {
                int id = i + 2001;
                String land_id = id + "";
                if (warehouseJson != null && warehouseJson.optInt(land_id, -1) > 0) {
                    warhouse.put(id, warehouseJson.optInt(land_id));
                }
            }
            JSONArray jsonArray = object.optJSONArray("sell_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject sellJson = jsonArray.optJSONObject(i);
                WithdrawShopItem item = new WithdrawShopItem();
                item.sell_id = sellJson.optString("sell_id");
                item.cash = sellJson.optString("cash");
                List<Product> products = new ArrayList<>();
                JSONObject pro = sellJson.optJSONObject("pro");
                int countValid = 0;
                int countAll = 0;
                for (int j = 0; j < 9; j++) {
                    int landId = j + 2001;
                    String landKey = landId + "";
                    if (pro != null && pro.optInt(landKey, -1) > 0) {
                        Integer count = warhouse.get(landId);
                        Product product = new Product(landId, count == null ? 0 : count, pro.optInt(landKey, -1));
                        countAll++;
                        if (product.need_count <= product.count) {
                            countValid++;
                        }
                        products.add(product);
                    }
                }
                item.canCash = (countValid == countAll);
                item.products = products;
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
