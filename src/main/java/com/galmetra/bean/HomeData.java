package com.galmetra.bean;

import com.galmetra.utils.ListUtils;

import java.util.HashMap;
import java.util.List;

public class HomeData {
    public HashMap<Integer, UserLand> localLand = new HashMap<>();

    /**
     * Rebuilds localLand from user_land, keyed by land_id. A later entry with a repeated land_id
     * replaces the earlier one. The loop stops once ListUtils.isEmpty reports true for user_land.
     */
    public HashMap filterLand() {
        localLand = new HashMap<>();
        for (int i = 0; !ListUtils.isEmpty(user_land) && i < user_land.size(); i++) {
            UserLand userLand = user_land.get(i);
            localLand.put(userLand.land_id, userLand);
        }
        return localLand;
    }

    /**
     * Reads only the map built by filterLand. Returns null before that call or for an unknown id.
     */
    public UserLand land(int id) {
        return localLand.get(id);
    }


    public int rocket_count;
    public int boat_count;
    public int boat_countdown;
    public int box_count;
    public int box_countdown;
    public int speeds;
    public int free_quicken_count;
    public int next_unlock_land;
    public int gold;
    public Boolean guideShow;
    public List<UserLand> user_land;
    public String image;

    public static class UserLand {

        public int land_id;
        public int status;
        public int count_down;
        public int pro_time;
        public int pro_gold;
        public int hav_gold;
        public String unlock_glod;
        public int trouble_time;
    }
}
