/*
 * Holds one daily task as plain public fields. The numbers are boxed Integer values, so each may
 * be null and needs a check before unboxing.
 */
package com.galmetra.bean;

public class DailyTask {

    public String task_id;
    public String title;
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
