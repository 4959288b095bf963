/*
 * Describes one bottom navigation tab and supplies the tab list. getBottomTabs parses a JSON list
 * stored through SP2Util under "app_bottom_tab", and handleBottomTabs writes a non-empty list to
 * that same key. When the stored or given list is empty by ListUtils.isEmpty, the built-in tabs
 * from getDefaultTab are used instead. isWeb and need_login turn the string fields type and
 * is_login into booleans.
 */
package com.galmetra.bean;

import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.ListUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.warmtown.R;

import java.util.ArrayList;
import java.util.List;

public class BottomTab {
    /**
     * 本地图标
     */
    public int local_icon;
    /**
     * web
     * cg_page
     * task_page
     * my_page
     */
    public String type;

    public String url;
    /**
     * home：首页
     * user_center：我的
     * task_page：任务
     */
    public String tab_label;
    /**
     * Tab名
     */
    public String name;
    /***
     * 0：不需要登录
     * 1：需要登录
     */
    public String is_login;

    public String status_bar_color;

    public String dark_mode;//是否是黑色模式，用于修改沉浸式文字颜色

    public String selected_icon;
    public String unselected_icon;

    public BottomTab(int local_icon, String name, String type, String url, String tab_label, String is_login, String status_bar_color, String dark_mode) {
        this.local_icon = local_icon;
        this.name = name;
        this.type = type;
        this.url = url;
        this.tab_label = tab_label;
        this.is_login = is_login;
        this.status_bar_color = status_bar_color;
        this.dark_mode = dark_mode;
    }


    public static String cg_page = "'cg_page";
    public static String my_page = "my_page";
    public static String task_page = "task_page";


    /**
     * Builds a new list of three tabs on each call, so a caller may change it. Only the first tab
     * has is_login "0", so the task and user tabs both need login. The user tab alone sets
     * dark_mode "1", paired with the darker status bar colour.
     */
    public static List<BottomTab> getDefaultTab() {
        List<BottomTab> list = new ArrayList<>();
        list.add(new BottomTab(R.drawable.page_home_selector_filter, "猜歌", cg_page, my_page, "home", "0", "#ffffff", "0"));
        list.add(new BottomTab(R.drawable.page_task_center_selector_filter, "任务", task_page, "", "task_page", "1", "#ffffff", "0"));
        list.add(new BottomTab(R.drawable.page_user_selector_filter, "我的", my_page, "", "user_center", "1", "#14110F", "1"));
        return list;

    }

    /**
     * Reads back what handleBottomTabs stored. When nothing was stored, or JsonUtils.parseList
     * yields a list that ListUtils.isEmpty treats as empty, the default tabs are returned instead.
     */
    public static List<BottomTab> getBottomTabs() {
        String json = SP2Util.getString("app_bottom_tab");
        List<BottomTab> tabs = JsonUtils.parseList(json, BottomTab.class);
        return ListUtils.isEmpty(tabs) ? getDefaultTab() : tabs;
    }

    /**
     * When ListUtils.isEmpty reports true for the list, the defaults are returned and nothing is
     * stored. Otherwise the list is written as JSON under "app_bottom_tab" through
     * RunUtils.runInBackground and returned as given.
     */
    public static List<BottomTab> handleBottomTabs(ArrayList<BottomTab> bottomTab) {
        if (ListUtils.isEmpty(bottomTab)) {
            return getDefaultTab();
        } else {
            RunUtils.runInBackground(() -> SP2Util.putString("app_bottom_tab", JsonUtils.toJson(bottomTab)));
            return bottomTab;
        }
    }

    /**
     * Compares exactly, so null or a differently cased value is not a web tab.
     */
    public boolean isWeb() {
        return "web".equals(type);
    }


    /**
     * True only for the exact string "1"; null, "0" or any other value lets the tab open without
     * login.
     */
    public boolean need_login() {
        return "1".equals(is_login);
    }
}
