package com.galmetra.control.util;

import android.content.Context;
import android.content.res.Resources;

import com.galmetra.App;

/**
 * 按名称获取当前app资源id
 *
 */

public class ResUtils {

    /**
     * The context is read once, when the class loads. If App.getAppContext() is still null at that
     * moment, every lookup that reaches context throws.
     */
    private static Context context = App.getAppContext();
    private static String packageName;
    private static Resources resources;

    /**
     * The package name is cached lazily, so later calls reuse the first value read.
     */
    private static String getPackageName() {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    private static Resources getResources() {
        if (resources == null) {
            resources = context.getResources();
        }
        return resources;
    }

    /**
     * Looks up an id by resource name and type in this app's own package. Resources.getIdentifier
     * returns 0 when no match exists, so callers must treat 0 as "not found". Both branches do the
     * same lookup; the else branch only fills the cache first.
     */
    private static int getResourceId(String name, String defType) {
        if (resources != null) {
            return resources.getIdentifier(name, defType, getPackageName());
        } else {
            return getResources().getIdentifier(name, defType, getPackageName());
        }

    }

    /**
     * 获取string
     *
     * @param name 名字
     * @return id
     */
    public static int getStringId(String name) {
        return getResourceId(name, "string");
    }

    /**
     * 获取drawable
     *
     * @param name 名字
     * @return id
     */

    public static int getDrawableId(String name) {
        return getResourceId(name, "drawable");
    }

    /**
     * 获取id
     *
     * @param name 名字
     * @return id
     */
    public static int getViewId(String name) {
        return getResourceId(name, "id");
    }

    /**
     * 获取attr
     *
     * @param name 名字
     * @return id
     */
    public static int getAttrId(String name) {
        return getResourceId(name, "attr");
    }

    /**
     * 获取layout
     *
     * @param name 名字
     * @return id
     */
    public static int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    /**
     * 获取menu
     *
     * @param name 名字
     * @return id
     */
    public static int getMenuId(String name) {
        return getResourceId(name, "menu");

    }

    /**
     * 获取style
     *
     * @param name 名字
     * @return id
     */
    public static int getStyleId(String name) {
        return getResourceId(name, "style");
    }

    /**
     * 获取integer
     *
     * @param name 名字
     * @return id
     */
    public static int getIntegerId(String name) {
        return getResourceId(name, "integer");
    }

    /**
     * 获取anim
     *
     * @param name 名字
     * @return id
     */
    public static int getAnimId(String name) {
        return getResourceId(name, "anim");
    }

    /**
     * 获取raw
     *
     * @param name 名字
     * @return id
     */
    public static int getRawId(String name) {
        return getResourceId(name, "raw");
    }

    /**
     * 获取color
     *
     * @param name 名字
     * @return id
     */
    public static int getColorId(String name) {
        return getResourceId(name, "color");
    }

    public static int getArrayId(String name) {
        return getResourceId(name, "array");
    }

    /**
     * Same lookup as getViewId.
     */
    public static int getWidgetId(String name) {
        return getResourceId(name, "id");
    }

    /**
     * Same lookup as getLayoutId.
     */
    public static int getLayoutResId(String name) {
        return getResourceId(name, "layout");
    }

    /**
     * type is passed straight through as the resource type name, for example "dimen".
     */
    public static int getResIdOfType(String name, String type) {
        return getResourceId(name, type);
    }

    public static int getImageId(String name) {
        return getResourceId(name, "drawable");
    }

    /**
     * Takes a resource id, not a name, and reads Resources through context on every call instead
     * of the cached field.
     */
    public static int getColor(int id) {
        return context.getResources().getColor(id);
    }

    /**
     * args fill the placeholders in the string resource using String.format rules.
     */
    public static String getString(int id, Object... args) {
        return context.getString(id, args);
    }
}
