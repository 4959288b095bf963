/*
 * Holds a lucky-cash block and a list of tasks as plain fields. Cash carries progress counts, a
 * cash amount and a can_cash value. All numbers are boxed Integer values that may be null.
 */
package com.galmetra.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LuckTask {

    public Cash cash;
    public List<TaskList> task_list;

    public static class Cash {

        public Integer lucky_id;
        public String title;
        public String desc;
        public String icon;
        public Integer need_num;
        public Integer finish_num;
        public String cash;
        public Integer status;
        public String cash_action;
        public Integer can_cash;
    }

    public static class TaskList {

        public Integer task_id;
        @SerializedName("title")
        public String titleX;
        public String desc;
        public Integer need_num;
        public Integer finish_num;
        public Integer reward_type;
        public Integer reward_num;
        public Integer status;
        public String jump_to;
        public String jump_data;
        public String icon;
        public Integer count_down;
    }
}
