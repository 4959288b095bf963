/*
 * Groups a sign-in record: a SignCash entry with need_num and finish_num progress, a ClockInfo
 * block of display text, and a list of ClockCashList entries, each with its own progress, cash and
 * status. Every number is a boxed Integer and may be null.
 */
package com.galmetra.bean;

import java.util.List;

public class DakaRecord {

    public SignCash sign_cash;
    public ClockInfo clock_info;
    public List<ClockCashList> clock_cash_list;

    public static class SignCash {

        public Integer sign_id;
        public String title;
        public String desc;
        public Integer need_num;
        public Integer finish_num;
        public String cash;
        public Integer status;
    }

    public static class ClockInfo {

        public String title;
        public String desc;
        public String keyword1;
        public String keyword2;
    }

    public static class ClockCashList {

        public Integer clock_id;
        public String title;
        public Integer need_num;

        public Integer finish_num;
        public String cash;
        public Integer status;
        public String desc;
    }
}
